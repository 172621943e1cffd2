/*
 * Answers two questions about the device through PotoStore's shared context: whether a path names
 * an existing file, and whether an installed app is disabled.
 */
package com.LorreLio.potobase.utils;

import android.content.pm.PackageManager;

import com.LorreLio.potobase.base.PotoStore;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    /**
     * True when the app is installed but disabled, so it can't be launched.
     */
    public static boolean isLaunchBlocked(String packageName) {
        try {
            return !PotoStore.getContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is not installed counts as not blocked.
            return false;
        }
    }
}
