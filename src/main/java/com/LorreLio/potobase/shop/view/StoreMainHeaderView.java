/*
 * A frame holding a single RollHeaderView stretched to its width, which is exposed so the caller
 * can configure it.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.LorreLio.potobase.widget.rollheader.RollHeaderView;

/**
 * The store list's header: the banner.
 */
public class StoreMainHeaderView extends FrameLayout {
    private final RollHeaderView imageCycleView;

    public StoreMainHeaderView(Context context) {
        super(context);
        // AbsListView layout params are set so that a list can take this view as a row or header.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageCycleView = new RollHeaderView(context);
        addView(imageCycleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RollHeaderView getImageCycleView() {
        return imageCycleView;
    }
}
