/*
 * Extends the tab selector screen with an animated corner button in the root layout and with a
 * poster ad that is initialized once. The button is created during `initData`, and its frame
 * animation is started each time window focus changes.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.cthulhu.CornerButton;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdUtil;

public class PosterSelectorActivity extends BasePosterSelectorActivity {
    private ImageView watermarkView;

    public PosterSelectorActivity() {
        super();
    }

    @Override
    protected void initData() {
        super.initData();
        // `runOnUiThread` runs the body at once when called on the main thread; otherwise it
        // queues it, so `watermarkView` may still be null for a moment afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watermarkView = CornerButton.createCornerButton(activity, (RelativeLayout) findView(R.id.root_layout), R.drawable.tempicon_2, 12);
            }
        });

        // Initializes the ad only if it has not already loaded one, so reopening the screen does
        // not start a second load.
        if (!AdUtil.getGifboxPosterAd().hasLoadedAd()) {
            AdUtil.getGifboxPosterAd().initialize(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs when focus is gained and also when it is lost, so the animation is started
        // again on each change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CornerButton.startFrameAnimation(watermarkView);
            }
        });
    }
}
