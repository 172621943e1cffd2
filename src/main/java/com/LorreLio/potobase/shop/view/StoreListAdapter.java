/*
 * Feeds the store's main list. Each row is a StoreMainListItemView inside a fixed-height
 * FrameLayout, filled from the StoreData at the same position. Rows are cached by position and
 * reused on later calls instead of the convertView the list passes in.
 */
package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.LorreLio.potobase.shop.controller.StoreController;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.display.DensityUtil;

import java.util.HashMap;
import java.util.List;

class StoreListAdapter extends ArrayAdapter<StoreController.StoreData> {
    private Context context;
    private List<StoreController.StoreData> items;
    /**
     * Maps each position to the FrameLayout built for it; this class never removes entries, so a
     * position keeps its row for the adapter's lifetime.
     */
    private HashMap<Integer, View> viewCache;

    public StoreListAdapter(Context context, int resource, List<StoreController.StoreData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.viewCache = new HashMap<>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout frameLayout;
        if (this.viewCache.containsKey(position)) {
            frameLayout = (FrameLayout) this.viewCache.get(position);

        } else {
            frameLayout = new FrameLayout(this.context);
            // Row height is 120dp plus 40% of the display width. Example: 360px at density 3 plus
            // 1080 / 2.5 = 432 gives 792 pixels.
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)
                    (DensityUtil.dpToPx(120f) + ScreenUtils.getDisplayWidth() / 2.5f)));
            StoreMainListItemView item = new StoreMainListItemView(this.context);
            frameLayout.addView(item);
            this.viewCache.put(position, frameLayout);
        }
        // The item view is always the first child, added when the row was built, so cached and new
        // rows are both refilled with the current data.
        StoreMainListItemView item = (StoreMainListItemView) frameLayout.getChildAt(0);
        item.setContent(this.items.get(position));
        return frameLayout;
    }
}
