/*
 * Draws translucent filled sine waves behind the children and asks for a new frame after every
 * draw. Waves are drawn from the last colour to the first, so colors[0] ends on top. Each higher
 * index sits lower and moves faster.
 */
package com.LorreLio.cthulhu.chargescreen.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Three sine waves along the bottom half, each in its own colour, drifting sideways while shown.
 */
public class WaveLayout extends FrameLayout {
    private final int[] colors = {0x70FF0040, 0x70FF9000, 0x33FA0065};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default. Without this call no wave would ever appear.
        setWillNotDraw(false);
    }

    public void setColors(int front, int middle, int back) {
        colors[0] = front;
        colors[1] = middle;
        colors[2] = back;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        for (int i = colors.length - 1; i >= 0; i--) {
            path.reset();
            // Each index lowers the wave by 8% of the height: index 2 sits at 0.66 of the height.
            float base = height * (0.5f + 0.08f * i);
            path.moveTo(0, height);
            for (int x = 0; x <= width; x += 8) {
                // One full period spans the width. phase*(i+1) makes the wave with index 2 drift
                // three times as fast as index 0, and +i offsets where each wave starts.
                double angle = 2 * Math.PI * x / width + phase * (i + 1) + i;
                // The amplitude is 4% of the height, sampled every 8 px.
                path.lineTo(x, base + (float) Math.sin(angle) * height * 0.04f);
            }
            path.lineTo(width, height);
            path.close();
            paint.setColor(colors[i]);
            canvas.drawPath(path, paint);
        }
        phase += 0.05f;
        // Each draw schedules the next, so the motion runs as long as the view keeps drawing.
        postInvalidateOnAnimation();
    }
}
