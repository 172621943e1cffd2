/*
 * Exposes two LinearLayoutManager constructors and overrides nothing, so it lays out exactly as
 * its superclass; the three-argument form passes orientation and reverse order straight through.
 */
package com.LorreLio.potobase.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
