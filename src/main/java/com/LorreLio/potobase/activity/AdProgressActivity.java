/*
 * Shows a progress panel while an ad is loaded and shown, and mirrors progress reported from
 * elsewhere. launch stores a dismiss listener and resets progress. postProgress stores a static
 * value and posts a ProgressEvent. progressChanged, an Otto @Subscribe handler, reads that value
 * back to update the bar: it switches to the done view at 100 and to a failure view below zero.
 * When the window gains focus, the activity waits for the ad loader's callback, or, if an ad is
 * already loaded, expands the content after 300 ms. Touches are blocked in the loading state, and
 * onDestroy clears the loader listener and fires the dismiss listener once.
 */
package com.LorreLio.potobase.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.ProgressEvent;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdLoader;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.squareup.otto.Subscribe;

/**
 * AdActivity is to show a simple progress, ad to promoting
 */
public class AdProgressActivity extends BaseActivity {

    /**
     * Static so launch can set it before the activity exists; onDestroy calls it at most once and
     * then clears it.
     */
    public static DismissListener dismissListener = null;

    protected TextView progressText, loadingText, doneText;
    protected ProgressBar progressBar;

    private RelativeLayout adContainer;
    private RelativeLayout contentLayout;
    private RelativeLayout closeLayout, contentBackground;

    private View progressLayout, doneLayout;
    protected View retryLayout;

    private ImageView closeImage, doneImage;

