// Stand-in for Google Mobile Ads' formats.NativeAd (not served here): a native ad and its plain
// one-colour images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    public static class Image {
        private final int color;

        public Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }

    protected final String unitId;

    protected NativeAd(String unitId) {
        this.unitId = unitId;
    }

    public CharSequence getHeadline() {
        return "Ad " + unitId;
    }

    public CharSequence getBody() {
        return "An ad for " + unitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    /**
     * Returns a new one-element list on every call, the same for every unit.
     */
    public List<Image> getImages() {
        return Collections.singletonList(new Image(0xFF43A047));
    }
}
