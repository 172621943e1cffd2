/*
 * Shows a full-screen native ad page that opens and closes through a circular clip centred near
 * the top-right corner. The three starters launch it without a transition and differ only in the
 * "autoskip" and "type" extras; the type picks which shared ad loader feeds the page. initData
 * sets the first circle and requests the ad, the first window focus triggers the reveal, and
 * finish() is overridden so that closing shrinks the circle while the real finish runs when that
 * shrink ends. With autoskip the reveal is skipped and a countdown closes the page while it is
 * resumed.
 */
package com.LorreLio.cthulhu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdLoader;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.display.DensityUtil;
import com.LorreLio.potobase.widget.AutoSizeProgressBar;
import com.LorreLio.potobase.widget.ClipRevealFrame;

public class CthpapaActivity extends BaseActivity implements AdUtil.AdListener2 {

   public static void startAutoSkip(Activity activity) {
        Intent intent = new Intent(activity, CthpapaActivity.class);
        intent.putExtra("autoskip", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startWithoutAutoSkip(Activity activity) {
        Intent intent = new Intent(activity, CthpapaActivity.class);
        intent.putExtra("autoskip", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Only this starter sets "type"; the other two leave it absent, so getAdType falls back to -1
     * and the home loader is used.
     */
    public static void startWithType(Activity activity, int type) {
        Intent intent = new Intent(activity, CthpapaActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("autoskip", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    

    private ClipRevealFrame clipFrame;
    private RelativeLayout backgroundLayout;
    private View skipView; private View moreView;
    private TextView countdownText;

    /**
     * A single animator, built lazily, serves both reveal and hide. startRadius and endRadius are
     * reset before each run, and the end listener compares them to tell which direction just
     * finished.
     */
    private ValueAnimator clipAnimator;
    private float startRadius;
    private float endRadius;
    private AutoSizeProgressBar progressBar;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_cthpapa);
    }

    @Override
    protected void initViews() {
        clipFrame = findView(R.id.clipframe);
        backgroundLayout = findView(R.id.bglayout);
        skipView = findView(R.id.skip);
        moreView = findView(R.id.more);
        countdownText = findView(R.id.countdown);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drops every touch while the clip animates, so taps on Skip or More during a reveal or
        // hide have no effect.
        return animating ? false : super.dispatchTouchEvent(ev);
    }

    private boolean animating = false;

    /**
     * The callers overwrite the values with setFloatValues right after this returns, so the range
     * given at construction matters only for the first build.
     */
    public ValueAnimator getClipAnimator() {
        if (clipAnimator == null) {
            startRadius = clipFrame.getClipRadius();
            clipAnimator = ValueAnimator.ofFloat(startRadius, endRadius);
            clipAnimator.setDuration(300);
            clipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float radius = (float) animation.getAnimatedValue();
                    clipFrame.setClipRadius(radius);
                }
            });
            clipAnimator.addListener(new Animator.AnimatorListener() {
                // Set by onAnimationCancel and consumed by the following onAnimationEnd, which the
                // animator still calls after a cancel. A cancelled run therefore neither restores
                // the outline nor finishes the activity.
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    // updateProgressBar reads animating, so the flag must be set first; the bar
                    // stays hidden for the whole animation.
                    updateProgressBar();
                    clipFrame.setClipOutLines(true);
                    if (startRadius < endRadius) {

                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    updateProgressBar();

                    if (cancelled) {
                        cancelled = false;
                        return;
                    }

                    // A growing radius is a reveal and a shrinking one a hide. For example,
                    // hideClip goes from the screen diagonal down to 20dp, so startRadius >
                    // endRadius and the base finish() runs. The overridden finish() would only
                    // start another hide.
                    if (startRadius < endRadius) {
                        //reveal, normal end
                        clipFrame.setClipOutLines(false);
                    } else {
                        //hide, finish the activity
                        CthpapaActivity.super.finish();
                        // overridePendingTransition applies only right after startActivity or
                        // finish, so it is repeated after the real finish to close without a
                        // window animation.
                        overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        return clipAnimator;
    }

    @Override
    public void onAdLoaded() {
        // Clears the loader's listener only if it is this activity, so a listener set by another
        // screen on the same shared loader is left alone. showAd then either displays the ad or
        // registers again.
        if (equals(getAdManager().getListener())) {
            getAdManager().setListener(null);
        }
        showAd();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so the shared loader does not call back into a finished
        // page.
        if (equals(getAdManager().getListener())) {
            getAdManager().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onAdFailed() {
        if (equals(getAdManager().getListener())) {
            getAdManager().setListener(null);
        }
        // Shows whatever the loader now holds. Without a loaded ad it does not register again, so
        // a failing load is not retried until More is tapped.
        if (getAdManager().hasLoadedAd()) {
            showAd();
        }
    }

    @Override
    public void onAdClicked() {

    }

    /**
     * Grows the circle from its current radius to the screen diagonal, which reaches every corner
     * wherever the centre is. For example, on 1080x1920 the end radius is (int) 2202.9 = 2202.
     * Autoskip needs no reveal because initData already opened the circle fully.
     */
    private void revealClip() {
        if(animating || autoSkip) {
            return;
        }

        startRadius = clipFrame.getClipRadius();
        endRadius = (int) Math.hypot(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        getClipAnimator().setFloatValues(startRadius, endRadius);
        getClipAnimator().start();

    }

    /**
     * Shrinks to 20dp from wherever the circle is. There is no autoSkip check, so a countdown
     * close animates like a tap on Skip.
     */
    private void hideClip() {
        if (animating) {
            return;
        }

        startRadius = clipFrame.getClipRadius();
        endRadius = DensityUtil.dpToPx(20);
        getClipAnimator().setFloatValues(startRadius, endRadius);
        getClipAnimator().start();
    }

    private boolean pendingReveal = false;

    /**
     * The reveal waits for window focus so it runs on a visible window. pendingReveal is cleared
     * at once, so later focus changes do not start another reveal.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingReveal) {
            pendingReveal = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    revealClip();
                }
            });
        }
    }

    /**
     * Starts hideClip instead of finishing, and the page ends in the animator's end callback.
     * Calls made during any clip animation are ignored. The default back handling, which calls
     * finish(), takes the same path.
     */
    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        if (!animating) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideClip();
                }
            });
        }
    }

    /**
     * Looks the bar up again on every call. If the lookup throws or returns null, visibility is
     * left unchanged; otherwise the bar shows only while no clip animation runs.
     */
    public void updateProgressBar() {
        try {
            progressBar = findViewIn(backgroundLayout, R.id.aspb);
        } catch (Exception e) {
            progressBar = null;
        }

        if (progressBar != null) {
            if (animating) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the intent type to a shared loader: 11 to editor, 12 to poster, 13 to store, and
     * anything else to home. The type never changes for a page, so every call here reaches the
     * same loader.
     */
    private NativeAdLoader getAdManager() {
        int type = getAdType();
        if (type == 11) {
            return AdUtil.getGifboxEditorAd();
        } else if (type == 12) {
            return AdUtil.getGifboxPosterAd();
        } else if (type == 13) {
            return AdUtil.getGifboxStoreAd();
        } else {
            return AdUtil.getGifboxHomeAd();//HOMEPAGE
        }
    }

    /**
     * Shows the held ad if there is one; otherwise it registers this page for onAdLoaded or
     * onAdFailed. initialize is called on both paths. More calls this again, so each tap can show
     * another ad or re-register.
     */
    private void showAd() {
        if (getAdManager().hasLoadedAd()) {
            getAdManager().showAd(activity, backgroundLayout);
            updateProgressBar();
        } else {
            getAdManager().setListener(this);
        }

        getAdManager().initialize(activity);
    }

    private int getAdType() {
        // Defaults to -1 when no type was passed, which selects the home loader.
        return getIntent().getIntExtra("type", -1);
    }

    private boolean autoSkip = false;

    @Override
    protected void initData() {
        autoSkip = getIntent().getBooleanExtra("autoskip", false);

        // Centres the circle 35dp in from the right edge and halfway down the header height. For
        // example, at 3x density on a 1080-wide screen, x = 1080 - 105 = 975.
        clipFrame.setClipCenter(ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(35), PotoStore.getDimen(R.dimen.layout_head_height) / 2);

        if (!autoSkip) {
            // Starts as a small 12dp outlined circle, which the reveal grows from.
            clipFrame.setClipRadius(DensityUtil.dpToPx(12));
            clipFrame.setClipOutLines(true);
        } else {
            // Fully open, so that closing shrinks the circle like any other hide.
            clipFrame.setClipRadius((int) Math.hypot(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
            clipFrame.setClipOutLines(false);
        }

        // Defers the reveal to onWindowFocusChanged, because the window is not yet focused during
        // initData.
        pendingReveal = true;
        countdownText = findView(R.id.countdown);

        int type = getAdType();
        if (type == 11) {
            getAnalytics().logEvent("event_name_fullscreenad_page_showed", "editor");
        } else if (type == 12) {
            getAnalytics().logEvent("event_name_fullscreenad_page_showed", "poster");
        } else if (type == 13) {
            getAnalytics().logEvent("event_name_fullscreenad_page_showed", "store");
        } else {
            getAnalytics().logEvent("event_name_fullscreenad_page_showed", "home");
        }

        // Goes through the overridden finish(), so Skip closes with the shrinking circle.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showAd();
            }
        });

        // The first request happens here; More can repeat it later.
        showAd();
    }

    /**
     * Shows 3, 2, 1, 0 at one-second ticks and closes on the tick after 0. For example, posted at
     * resume, the ticks fall at 1s to 4s and finish() runs at about 5s.
     */
    private int countdown = 3;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown < 0) {
                CthpapaActivity.this.finish();
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(String.valueOf(countdown));
                if (countdown >= 0) {
                    countdown--;
                }

                // Removing before reposting keeps at most one copy queued. The task reposts only
                // while resumed, and onPause removes it, so the count pauses with the page and
                // continues from where it stopped.
                removeCallbacks(this);
                if (resumed && autoSkip) {
                    postDelayed(this, 1000);
                }
            }
        }
    };
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Restarts the tick one second out on each resume; the countdown value is not reset.
        if (autoSkip) {
            removeCallbacks(countdownTask);
            postDelayed(countdownTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        removeCallbacks(countdownTask);
        resumed = false;
        super.onPause();
    }
}
