// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (not served here).
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String unitId) {
        super(unitId);
    }

    public Image getIcon() {
        return new Image(0xFF1E88E5);
    }

    /**
     * Always 4.0 here, never null.
     */
    public Double getStarRating() {
        return 4.0;
    }
}
