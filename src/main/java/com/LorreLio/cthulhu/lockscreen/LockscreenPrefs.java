/*
 * Reads and writes the lock screen settings in the private "lockscreen" preferences file. The two
 * timestamps are created lazily: the first read stores now, and later reads return that stored
 * value.
 */
package com.LorreLio.cthulhu.lockscreen;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.PotoStore;

/**
 * The lock screen's stored settings. It is on until the turn-off dialog switches it off.
 */
public class LockscreenPrefs {
    private static SharedPreferences prefs() {
        return PotoStore.getPreferences("lockscreen");
    }

    /**
     * A stored time, stamped with now on its first read.
     */
    private static long getStampedTime(String key) {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(key)) {
            // apply updates the in-memory preferences at once, so the getLong below already sees
            // the new stamp.
            prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
        return prefs.getLong(key, System.currentTimeMillis());
    }

    public static long getLockscreenTime() {
        return getStampedTime("lockscreen_time");
    }

    public static long getAlertTime() {
        return getStampedTime("alert_time");
    }

    public static boolean isConfigEnabled() {
        // It defaults to true when nothing has been stored.
        return prefs().getBoolean("config_enabled", true);
    }

    public static void setConfigEnabled(boolean enabled) {
        prefs().edit().putBoolean("config_enabled", enabled).apply();
    }
}
