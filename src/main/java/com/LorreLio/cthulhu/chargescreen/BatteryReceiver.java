/*
 * Handles power and battery broadcasts only while the battery_screen_state preference is true. In
 * that case it keeps ChargeTracker in step with the charge and launches AlahuekbActivity when
 * power is connected. createFilter lists exactly the three actions handleBatteryIntent reacts to,
 * for registering this receiver.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.LorreLio.potobase.base.PotoStore;

public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleBatteryIntent(context, intent);
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        return filter;
    }

    public static void handleBatteryIntent(Context context, Intent intent) {
        // With the preference off, every broadcast is ignored, so ChargeTracker is neither reset
        // nor updated.
        if (!isBatteryScreenOn()) return;


        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

            ChargeTracker.getInstance().reset();
            final Intent start = new Intent(context, AlahuekbActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP with
            // CLEAR_TOP reuses a running charge screen instead of stacking another.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(start);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

            ChargeTracker.getInstance().reset();
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            if (isCharging) {

                // Each charging update records the current time and the charge fraction (e.g.
                // level 40 of 100 gives 0.4); any status other than charging resets the tracker.
                ChargeTracker.getInstance().update(System.currentTimeMillis(), (float) level / scale);
            } else {

                ChargeTracker.getInstance().reset();
            }
        }

    }

    public static boolean isBatteryScreenOn() {
        return PotoStore.getPreferences("setting").getBoolean("battery_screen_state", false);
    }
}
