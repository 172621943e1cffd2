package com.LorreLio.potobase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.LorreLio.potobase.base.PotoStore;

import java.io.File;

public class ImageFileUtil {
    /**
     * The folder that saved and captured pictures go to.
     */
    public static File getPicturesDir() {
        File dir = PotoStore.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /**
     * A file URI for a new picture in the pictures folder.
     */
    public static String createCaptureUri() {
        return Uri.fromFile(new File(getPicturesDir(), "IMG_" + System.currentTimeMillis() + ".jpg")).toString();
    }

    /**
     * Opens the camera to take one picture into output.
     */
    public static void openCamera(Context context, Uri output, Bundle extras) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
