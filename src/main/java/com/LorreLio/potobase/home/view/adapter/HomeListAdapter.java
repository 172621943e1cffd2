/*
 * Adapter with no rows. getCount is always 0, so the list never asks for a view, and the
 * constructor ignores its context.
 */
package com.LorreLio.potobase.home.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The home list's adapter. The home content is the list's header, so it has no rows of its own.
 */
public class HomeListAdapter extends BaseAdapter {
    public HomeListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Not reached while the count is 0. It would return the recycled view, which can be null.
        return convertView;
    }
}
