/*
 * Registers a process-wide receiver for screen-off broadcasts that opens the lock screen page
 * whenever the feature is enabled. ACTION_SCREEN_OFF reaches only receivers registered in code, so
 * registration happens here in onCreate.
 */
package com.LorreLio.cthulhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.LorreLio.cthulhu.lockscreen.LockscreenPrefs;
import com.LorreLio.potobase.base.PotoApplication;

public class CthulhuApplication extends PotoApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Both calls discard their results, so only what they do inside LockscreenPrefs has any
        // effect.
        LockscreenPrefs.getLockscreenTime();
        LockscreenPrefs.getAlertTime();
        // The lock screen opens each time the screen goes off, while it is enabled.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (LockscreenPrefs.isConfigEnabled()) {
                    // NEW_TASK is required when starting an activity from a non-activity context.
                    // SINGLE_TOP with CLEAR_TOP reuses an existing lock page instead of stacking
                    // another.
                    context.startActivity(new Intent(context, CthulhuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
