/*
 * Holds a template's size and background. setPath turns a relative background image path into an
 * absolute one under the template folder.
 */
package com.LorreLio.potobase.entity.poster;

import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;

import java.io.File;

/**
 * A poster template as its config.json describes it: its size and its background. Image paths
 * are relative to the template's folder until setPath.
 */
public class PosterBundle {
    private int width;
    private int height;
    private PosterBackgroundState background;

    public void setPath(String path) {
        // Nothing changes when there is no background or the background has no image.
        if (background != null && background.imagePath != null) {
            // With path "/t" and image "bg.png", the result is "/t/bg.png". Call this once per
            // bundle: a second call prefixes the folder to the already absolute path.
            background.imagePath = new File(path, background.imagePath).getAbsolutePath();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PosterBackgroundState getBackground() {
        return background;
    }
}
