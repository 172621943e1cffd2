/*
 * Every logEvent variant and logCount writes one info line under the tag "EventTracker"; track is
 * logEvent by name only, and getInstance gives one shared instance.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Usage events. No analytics service is joined to this build, so each event is written to the log
 * with its values.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static EventTracker instance;

    public EventTracker(Context context) {
    }

    /**
     * The method is synchronized so that two first calls can't both create an instance, which is
     * built with the application context.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name) {
        Log.i(TAG, name);
    }

    public void logEvent(String name, String value) {
        Log.i(TAG, name + ": " + value);
    }

    public void logEvent(String name, Bundle params) {
        // The Bundle is printed through its toString.
        Log.i(TAG, name + ": " + params);
    }

    public void logEvent(String name, Bundle params, long duration) {
        Log.i(TAG, name + ": " + params + ", duration " + duration);
    }

    public void logCount(String name, double count, String value) {
        // Logged in the form "name: value x count".
        Log.i(TAG, name + ": " + value + " x " + count);
    }

    public void track(String name) {
        logEvent(name);
    }
}
