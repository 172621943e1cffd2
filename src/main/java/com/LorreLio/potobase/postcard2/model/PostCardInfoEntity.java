/*
 * A Realm-stored postcard template record whose fields are read and written through
 * realmGet$/realmSet$ accessor pairs from the Realm proxy interface; the accessors here only touch
 * the plain fields. getCoverUri picks a cover path in the same fallback order as
 * FuckPostCardInfoEntity: first cover.jpg under the local unpack directory, then a file in the
 * cache directory named after the URL's last path segment, then the remote imageUrl.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.file.CacheDirManager;

import io.realm.RealmObject;
import io.realm.PostCardInfoEntityRealmProxyInterface;

import java.io.File;
import java.io.Serializable;

public class PostCardInfoEntity extends RealmObject implements PostCardInfoEntityRealmProxyInterface, Serializable {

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


    /**
     * Reads through realmGet$ rather than the field, so a subclass that overrides the accessors,
     * such as a Realm proxy, supplies the value. Reading absolutePath directly would bypass it.
     */
    public String getCoverUri() {
        String imageUri = realmGet$absolutePath();

        // A null or empty path skips straight to the cached-file check. A path such as
        // "/data/p/12" is tested as "/data/p/12/cover.jpg".
        if (!StringUtil.isEmpty(imageUri)) {
            imageUri += "/cover.jpg";
            if (new File(imageUri).exists()) {
                return imageUri;
            }
        }

        if (!StringUtil.isEmpty(realmGet$imageUrl())) {
            String pathSeperator = "/";
            int index = realmGet$imageUrl().lastIndexOf(pathSeperator);

            // index > 0 rules out a URL that has no slash or whose only slash is its first
            // character. The name kept by substring includes that slash.
            if (index > 0) {
                String dirPath = CacheDirManager.getInstance().getCacheDirPath();
                File newDir = new File(dirPath);
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }

                String uri = realmGet$imageUrl().substring(index);
                imageUri = dirPath + File.separator + uri;
                if (new File(imageUri).exists()) {
                    return imageUri;
                }
            }
        }


        // Returned unchanged when neither local file exists, so the caller gets the remote URL, or
        // imageUrl as stored when it is null or empty.
        return realmGet$imageUrl();
    }


    /**
     * Each getter and setter below only returns or assigns its field, with no validation.
     * hasDownload and isNew are plain ints with no range check here.
     */
    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String realmGet$binaryData() {
        return binaryData;
    }

    @Override
    public void realmSet$binaryData(String binaryData) {
        this.binaryData = binaryData;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public String realmGet$mainCoverValue() {
        return mainCoverValue;
    }

    @Override
    public void realmSet$mainCoverValue(String mainCoverValue) {
        this.mainCoverValue = mainCoverValue;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public int realmGet$ver() {
        return ver;
    }

    @Override
    public void realmSet$ver(int ver) {
        this.ver = ver;
    }

    @Override
    public String realmGet$absolutePath() {
        return absolutePath;
    }

    @Override
    public void realmSet$absolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    @Override
    public int realmGet$hasDownload() {
        return hasDownload;
    }

    @Override
    public void realmSet$hasDownload(int hasDownload) {
        this.hasDownload = hasDownload;
    }

    @Override
    public int realmGet$isNew() {
        return isNew;
    }

    @Override
    public void realmSet$isNew(int isNew) {
        this.isNew = isNew;
    }

}
