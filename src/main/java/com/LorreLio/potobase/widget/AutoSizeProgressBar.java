/*
 * Adds nothing to ProgressBar, and with only the AttributeSet constructor it can be built only the
 * way layout inflation builds it.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AutoSizeProgressBar extends ProgressBar {
    public AutoSizeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
