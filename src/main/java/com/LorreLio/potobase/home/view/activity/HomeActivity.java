/*
 * Extends the home screen with a gift-box button tied to an ad from AdUtil and with a
 * charge-screen prompt. The store view that the base passes in is reused as the gift-box
 * container: it is shown and wobbles when the ad has loaded, and otherwise it is hidden while an
 * ad load is started, and only a failed load shows it again. onResume may open
 * ChargeMonitorDialog, depending on a stored setting and on flags that stop it being shown twice,
 * and then refreshes the gift box. The bus handlers are declared again with @Subscribe because
 * Otto finds subscriber methods only on the registered object's own class, not on its
 * superclasses.
 */
package com.LorreLio.potobase.home.view.activity;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.LorreLio.cthulhu.CthpapaActivity;
import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.cthulhu.chargescreen.ChargeMonitorDialog;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.home.data.HomeUpdateEvent;
import com.LorreLio.potobase.home.data.LoadingFinishEvent;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.squareup.otto.Subscribe;

public class HomeActivity extends BaseHomeActivity {
    private View giftboxContainer;
    private AnimatorSet wobbleAnimator;
    private View giftboxHeader;

    /**
     * In the not-loaded branch, a successful load only clears the listener and leaves the
     * container invisible until the next call finds hasLoadedAd true.
     */
    private void updateGiftbox() {
            if (AdUtil.getGifboxHomeAd().hasLoadedAd()) {
                giftboxContainer.setVisibility(View.VISIBLE);
                // A scale of 2 makes the header swing between -6 and 6 degrees.
                startWobble(giftboxHeader, 2);
            } else {
                giftboxContainer.setVisibility(View.INVISIBLE);
                AdUtil.getGifboxHomeAd().initialize(HomeActivity.this);
                AdUtil.getGifboxHomeAd().setListener(new AdUtil.AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        AdUtil.getGifboxHomeAd().setListener(null);
                    }

                    @Override
                    public void onAdFailed() {
                        giftboxContainer.setVisibility(View.VISIBLE);
                        startWobble(giftboxHeader, 2);
                        AdUtil.getGifboxHomeAd().setListener(null);
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            }
    }

    @Override
    protected void setStoreClickListener(View storeButton) {
        // giftboxContainer and giftboxHeader are assigned only here, and updateGiftbox and
        // startWobble depend on both.
        giftboxContainer = storeButton;
        giftboxContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (AdUtil.getGifboxHomeAd().hasLoadedAd()) {

                    CthpapaActivity.startWithoutAutoSkip(activity);

                } else {

                    giftboxContainer.setVisibility(View.INVISIBLE);
                    // Unlike updateGiftbox, the listener is set before initialize here, so a load
                    // that finishes during initialize still reaches it.
                    AdUtil.getGifboxHomeAd().setListener(new AdUtil.AdListener2() {
                        @Override
                        public void onAdLoaded() {
                            AdUtil.getGifboxHomeAd().setListener(null);
                        }

                        @Override
                        public void onAdFailed() {
                            giftboxContainer.setVisibility(View.VISIBLE);
                            startWobble(giftboxHeader, 2);
                            AdUtil.getGifboxHomeAd().setListener(null);
                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                    AdUtil.getGifboxHomeAd().initialize(activity);
                }

            }
        });
        giftboxHeader = findViewIn(giftboxContainer, R.id.giftbox_header);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Battery charge screen: the first checks are done at home.
        int whichSolution = PotoStore.getPreferences("setting").getInt("battery_screen_checker", 0);
        SharedPreferences sp = PotoStore.getPreferences("setting");
        if (whichSolution == 1 && sp.getBoolean("bsc_first", false) == false) {

            if (!BatteryReceiver.isBatteryScreenOn()) {
                Intent intent = new Intent(activity, ChargeMonitorDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                sp.edit().putBoolean("bsc_first", true).apply();
            }
        } else if (whichSolution == 3 && sp.getBoolean("bsc_second", false) == false) {
            if (!BatteryReceiver.isBatteryScreenOn()) {
                Intent intent = new Intent(activity, ChargeMonitorDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                sp.edit().putBoolean("bsc_second", true).apply();
            }
        }

        // Runs on every resume, so the gift box reflects whether an ad has loaded since the last
        // time.
        updateGiftbox();
    }

    @Subscribe
    @Override
    public void updateLayout(HomeUpdateEvent event) {
        super.updateLayout(event);
    }

    @Subscribe
    @Override
    public void onLoadingFinish(LoadingFinishEvent event) {
        super.onLoadingFinish(event);
    }

    /**
     * The animator is built only once, so once wobbleAnimator is set, later calls do nothing even
     * with another view or scale. Rotation goes from 0 to -3×scale at 10% of each cycle, swings
     * between ±3×scale up to 90% and returns to 0. At the same time the view rises from 0 to -8 px
     * and jumps back when the cycle restarts. The set applies its 1000 ms duration to both
     * animators, and both repeat without end.
     */
    public void startWobble(View view, float scale) {
        if (wobbleAnimator == null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe(View.ROTATION,
                            Keyframe.ofFloat(0f, 0f),
                            Keyframe.ofFloat(0.1f, -3f*scale),
                            Keyframe.ofFloat(0.2f, -3f*scale),
                            Keyframe.ofFloat(0.3f, 3f*scale),
                            Keyframe.ofFloat(0.4f, -3f*scale),
                            Keyframe.ofFloat(0.5f, 3f*scale),
                            Keyframe.ofFloat(0.6f, -3f*scale),
                            Keyframe.ofFloat(0.7f, 3f*scale),
                            Keyframe.ofFloat(0.8f, -3f*scale),
                            Keyframe.ofFloat(0.9f, 3f*scale),
                            Keyframe.ofFloat(1f, 0f)
                    ));
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -8);
            objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator2.setRepeatMode(ValueAnimator.RESTART);

            wobbleAnimator = new AnimatorSet();
            wobbleAnimator.playTogether(objectAnimator, objectAnimator2);
            wobbleAnimator.setDuration(1000);

            wobbleAnimator.start();
        }
    }
}
