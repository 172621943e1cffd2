// Stand-in for Google Mobile Ads' formats.NativeContentAd (not served here).
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String unitId) {
        super(unitId);
    }

    /**
     * Never null here, unlike the SDK, where the logo is optional.
     */
    public Image getLogo() {
        return new Image(0xFF1E88E5);
    }
}
