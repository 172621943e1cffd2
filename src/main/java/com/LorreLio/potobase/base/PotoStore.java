/*
 * Static helpers that route resource, preference and inflation calls through the PotoApplication
 * instance. They work only after the application's onCreate has run; before that getContext
 * returns null.
 */
package com.LorreLio.potobase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Application-wide access to resources and preferences for code that holds no context.
 */
public class PotoStore {
    public static Context getContext() {
        return PotoApplication.getInstance();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static SharedPreferences getPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        // Inflating with the application context applies the application's theme, not an
        // activity's.
        return LayoutInflater.from(getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static float getDimension(int resId) {
        // This returns the raw scaled pixel value as a float, while getDimen rounds it to a whole
        // pixel size.
        return getContext().getResources().getDimension(resId);
    }

    public static int getDimen(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }
}
