/*
 * Swipe-to-refresh container that stops intercepting touches while its listener reports scrolling,
 * so the child keeps the gesture. With no listener set, it behaves like a plain
 * SwipeRefreshLayout.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRefreshLayoutWithLock extends SwipeRefreshLayout {

    private ListItem scrollLockListener;

    public SwipeRefreshLayoutWithLock(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollLockListener(ListItem listener) {
        this.scrollLockListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to the child, so a refresh pull cannot start in the
        // middle of a scroll.
        if (this.scrollLockListener != null && this.scrollLockListener.isScrolling()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
