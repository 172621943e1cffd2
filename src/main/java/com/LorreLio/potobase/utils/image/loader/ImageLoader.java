/*
 * A thin chain over Picasso: load sets the request, the option calls change it, and into starts
 * it. load must come first, since the other calls use the request it sets. Each instance holds one
 * request at a time.
 */
package com.LorreLio.potobase.utils.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads pictures into image views, on Picasso.
 */
public class ImageLoader {
    private final Picasso picasso;
    private RequestCreator request;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    public ImageLoader load(File file) {
        request = picasso.load(file);
        return this;
    }

    /**
     * Fills the view, cropping what does not fit.
     */
    public ImageLoader centerCrop() {
        // fit waits for the view's size and resizes to it, which centerCrop needs.
        request.fit().centerCrop();
        return this;
    }

    public ImageLoader dontAnimate() {
        request.noFade();
        return this;
    }

    public void into(ImageView view, Callback callback) {
        request.into(view, callback);
    }
}
