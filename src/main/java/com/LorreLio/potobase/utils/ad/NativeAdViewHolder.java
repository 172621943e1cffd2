/*
 * Inflates a slot's layout and looks up its native-ad views by fixed ids so the loader's binding
 * methods can fill them. inflate2 must run before any view getter returns a view. A view whose id
 * the layout lacks stays null, and each caller checks for that. adView is set only by the AdMob
 * bindings, to the SDK wrapper around rootView.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.widget.aspectimageview.AspectRatioImageView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public class NativeAdViewHolder {
    /**
     * Copied from the slot at construction; every inflate2 call inflates this same layout.
     */
    @LayoutRes
    private final int layoutId;

    private   View adView;
    private   View rootView;
    private   TextView extraView;
    private   TextView bodyView;
    private   ImageView iconView;
    private   TextView titleView;
    private   Button ctaButton;
    private   ImageView coverView;
    private   SimpleRatingBar ratingBar;
    private   LinearLayout choicesContainer;

    public NativeAdViewHolder(AdUtil.AdSlot slot) {
        layoutId = slot.layoutRes;
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public View getRootView() {
        return rootView;
    }
    public TextView getExtraView() {
        return extraView;
    }
    public TextView getBodyView() {
        return bodyView;
    }
    public ImageView getIconView() {
        return iconView;
    }
    public TextView getTitleView() {
        return titleView;
    }
    public Button getCallToActionView() {
        return ctaButton;
    }
    public ImageView getCoverView() {
        return coverView;
    }
    public SimpleRatingBar getRatingBar() {
        return ratingBar;
    }

    public LinearLayout getChoicesContainer() {
        return choicesContainer;
    }

    /**
     * Builds a new view tree on each call and replaces the view fields. The throwaway LinearLayout
     * is passed only so the root gets LinearLayout layout parameters. Passing false for
     * attachToRoot leaves the root without a parent, so showAd can add it elsewhere.
     */
    public void inflate2(Context context) {
        LinearLayout adContainer = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(lp);

        final LayoutInflater inflater = LayoutInflater.from(context);

        View root = inflater.inflate(layoutId, adContainer, false);
        iconView = (ImageView) root.findViewById(R.id.native_ad_icon);
        titleView = (TextView) root.findViewById(R.id.native_ad_title);
        bodyView = (TextView) root.findViewById(R.id.native_ad_body);
        extraView = (TextView) root.findViewById(R.id.native_ad_extra);

        ctaButton = (Button) root.findViewById(R.id.native_ad_call_to_action);
        coverView = (ImageView) root.findViewById(R.id.native_ad_cover);
        // Assigned only when the layout has a rating bar, so a layout without one leaves the field
        // as it was, which is null on a first call.
        if(root.findViewById(R.id.native_ad_ratingBar) != null)
            ratingBar = (SimpleRatingBar) root.findViewById(R.id.native_ad_ratingBar);
        choicesContainer = (LinearLayout) root.findViewById(R.id.ad_choices_container);

        // Forces a square icon when the layout uses the aspect-ratio image view; instanceof is
        // already false for null.
        if(iconView != null && iconView instanceof AspectRatioImageView) {
            ((AspectRatioImageView) iconView).setAspectRatio(1.0F);
        }

        // Set last; bindFacebookAd registers this root, and showAd attaches it for Facebook slots.
        rootView = root;
    }
}
