// Stand-in for the in-app billing sample helper's IabBroadcastReceiver (Google Play billing is not
// reachable here): passes the store's purchases-updated broadcast to its listener.
package com.LorreLio.potobase.utils.in_app_billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void onBillingBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBillingBroadcast();
        }
    }
}
