/*
 * Serializable holder of a picture's path and camera flag. The path is stored as a string.
 */
package com.LorreLio.potobase.entity;

import java.io.File;
import java.io.Serializable;

/**
 * A picture the user picked, and whether it came from the camera.
 */
public class ImageEntity implements Serializable {
    private final String path;
    private final boolean fromCamera;

    public ImageEntity(String path, boolean fromCamera) {
        this.path = path;
        this.fromCamera = fromCamera;
    }

    public File getFile() {
        // A new File object is built on each call, and nothing checks that the file exists.
        return new File(path);
    }

    public boolean isFromCamera() {
        return fromCamera;
    }
}