    private Context appContext;
    /**
     * Shared by every instance; written through postProgress and reset to zero by both launch and
     * initData.
     */
    private static int currentProgress;
    private boolean adShown = false;
    /**
     * False only in the loading state; while false, dispatchTouchEvent drops every touch,
     * including taps on the close button.
     */
    private boolean touchEnabled = true;

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no child view receives the touch.
        return !touchEnabled ? false : super.dispatchTouchEvent(ev);
    }

    /**
     * INVISIBLE rather than GONE keeps the progress block's space in the layout when it is hidden.
     */
    protected void setProgressLayoutVisible(boolean open) {
        progressLayout.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Retry is the only state that shows the retry layout; close is offered and touches are
     * allowed again.
     */
    protected void showRetryState() {
        touchEnabled = true;
        retryLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        setProgressLayoutVisible(false);
        closeLayout.setVisibility(View.VISIBLE);
    }

    protected void showDoneState() {
        touchEnabled = true;
        retryLayout.setVisibility(View.GONE);
        setProgressLayoutVisible(false);
        doneLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loading hides close and disables touch, so the screen cannot be left until a done, retry or
     * failure state is reached.
     */
    protected void showLoadingState() {
        touchEnabled = false;
        retryLayout.setVisibility(View.GONE);
        setProgressLayoutVisible(true);
        doneLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
    }

    /**
     * Synchronized with getProgress on the class. The posted event carries no value, so
     * subscribers must read getProgress; for example, postProgress(40) leads progressChanged to
     * set the bar to 40 and the text to "40%".
     */
    public static synchronized void postProgress(int progress) {
        currentProgress = progress;
        EventBus.getInstance().post(new ProgressEvent());
    }

    public static synchronized int getProgress() {
        return currentProgress;
    }

    /**
     * A null intent is replaced by a new one; otherwise the caller's intent is retargeted to this
     * class and keeps its extras, such as text_loading and text_complete.
     */
    public static void launch(Activity activity, Intent intent, DismissListener listener) {
        dismissListener = listener;
        currentProgress = 0;
        if (intent == null) {
            intent = new Intent(activity, AdProgressActivity.class);
        } else {
            intent.setClass(activity, AdProgressActivity.class);
        }
        activity.startActivity(intent);
    }


    @Override
    protected void initLayout() {
        // appContext is the activity itself and is later passed to the ad loader's initialize.
        appContext = this;
        setContentView(R.layout.activity_adprogress);
    }

    @Override
    protected void initViews() {

        adContainer = (RelativeLayout) findViewById(R.id.layout_ad);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        contentBackground = (RelativeLayout) findViewById(R.id.layout_background);
        closeLayout = (RelativeLayout) findViewById(R.id.layout_close);

        progressText = (TextView) findViewById(R.id.txt_progress);
        closeImage = (ImageView) findViewById(R.id.img_close);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

        progressLayout = findView(R.id.layout_progress);
        doneLayout = findView(R.id.layout_done);
        retryLayout = findView(R.id.layout_retry);

        doneText = findView(R.id.tv_done);
        loadingText = findView(R.id.txt_loading);
        doneImage = findView(R.id.img_done);
    }

    @Override
    protected void initData() {
        adShown = false;
        // Both panels start fully transparent so the 200 ms fade-ins below begin from invisible.
        contentBackground.setAlpha(0);
        contentLayout.setAlpha(0);

        currentProgress = 0;
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");

        closeImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AdProgressActivity.this.finish();
            }
        });

        showLoadingState();

        ObjectAnimator.ofFloat(contentBackground, "alpha", 0, 1).setDuration(200).start();
        ObjectAnimator.ofFloat(contentLayout, "alpha", 0, 1).setDuration(200).start();

        // Custom labels from the intent replace the layout's text only when they are non-empty.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_loading"))) {
                loadingText.setText(getIntent().getStringExtra("text_loading"));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("text_complete"))) {
                doneText.setText(getIntent().getStringExtra("text_complete"));
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops a late load or failure callback from calling expandContent
        // on this destroyed activity.
        getAdManager().setListener(null);
        if (dismissListener != null) {
            dismissListener.onDismissed();
            dismissListener = null;
        }
    }

    /**
     * Subclasses override this to use a different loader; AdSaverActivity returns the save ad.
     */
    protected NativeAdLoader getAdManager() {
        return AdUtil.getDownloadAd();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain; adShown inside expandContent keeps the ad from being
        // shown more than once.
        if (hasFocus) {
            if (!getAdManager().hasLoadedAd()) {
                // Loaded and failed callbacks behave the same: the listener detaches itself and
                // expandContent runs, so the panel grows even when no ad arrived.
                getAdManager().setListener(new AdUtil.AdListener2() {

                    @Override
                    public void onAdLoaded() {
                        getAdManager().setListener(null);
                        if (!adShown) {
                            expandContent();
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        getAdManager().setListener(null);
                        if (!adShown) {
                            expandContent();
                        }
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
                getAdManager().initialize(appContext);
            } else {
                // With an ad already loaded, expansion waits 300 ms after focus instead of waiting
                // for a callback.
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandContent();
                    }
                }, 300);
            }

        }
    }

    /**
     * adShown is set before showAd, so later calls return at once. The height animates over 300 ms
     * from the current layout height to the sum of two dimensions; with a height of 200 px and
     * dimensions of 300 and 50, it goes from 200 to 350.
     */
    public void expandContent() {
        if (!adShown) {
            adShown = true;
            getAdManager().showAd(this, adContainer);
            ValueAnimator animator = ValueAnimator.ofFloat((float) (((RelativeLayout.LayoutParams) (contentLayout.getLayoutParams())).height),
                    (float) (PotoStore.getDimension(R.dimen.ad_progress_layout_height) + PotoStore.getDimension(R.dimen.ad_progress_bottom)));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    params.height = (int) value;
                    contentLayout.setLayoutParams(params);
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300).start();
        }

    }

    @Subscribe
    public void progressChanged(final ProgressEvent event) {
        // Returns early when the views are not bound yet, since an event can arrive before
        // initViews.
        if (progressBar == null || progressText == null || closeLayout == null) {
            return;
        }

        int progress = getProgress();
        // A negative value means failure. The done layout is reused with the failed text and its
        // image hidden; close is shown and touch is re-enabled, but the retry layout stays hidden.
        if (progress < 0) {
            touchEnabled = true;
            progressLayout.setVisibility(View.INVISIBLE);
            doneImage.setVisibility(View.GONE);
            doneText.setText(R.string.failed);
            doneLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");

            // Only exactly 100 switches to the done state; lower values only move the bar and the
            // text.
            if (progress == 100) {
               showDoneState();
            }
        }
    }


    /**
     * Called from onDestroy of the launched screen; launch registers it.
     */
    public interface DismissListener {
        public void onDismissed();
    }
}
