// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView (not served here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/**
 * Only holds the icon and star-rating views in fields; nothing is shown or sent to an ad network.
 */
public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;
    private View starRatingView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }
}
