/*
 * Gives the package name of the app that the context belongs to.
 */
package com.LorreLio.potobase.utils;

import android.content.Context;

public class PackageUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
