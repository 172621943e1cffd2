// Stand-in for the crlayout library's SwipeRefreshAdapterView (not served here): pull to refresh
// around a list, with a load-more footer. Setting it refreshing from code starts a refresh, as a
// pull does.
package com.mylhyl.crlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylhyl.crlayout.internal.LoadConfig;

public abstract class SwipeRefreshAdapterView<T extends View> extends SwipeRefreshLayout {
    /**
     * Told when the list reaches its end and more can be loaded.
     */
    public interface OnListLoadListener {
        void onListLoad();
    }

    private final LoadConfig loadConfig = new LoadConfig();
    private final LinearLayout content;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnListLoadListener loadListener;
    private boolean loading;
    private boolean more = true;

    public SwipeRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(getScrollView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * The list inside.
     */
    public abstract T getScrollView();

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    public void setLoadAnimator(boolean animate) {
    }

    public void setLoadLayoutResource(int layoutId) {
        footer = LayoutInflater.from(getContext()).inflate(layoutId, content, false);
        footer.setVisibility(GONE);
        content.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnListLoadListener(OnListLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                more = true;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Unlike SwipeRefreshLayout, whose setRefreshing never calls the listener, a change from idle
     * to refreshing here calls onRefresh once; setting true while already refreshing calls
     * nothing.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (start) {
            more = true;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * Ends a load: loading tells whether one still runs, more whether the list may grow.
     */
    public void setLoading(boolean loading, boolean more) {
        this.loading = loading;
        this.more = more;
        if (!loading && more) {
            if (footer != null) {
                footer.setVisibility(GONE);
            }
        } else {
            showFooter(loading ? loadConfig.getLoadText() : loadConfig.getLoadCompletedText());
        }
    }

    /**
     * Called by the list when it is scrolled to its end.
     */
    protected void onEndReached() {
        if (!loading && more && !isRefreshing() && loadListener != null) {
            loading = true;
            showFooter(loadConfig.getLoadText());
            loadListener.onListLoad();
        }
    }

    private void showFooter(String text) {
        if (footer == null) {
            return;
        }
        footer.setVisibility(VISIBLE);
        TextView label = footer.findViewWithTag("load_text");
        if (label != null) {
            label.setText(text);
            label.setTextColor(loadConfig.getLoadTextColor());
        }
    }
}
