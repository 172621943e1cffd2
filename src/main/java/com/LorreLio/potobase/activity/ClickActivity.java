/*
 * A screen without UI for notification clicks: onCreate does the work and finishes at once. If the
 * application recorded a last notification id that has extras, each message_id value is reported
 * through MessageApi.updateMessageStatus(2, id) on an io thread. It then cancels all of the app's
 * notifications, clears the stored extras, starts the app's launcher intent with clear-top and
 * single-top flags, and tracks a launch event.
 */
package com.LorreLio.potobase.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.LorreLio.potobase.base.MessageApi;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import rx.Observer;
import rx.schedulers.Schedulers;

public class ClickActivity extends AppCompatActivity {

    private EventTracker eventTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventTracker = new EventTracker(this);
        launchApp();
        finish();
    }

    public void launchApp() {
        Log.d("[LOCALP]", "launch app start");
        Context context = getApplicationContext();
        String pkgName = context.getPackageName();
        // A positive lastNotificationId marks a recorded notification, and notificationExtras is
        // keyed by that id.
        if (PotoApplication.lastNotificationId > 0) {
            if (PotoApplication.notificationExtras.containsKey(PotoApplication.lastNotificationId)) {
                HashMap<String, String> temp = PotoApplication.notificationExtras.get(PotoApplication.lastNotificationId);
                Set<String> keys = temp.keySet();
                for (String key : keys) {
                    String value = temp.get(key);
                    if (key.equals("message_id")) {
                        // Fire-and-forget: the response handler and onError are empty, so the
                        // result and any failure are dropped.
                        RESTfulFactory.getInstance().createJson(MessageApi.class)
                                .updateMessageStatus(2, value)
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        handleJson((JSONObject) o);
                                    }

                                    public void handleJson(JSONObject json) {

                                    }

                                });
                    }
                }
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification from the app is cancelled, not only the one that was clicked.
        mNotificationManager.cancelAll();
        // Cleared after the loop, so the stored extras of all notifications are dropped together.
        PotoApplication.notificationExtras.clear();

        Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity forward instead of
        // stacking a new copy.
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchAppIntent);

        Log.i("[LOCALP]", "launch app end");
        eventTracker.track("event_name_clickactivity_launch");
    }

}
