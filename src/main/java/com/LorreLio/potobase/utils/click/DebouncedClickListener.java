/*
 * Subclasses put their click action in onDebouncedClick, which onClick calls only when enough time
 * has passed.
 */
package com.LorreLio.potobase.utils.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes within MIN_INTERVAL of the last one it let through, so a double tap
 * starts one action.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;
    /**
     * Set by the first click that passes, so that click is never compared with the initial zero
     * time.
     */
    private boolean clicked;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        clicked = true;
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
