/*
 * Shows the current hour and minutes and reports each refresh to an optional listener. While the
 * view is attached, a self-reposting ticker refreshes it at once and then on each whole minute of
 * the system clock. Detaching cancels the ticker. Setting a listener refreshes at once, so the
 * listener gets the time without waiting.
 */
package com.LorreLio.cthulhu;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A clock that shows hours and minutes and tells its listener the time at once and at every
 * minute while it is attached.
 */
public class FightClock extends TextView {
    public interface OnTimeChangedListener {
        void onTimeChanged(Calendar time);
    }

    private OnTimeChangedListener listener;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            long now = System.currentTimeMillis();
            // The delay runs to the next whole minute. At now % 60000 = 45000, the next run comes
            // 15000 ms later.
            postDelayed(this, 60000 - now % 60000);
        }
    };

    public FightClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTime();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
        updateTime();
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        setText(DateFormat.format("h:mm", now));
        if (listener != null) {
            listener.onTimeChanged(now);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dropping a pending tick first keeps a repeated attach from starting a second chain of
        // ticks.
        removeCallbacks(ticker);
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
