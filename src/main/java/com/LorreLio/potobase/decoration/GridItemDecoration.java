/*
 * Adds nothing to ListItemDecoration: the context and dp value are passed straight through.
 */
package com.LorreLio.potobase.decoration;

import android.content.Context;

/**
 * The grid's gap: the same even gap of the given dp around each item.
 */
public class GridItemDecoration extends ListItemDecoration {
    public GridItemDecoration(Context context, int dp) {
        super(context, dp);
    }
}
