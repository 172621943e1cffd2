/*
 * Base for screens. onCreate calls initLayout, hides the action bar if hasActionBar returns false,
 * then calls initViews and initData, and registers on the EventBus last. initLayout runs before
 * initViews looks up views, so the content view belongs there. onDestroy unregisters and drops
 * every callback still pending on the activity's main-thread handler, so work queued with post or
 * postDelayed never runs after destruction. Permission results go to a PermissionHelper built on
 * first use.
 */
package com.LorreLio.potobase.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.EventTracker;
import com.LorreLio.potobase.utils.permission.PermissionHelper;

/**
 * Every screen builds itself in three steps, initLayout, initViews and initData, and is registered
 * on the EventBus from create to destroy.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    protected BaseActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        initLayout();
        ActionBar actionBar = getSupportActionBar();
        // The bar is hidden only when the subclass opts out and the theme provides a bar; a theme
        // without one gives null.
        if (!hasActionBar() && actionBar != null) {
            actionBar.hide();
        }
        initViews();
        initData();
        // Registering after setup means subscribers run only once the views and data are ready.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        // A null token removes every queued runnable and message, including delayed ones.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected abstract void initLayout();

    protected void initViews() {
    }

    protected void initData() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewIn(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public EventTracker getAnalytics() {
        return EventTracker.getInstance(this);
    }

    public PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        return permissionHelper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results reach the helper; the permission names are not
        // passed on.
        getPermissionHelper().onRequestPermissionsResult(requestCode, grantResults);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void openUrl(String url) {
        // This throws ActivityNotFoundException when no app can view the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void setClickListeners(View... views) {
        for (View view : views) {
            // The activity itself becomes the listener, and onClick does nothing unless a subclass
            // overrides it.
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
