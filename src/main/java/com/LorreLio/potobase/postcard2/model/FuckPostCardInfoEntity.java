/*
 * Holds a postcard template's fields and resolves a cover image path for it. It tries a local
 * cover.jpg under absolutePath first, then a file in the cache directory named after the last
 * segment of imageUrl, and otherwise returns imageUrl itself.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.file.CacheDirManager;

import java.io.File;

public class FuckPostCardInfoEntity {
    public String imageUrl;
    public String binaryData;
    public String name;
    public int id;
    public String mainCoverValue;
    public int width;
    public int height;
    public int ver;
    public String absolutePath;//下载或解压缩以后本地图片目录对应的绝对路径
    public int hasDownload;
    public int isNew;


    public String getCoverUri() {
        String imageUri = absolutePath;

        if (!StringUtil.isEmpty(imageUri)) {
            imageUri += "/cover.jpg";
            if (new File(imageUri).exists()) {
                return imageUri;
            }
        }

        if (!StringUtil.isEmpty(imageUrl)) {
            String pathSeperator = "/";
            int index = imageUrl.lastIndexOf(pathSeperator);

            if (index > 0) {
                String dirPath = CacheDirManager.getInstance().getCacheDirPath();
                File newDir = new File(dirPath);
                // The cache directory is created as a side effect, even when no cached file turns
                // out to exist.
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }

                String uri = imageUrl.substring(index);
                imageUri = dirPath + File.separator + uri;
                if (new File(imageUri).exists()) {
                    return imageUri;
                }
            }
        }


        return imageUrl;
    }
}
