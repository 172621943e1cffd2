/*
 * Extends the base store screen with an animated corner ad button and loads the store ad once the
 * base data setup has finished.
 */
package com.LorreLio.potobase.shop.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.cthulhu.CornerButton;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdUtil;

/**
 * Store screen with a corner ad button.
 */
public class StoreMainActivity extends BaseStoreMainActivity {
    private ImageView adView;

    // ===================== Init ==============================
    @Override protected void initData() {
        super.initData();

        // cornerButton
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The button is placed in ad_rootlayout, and adView keeps it so that the focus
                // handler can animate it.
                adView = CornerButton.createCornerButton(activity,
                        (RelativeLayout) findView(R.id.ad_rootlayout), R.drawable.tempicon_1,
                        13);
            }
        });

        // find ad
        if (!AdUtil.getGifboxStoreAd().hasLoadedAd()) {
            // The store ad is initialized only when it holds no loaded ad.
            AdUtil.getGifboxStoreAd().initialize(this);
        }
    }

    // ================= Lifecycle =============================
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Runs on every focus change, whether gained or lost, restarting the frame
                // animation each time.
                CornerButton.startFrameAnimation(adView);
            }
        });
    }
}
