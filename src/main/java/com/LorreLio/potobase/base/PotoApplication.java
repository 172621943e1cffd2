/*
 * Stores itself in a static field, then registers the battery receiver, initializes ads and starts
 * loading poster tags. Before onCreate runs, getInstance returns null and isDebug returns false.
 */
package com.LorreLio.potobase.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.LorreLio.potobase.BatteryReceiverHelper;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.network.NetworkManager;

import java.util.HashMap;

/**
 * The process-wide application: a static handle for code without a context, the notification
 * record that ClickActivity reads, and the charge-screen receiver, which power broadcasts need
 * registered at run time.
 */
public class PotoApplication extends Application {
    private static PotoApplication instance;

    public static int lastNotificationId;
    public static HashMap<Integer, HashMap<String, String>> notificationExtras = new HashMap<>();

    public static PotoApplication getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        // The value comes from the FLAG_DEBUGGABLE bit of the installed application's flags.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first, so the calls below, and PotoStore, can already reach the instance.
        instance = this;
        // Registered on the application, the receiver lasts for the whole process; no code here
        // unregisters it.
        registerReceiver(BatteryReceiverHelper.createBatteryReceiver(), BatteryReceiverHelper.getBatteryIntentFilter());
        AdUtil.initialize(this);
        NetworkManager.getInstance().loadPosterTags();
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info yields 0 rather than an exception.
            return 0;
        }
    }
}
