/*
 * Hands out a new battery broadcast receiver and its matching intent filter, both from the
 * charge-screen BatteryReceiver, so callers can register the two together.
 */
package com.LorreLio.potobase;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.annotation.Nullable;

import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;

public class BatteryReceiverHelper {
    @Nullable
    public static BroadcastReceiver createBatteryReceiver() {
        return new BatteryReceiver();
    }

    public static IntentFilter getBatteryIntentFilter() {
        return BatteryReceiver.createFilter();
    }
}
