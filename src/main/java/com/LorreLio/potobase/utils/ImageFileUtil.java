/*
 * Routes the app's screens by URI and handles pictures. It builds in-app URIs on the poto scheme
 * and opens them with a view intent pinned to this app. It also picks the folder that pictures
 * live in and makes FileProvider content URIs for new captures. The capture URI string can be
 * parsed back and given to openCamera as the camera's output.
 */
package com.LorreLio.potobase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.LorreLio.potobase.base.PotoStore;

import java.io.File;

public class ImageFileUtil {
    private static final String SCHEME = "poto";

    public static String getStoreUri() {
        return SCHEME + "://store";
    }

    public static String getPosterUri() {
        return SCHEME + "://poster";
    }

    public static String getSelfieUri() {
        return SCHEME + "://selfie";
    }

    public static String getCollageUri() {
        return SCHEME + "://collage";
    }

    public static String getEditorUri() {
        return SCHEME + "://editor";
    }

    public static String getMoreUri() {
        // Unlike the others this is a market search link, so open() hands it to any app that
        // resolves it, without pinning the package or checking first.
        return "market://search?q=pub:LorreLio";
    }

    /**
     * Opens the screen that the manifest routes the URI to. The selfie, collage and editor screens
     * belong to the larger program and are not in this one, so their URIs open nothing.
     */
    public static void open(Activity activity, Uri uri, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Only poto URIs are pinned to this package and resolved first. startActivity throws
        // ActivityNotFoundException when nothing matches, so this check logs and returns instead.
        if (SCHEME.equals(uri.getScheme())) {
            intent.setPackage(activity.getPackageName());
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                Log.w("ImageFileUtil", "No screen here opens " + uri);
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * The folder that saved and captured pictures go to.
     */
    public static File getPicturesDir() {
        File dir = PotoStore.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /**
     * A content URI, from the app's FileProvider, for a new picture in the pictures folder.
     */
    public static String createCaptureUri() {
        Context context = PotoStore.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(getPicturesDir(), "IMG_" + System.currentTimeMillis() + ".jpg")).toString();
    }

    /**
     * Opens the camera to take one picture into output.
     */
    public static void openCamera(Context context, Uri output, Bundle extras) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The write grant lets the camera app write to a content URI that it does not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a context that is not an activity needs the new-task flag, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
