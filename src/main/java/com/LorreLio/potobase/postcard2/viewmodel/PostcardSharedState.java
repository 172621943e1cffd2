/*
 * Holds one process-wide PostcardListViewModel and ImageView so separate screens can reach the
 * same instances. Both start as null and stay until they are replaced.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.widget.ImageView;

public class PostcardSharedState {
    private PostcardListViewModel viewModel;
    private ImageView imageView;

    private PostcardSharedState() {}

    public static PostcardSharedState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PostcardListViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PostcardListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Lazy holder: INSTANCE is created by class loading the first time getInstance touches this
     * class.
     */
    private static class InstanceHolder {
        public static PostcardSharedState INSTANCE = new PostcardSharedState();
    }
}
