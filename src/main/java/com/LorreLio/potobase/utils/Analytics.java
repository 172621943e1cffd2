/*
 * Three preference values decide when feedback is shown: the threshold set by
 * setShowRateAfterDownload, the download count raised by countDownload, and the handled flag.
 */
package com.LorreLio.potobase.utils;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.PotoStore;

/**
 * When to ask for feedback: after the number of downloads the server sets, until the user answers.
 */
public class Analytics {
    private static SharedPreferences prefs() {
        return PotoStore.getPreferences("analytics");
    }

    public static void setShowRateAfterDownload(int downloads) {
        prefs().edit().putInt("show_rate_after_download", downloads).apply();
    }

    public static void markFeedbackHandled() {
        prefs().edit().putBoolean("feedback_handled", true).apply();
    }

    public static void countDownload() {
        // A missing count reads as 0, so the first download stores 1.
        prefs().edit().putInt("downloads", prefs().getInt("downloads", 0) + 1).apply();
    }

    public static boolean shouldShowFeedback() {
        SharedPreferences prefs = prefs();
        int after = prefs.getInt("show_rate_after_download", 0);
        // A threshold of 0, or no threshold set, never shows feedback; with a threshold of 3, the
        // third counted download shows it until markFeedbackHandled is called.
        return after > 0 && !prefs.getBoolean("feedback_handled", false) && prefs.getInt("downloads", 0) >= after;
    }
}
