/*
 * Turns SaverService's broadcasts into three callbacks, chosen by the state extra.
 */
package com.LorreLio.potobase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears a save's broadcasts: its progress, then the saved path or the failure.
 */
public abstract class SaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(SaverService.EXTRA_STATE);
        String path = intent.getStringExtra(SaverService.EXTRA_PATH);
        // Any state other than saved or failed, including a missing one, counts as progress, which
        // is read with 0 as its default.
        if (SaverService.STATE_SAVED.equals(state)) {
            onSaved(path);
        } else if (SaverService.STATE_FAILED.equals(state)) {
            // A failed save still passes the path it tried to write, and SaverService has deleted
            // that file before broadcasting.
            onFailed(path);
        } else {
            onProgress(intent.getFloatExtra(SaverService.EXTRA_PROGRESS, 0));
        }
    }

    public abstract void onSaved(String path);

    public abstract void onFailed(String path);

    public abstract void onProgress(float value);
}
