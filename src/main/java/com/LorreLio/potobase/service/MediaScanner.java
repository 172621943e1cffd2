/*
 * Passes one file's absolute path to MediaScannerConnection with no MIME type and no completion
 * callback, so the call returns without waiting.
 */
package com.LorreLio.potobase.service;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media scanner to index one file, so galleries show it.
 */
public class MediaScanner {
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
