/*
 * Collects the absolute paths of every entry in the pictures folder and hands them to the media
 * scanner in one batch, without waiting for a result.
 */
package com.LorreLio.potobase.service;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.LorreLio.potobase.utils.ImageFileUtil;

import java.io.File;

/**
 * Asks the media scanner to index the pictures folder, so pickers list the app's pictures.
 */
public class MediaUpdateService {
    public static void start(Context context, boolean all) {
        File[] files = ImageFileUtil.getPicturesDir().listFiles();
        // listFiles gives null when the folder is missing or can't be read, and then nothing is
        // scanned.
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
