/*
 * A TextView that draws a translucent fill behind its text to show download progress; setProgress
 * sets the fraction and redraws, and stopProgress hides the fill.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The store's action button: a title with an icon on a colour, filled from the left while a
 * download runs.
 */
public class ShopButton extends TextView {
    private final Paint fillPaint = new Paint();
    /**
     * A negative value means no fill, and -1 is the idle value.
     */
    private float progress = -1;

    public ShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The fill is translucent white, so the background colour shows through the filled part.
        fillPaint.setColor(0x55FFFFFF);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setIcon(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setBackground(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void stopProgress() {
        setProgress(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            // Worked example: progress 0.5 on a 200 px button fills 100 px; values above 1 are
            // clamped to the full width.
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, 1f), getHeight(), fillPaint);
        }
        // The text is drawn after the fill, so the text and icon stay on top of it.
        super.onDraw(canvas);
    }
}
