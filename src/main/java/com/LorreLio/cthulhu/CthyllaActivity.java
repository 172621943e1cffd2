/*
 * Shows the shared full-screen ad in its background layout and logs a page-shown event with no
 * placement. If no ad is loaded when the page starts, it closes immediately. On each resume it
 * shows the ad again, but only if the layout is still empty.
 */
package com.LorreLio.cthulhu;

import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.utils.ad.AdUtil;

public class CthyllaActivity extends BaseActivity {
    private RelativeLayout backgroundLayout;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_cthylla);
    }

    @Override
    protected void initViews() {
        backgroundLayout = findView(R.id.bglayout);
    }

    @Override
    protected void initData() {
        getAnalytics().logEvent("event_name_fullscreenad_page_showed");

        if (AdUtil.getFullScreenAd().hasLoadedAd()) {
            AdUtil.getFullScreenAd().showAd(this, backgroundLayout);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A child count of 0 means nothing is displayed, so showing only then keeps the layout
        // from getting a second ad view.
        if (backgroundLayout.getChildCount() == 0) {
            AdUtil.getFullScreenAd().showAd(this, backgroundLayout);
        }
    }
}
