// Stand-in for the SimpleRatingBar library (not served here): five stars drawn as text.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimpleRatingBar extends TextView {
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        StringBuilder stars = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Rounds to whole stars, so 3.5 gives four; the library can fill part of a star.
            stars.append(i <= Math.round(rating) ? '\u2605' : '\u2606');
        }
        setText(stars);
    }
}
