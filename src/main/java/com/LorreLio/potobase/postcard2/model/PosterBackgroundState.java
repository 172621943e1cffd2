/*
 * Public fields of a background. PosterEditActivity saves the colour only when there is no image
 * path and no blur.
 */
package com.LorreLio.potobase.postcard2.model;

/**
 * A poster's background: an image shown by imagemode ("scale" or "padding"), maybe blurred, or a
 * colour.
 */
public class PosterBackgroundState extends PosterComponentBaseState {
    public String imagemode;
    public String imagePath;
    public boolean bBlur;
    public int blurRadius;
    public int color;
}
