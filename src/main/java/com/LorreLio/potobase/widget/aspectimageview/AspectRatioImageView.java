/*
 * Measures like a normal ImageView until setAspectRatio stores a positive ratio. After that, the
 * measured height is replaced by width times ratio and the height spec is ignored; requestLayout
 * applies a new ratio on the next pass.
 */
package com.LorreLio.potobase.widget.aspectimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height is its width times the aspect ratio, once a ratio is set.
 */
public class AspectRatioImageView extends ImageView {
    private float aspectRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            // Width 400 with ratio 0.75 gives 300; the cast truncates any fraction.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
