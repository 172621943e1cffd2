/*
 * Text bar with centred text and fixed colours; setType picks one of two string resources. The
 * colours are set after super, so they override any background or textColor from XML. The
 * one-argument constructor reaches the same styling by passing null attributes.
 */
package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.LorreLio.potobase.R;

/**
 * A tip bar that asks to tap to retry; type 1 is a network error, any other a failed load.
 */
public class NetworkErrorTipView extends TextView {
    public NetworkErrorTipView(Context context) {
        this(context, null);
    }

    public NetworkErrorTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE53935);
        setTextColor(0xFFFFFFFF);
    }

    public void setType(int type) {
        setText(type == 1 ? R.string.network_error_tip : R.string.load_error_tip);
    }
}
