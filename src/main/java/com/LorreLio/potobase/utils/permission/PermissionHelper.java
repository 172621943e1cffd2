/*
 * Resolves one permission per callback. A permission already held is answered with onGranted
 * before request returns. Otherwise the callback is parked in pending under a new request code and
 * the system prompt is shown. The owning activity has to pass its onRequestPermissionsResult into
 * this object, which finds the callback by that code, drops it and answers granted or denied.
 */
package com.LorreLio.potobase.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Answers a callback at once when its permission is held, else asks for it and answers from the
 * result that the activity forwards.
 */
public class PermissionHelper {
    private final Activity activity;
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void request(PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, callback.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{callback.getPermission()}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty grantResults array counts as denied. Only index 0 is read because each request
        // names exactly one permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
