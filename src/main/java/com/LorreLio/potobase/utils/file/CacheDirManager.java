/*
 * Maps names to paths in the app's cache folder and reads and writes files there. Downloads get
 * one subfolder per type, named from the URL's file name and a version. Images and JSON sit
 * directly in the cache folder by name. The two JSON classes are cold Observables: nothing is read
 * or written until a subscription, and each subscription does the work again on the subscribing
 * thread.
 */
package com.LorreLio.potobase.utils.file;

import android.graphics.Bitmap;

import com.LorreLio.potobase.base.PotoStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.Subscriber;

/**
 * The app's cache folder: cached images and JSON, and one folder per kind of download.
 */
public class CacheDirManager {
    private static final CacheDirManager INSTANCE = new CacheDirManager();

    public static CacheDirManager getInstance() {
        return INSTANCE;
    }

    public String getCacheDirPath() {
        return PotoStore.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * The folder that downloads of this type unpack into.
     */
    public String getDirPath(String type) {
        File dir = new File(getCacheDirPath(), type);
        // mkdirs runs on every call, so callers can write into the path at once; it does nothing
        // when the folder exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder name of one download: the file name of its URL and its version.
     */
    public String getDirName(String url, int ver) {
        // For a URL ending in /warm.zip and ver 3 the name is warm_3. A name with no dot, or only
        // a leading dot such as .hidden, is kept whole, giving .hidden_3.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + "_" + ver;
    }

    /**
     * The cached copy of an image when one was saved, else the URL itself.
     */
    public static String getCachePath(String url) {
        // Null, or a string with no slash, is returned unchanged.
        if (url == null || url.lastIndexOf('/') < 0) {
            return url;
        }
        // Only the part after the last slash is used, so two URLs with the same file name share
        // one cached file.
        File cached = new File(INSTANCE.getCacheDirPath(), url.substring(url.lastIndexOf('/') + 1));
        return cached.exists() ? cached.getAbsolutePath() : url;
    }

    /**
     * Saves the bitmap as a PNG under the cache folder; an existing copy is kept unless overwrite.
     */
    public static void saveBitmap(Bitmap bitmap, String name, boolean overwrite) {
        File file = new File(INSTANCE.getCacheDirPath(), name);
        if (file.exists() && !overwrite) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, children before their folder, since File.delete removes only empty
     * folders. A plain file has null children and is deleted directly, and failures are ignored.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The cached JSON file of that name; an error when it is missing or broken.
     */
    public static class JsonAssetLoader extends Observable<JSONObject> {
        public JsonAssetLoader(final String name) {
            super(new OnSubscribe<JSONObject>() {
                @Override
                public void call(Subscriber<? super JSONObject> subscriber) {
                    try (InputStream in = new FileInputStream(new File(INSTANCE.getCacheDirPath(), name))) {
                        byte[] bytes = new byte[in.available()];
                        int read = 0;
                        while (read < bytes.length) {
                            read += in.read(bytes, read, bytes.length - read);
                        }
                        // Decoded as UTF-8, the way JsonFileWriter writes it.
                        subscriber.onNext(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                        subscriber.onCompleted();
                    } catch (IOException | JSONException e) {
                        // A missing file and content that can't be parsed both end the stream with
                        // onError and no item.
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Writes the JSON into the cache folder under that name and gives the file's path.
     */
    public static class JsonFileWriter extends Observable<String> {
        public JsonFileWriter(final JSONObject json, final String name) {
            super(new OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    File file = new File(INSTANCE.getCacheDirPath(), name);
                    try (OutputStream out = new FileOutputStream(file)) {
                        // The whole file is replaced. Subscribers get its absolute path, which
                        // JsonAssetLoader reads back under the same name.
                        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                        subscriber.onNext(file.getAbsolutePath());
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            });
        }
    }
}
