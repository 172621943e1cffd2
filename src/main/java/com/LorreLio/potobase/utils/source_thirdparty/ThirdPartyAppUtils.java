/*
 * Checks whether a package is on the device by asking the package manager for its info, where
 * NameNotFoundException means absent. Sends the user to a package's store listing through an
 * ACTION_VIEW intent on a market: URI.
 */
package com.LorreLio.potobase.utils.source_thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.LorreLio.potobase.base.PotoStore;

/**
 * Other apps that store items stand for.
 */
public class ThirdPartyAppUtils {
    public static boolean isInstalled(String packageName) {
        try {
            PotoStore.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page.
     */
    public static void installApp(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
