/*
 * ListView that installs its own AbsListView scroll listener in the constructor and turns each
 * scroll callback into one number for the listener given to setOnScrollerListener. An outside call
 * to setOnScrollListener would replace that internal listener and stop the reports.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells how far its header has scrolled: the header's top offset, 0 at rest and
 * negative once scrolled up.
 */
public class OnScrollListView extends ListView {
    public interface OnScrollListener {
        void onScrollYChanged(int scrollY);
    }

    private OnScrollListener listener;

    public OnScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null && getChildCount() > 0) {
                    // With the first row scrolled 120 px up, -120 is sent; once that row is off
                    // screen, the list's negative height is sent instead. The child-count check
                    // skips empty lists, where getChildAt(0) is null.
                    listener.onScrollYChanged(firstVisibleItem == 0 ? getChildAt(0).getTop() : -getHeight());
                }
            }
        });
    }

    public void setOnScrollerListener(OnScrollListener listener) {
        this.listener = listener;
    }
}
