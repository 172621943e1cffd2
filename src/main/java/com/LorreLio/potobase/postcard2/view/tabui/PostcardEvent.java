/*
 * Carries the outcome of a postcard list load to the tabs: a null error means success, the tag
 * picks the tab, and the refresh flag marks a reload.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.util.AndroidException;

/**
 * A postcard list changed, or its load failed. Tagged events are for one tab; an untagged one has
 * the empty tag, which no tab has.
 */
public class PostcardEvent {
    private final AndroidException error;
    private final String tag;
    private final boolean refresh;

    public PostcardEvent(AndroidException error, boolean refresh) {
        this(error, "", refresh);
    }

    public PostcardEvent(AndroidException error, String tag, boolean refresh) {
        this.error = error;
        this.tag = tag;
        this.refresh = refresh;
    }

    public boolean isSuccess() {
        // Success depends on the error alone; the tag and the refresh flag play no part in it.
        return error == null;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Nothing here cancels a list load, so no event is a cancellation.
     */
    public boolean isCanceled() {
        return false;
    }
}
