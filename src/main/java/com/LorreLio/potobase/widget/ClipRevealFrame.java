/*
 * Frame layout that, while clipOutLines is on, limits its children's drawing to a circle set by
 * centre and radius; with it off, children draw normally. Every setter invalidates, so changing
 * the radius over successive frames widens or shrinks the visible disc.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clips its children to a circle while clipping is on.
 */
public class ClipRevealFrame extends FrameLayout {
    /**
     * Reused on each draw instead of allocating in dispatchDraw; reset clears the previous frame's
     * circle.
     */
    private final Path path = new Path();
    private float centerX;
    private float centerY;
    private float radius;
    private boolean clipOutLines;

    public ClipRevealFrame(Context context) {
        super(context);
    }

    public ClipRevealFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipCenter(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void setClipRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getClipRadius() {
        return radius;
    }

    public void setClipOutLines(boolean clip) {
        clipOutLines = clip;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipOutLines) {
            super.dispatchDraw(canvas);
            return;
        }
        // save and restoreToCount confine the clip to the children, so drawing done after
        // dispatchDraw is not clipped. A radius of 0 hides every child.
        int saved = canvas.save();
        path.reset();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
