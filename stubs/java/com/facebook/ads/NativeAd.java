// Stand-in for Facebook Audience Network's NativeAd (not served here). No ad network is reached: a
// load answers later on the main looper; an empty placement id fails, any other gives a plain ad
// whose texts name its placement, with a plain image. A click on a registered view reports
// onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ICON,
        IMAGE
    }

    /**
     * A plain image of one colour.
     */
    public static class Image {
        private final int color;

        public Image(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The cache flags are ignored in this stub.
     */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(NativeAd.this, new AdError(1002, "No placement id"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdBody() {
        return "An ad for " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public Image getAdIcon() {
        return new Image(0xFF1E88E5);
    }

    public Image getAdCoverImage() {
        return new Image(0xFF43A047);
    }

    /**
     * Sets a flat colour drawable at once, where the Audience Network helper fetches the image
     * from its URL.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(image.getColor()));
    }

    /**
     * The view argument is ignored and no impression is logged here; only the listed views get
     * click listeners.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
    }
}
