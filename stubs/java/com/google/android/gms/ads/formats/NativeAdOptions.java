// Stand-in for Google Mobile Ads' formats.NativeAdOptions (not served here).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        /**
         * The flag is ignored in this stub.
         */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
