/*
 * Keeps a priority-ordered list of native ad slots filled by a subclass, loads Facebook and AdMob
 * native ads into them, and puts one loaded ad into a caller's layout. The constructor sorts the
 * slots once. initialize starts a request for every slot that is new, failed or already shown.
 * Each SDK load callback sets the slot's status, binds the ad into a NativeAdViewHolder kept in
 * slot.listener, and notifies the outer AdListener2. showAd then picks a loaded slot, preferring
 * titles not yet shown, attaches its view and marks it used so the next initialize reloads it.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.ad.AdUtil.AdListener2;
import com.LorreLio.potobase.utils.ad.AdUtil.AdSlot;
import com.LorreLio.potobase.utils.ad.AdUtil.AdStatus;
import com.LorreLio.potobase.utils.ad.AdUtil.AdType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

/**
 * 按照设置的优先级优先展示ad
 * 加载时按照优先级排序，并按顺序加载
 */
public abstract class NativeAdLoader {

    /**
     * Built from the runtime class name until setAdName replaces it with the "[AD] " form.
     */
    private String logTag = this.getClass().getName() + ":[ADTools native]";

    /**
     * Name passed to every AdUtil logging call made by this loader.
     */
    private String adName = "NativeAD";

    /**
     * Outer callback told when any slot loads or fails, and on Facebook clicks; it may be null,
     * and each callback checks for that.
     */
    private AdListener2 listener;

    /**
     * Title texts of ads already placed by showAd, used to prefer an ad not yet seen. Nothing in
     * this class removes entries, so the set grows for the loader's lifetime.
     */
    private HashSet<String> shownTitles = new HashSet<>();
    /**
     * After construction the slots are in descending priority order, so every loop over this list
     * visits higher priority first.
     */
    private ArrayList<AdUtil.AdSlot> nodes = new ArrayList<>();

    /**
     * populateNodes runs from the superclass constructor, so a subclass implementation runs before
     * that subclass's own field initializers and must not depend on its instance fields.
     */
    public NativeAdLoader() {
        populateNodes(nodes);
        // Sorts in descending order: priorities 3, 10, 5 become 10, 5, 3. Collections.sort is
        // stable, so equal priorities keep the order that populateNodes gave them.
        Collections.sort(nodes, new Comparator<AdSlot>() {
            @Override
            public int compare(AdSlot o1, AdSlot o2) {
                // higher priority first
                return o2.priority - o1.priority;
            }
        });
    }

    /**
     * Also resets logTag, so log lines written after this call carry the new name.
     */
    public void setAdName(String adName) {
        this.adName = adName;
        this.logTag = "[AD] " + adName;
    }

    /**
     * True if at least one slot is loaded and not yet shown; slots that showAd already used carry
     * AD_USED and do not count.
     */
    public boolean hasLoadedAd() {
        for (AdSlot slot : nodes) {
            if (slot.status == AdStatus.AD_LOADED) {
                return true;
            }
        }
        return false;
    }

    public synchronized void setListener(AdListener2 listener) {
        this.listener = listener;
    }
    public AdListener2 getListener() {
        return listener;
    }

    /**
     * Chooses a slot in two passes. The first takes the highest-priority loaded slot whose title
     * has not been shown, or that has no title view to compare. The second takes the
     * highest-priority loaded slot regardless of title. Example: with A (priority 10, title "X")
     * and B (priority 5, title "Y") both loaded and "X" already shown, B is chosen; if both titles
     * were shown, A is chosen.
     */
    public synchronized void showAd(final Context context, RelativeLayout root) {
        AdSlot target = null;
        //find a ad which not in set
        for (AdSlot slot : nodes) {
            if (slot.status == AdStatus.AD_LOADED) {
                if (slot.listener == null
                        || slot.listener.getTitleView() == null
                        || !shownTitles.contains(slot.listener.getTitleView().getText().toString())) {
                    target = slot;
                    break;
                } else {
                    if (PotoApplication.isDebug()) {
                        Log.d(logTag, "    show ad node title is in set:" + slot.toString());
                    }
                }
            }
        }
        // Fallback when every loaded ad's title was already shown: a title is repeated rather than
        // showing nothing.
        if (target == null) {
            for (AdSlot slot : nodes) {
                if (slot.status == AdStatus.AD_LOADED) {
                    target = slot;
                    break;
                }
            }
        }
        if (target == null) {
            for (AdSlot slot : nodes) {
                if (slot.status == AdStatus.AD_LOADED) {
                    target = slot;
                    break;
                }
            }
        }
        // No slot is loaded, so nothing is shown and the reload of new, failed and used slots
        // starts instead; the caller gets content only from a later showAd.
        if (target == null) {
            //reload all

            Log.e(logTag, "all ad isn't loaded");
            initialize(context);
        } else {
            // The slot is marked used before attaching, so even if attaching throws below, the
            // slot is not offered again and the next initialize reloads it.
            target.status = AdUtil.AdStatus.AD_USED;
            AdUtil.logAdShown(context, adName, target);
            Log.d(logTag, "show ad: " + target.toString());
            if (target.listener != null && target.listener.getTitleView() != null) {
                Log.d(logTag, "    show ad title: " + target.listener.getTitleView().getText().toString());
            }

            //show ad
            try {
                // Facebook slots display the holder's inflated root directly; AdMob slots display
                // the SDK wrapper view that bindAppInstallAd or bindContentAd put around that
                // root.
                if(target.type == AdType.AD_TYPE_FACEBOOK || target.type == AdType.AD_TYPE_PINGSTART) {
                    if (target.listener != null && target.listener.getRootView() != null) {
                        // A View can have only one parent, so the view is detached from any
                        // earlier container; otherwise addView would throw IllegalStateException
                        // when the same view is shown again.
                        if (target.listener.getRootView().getParent() != null) {
                            ((ViewGroup) target.listener.getRootView().getParent()).removeView(target.listener.getRootView());
                        }
                        root.addView(target.listener.getRootView());
                    }
                }else if(target.type == AdType.AD_TYPE_ADMOB) {
                    if (target.listener != null && target.listener.getAdView() != null) {
                        if (target.listener.getAdView().getParent() != null) {
                            ((ViewGroup)target.listener.getAdView().getParent()).removeView(target.listener.getAdView());
                        }
                        root.addView(target.listener.getAdView());
                    }
                }

                // The title is recorded only after attaching, and the first pass above uses it to
                // skip this ad on later calls.
                if(target.listener != null && target.listener.getTitleView() != null) {
                    shownTitles.add(target.listener.getTitleView().getText().toString());
                }
            } catch (Exception e){
                // Any failure while attaching is only printed, and the slot stays AD_USED.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only new, failed or already shown slots are reloaded. Slots in AD_LOADING or AD_LOADED are
     * left alone, so a pending request is not repeated and an unshown ad is kept.
     */
    public void initialize(Context context) {
        for (AdSlot slot : nodes) {
            if (slot.status == AdStatus.AD_LOAD_FAIL || slot.status == AdStatus.AD_USED || slot.status == AdStatus.AD_INIT)
                startLoad(context, slot);
        }
    }

    /**
     * Clears the old holder so a slot shows no stale views while its new request is pending; only
     * the Facebook and AdMob types issue a request here.
     */
    private void startLoad(Context context, AdSlot slot) {
        slot.startTime = System.currentTimeMillis();
        slot.status = AdUtil.AdStatus.AD_LOADING;
        slot.listener = null;
        Log.d(logTag, "start load: " + slot.toString());
        AdUtil.logAdLoading(context, adName, slot);
        if (slot.type == AdUtil.AdType.AD_TYPE_FACEBOOK) {
            loadFacebookAd(context, slot);
        } else if (slot.type == AdUtil.AdType.AD_TYPE_ADMOB) {
            loadAdmobAd(context, slot);
        }
    }


    //region 绑定ad
    private NativeAdViewHolder bindAppInstallAd(NativeAdViewHolder holder, Context context, NativeAppInstallAd ad) {
        // Inflates fresh views, wraps them in an AdMob NativeAppInstallAdView and registers each
        // asset view the layout provides with that wrapper. Asset views missing from the layout
        // are skipped.
        holder.inflate2(context);
        View root = holder.getRootView();

        // The wrapper fills its parent; showAd adds this wrapper, not the inner root, to the
        // caller's layout.
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(lp);
        adView.addView(root);
        holder.setAdView(adView);

        if (holder.getTitleView() != null) {
            adView.setHeadlineView(holder.getTitleView());
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        }
        if (holder.getIconView() != null) {
            adView.setIconView(holder.getIconView());
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        if (holder.getCoverView() != null) {
            adView.setImageView(holder.getCoverView());
            List<NativeAd.Image> images = ad.getImages();
            // Only the first image is used; because loadAdmobAd turns off URL-only image assets,
            // the images here come with drawables.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }
        if (holder.getCallToActionView() != null) {
            adView.setCallToActionView(holder.getCallToActionView());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (holder.getBodyView() != null) {
            adView.setBodyView(holder.getBodyView());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        if (holder.getRatingBar() != null) {
            adView.setStarRatingView(holder.getRatingBar());
            // An ad without a rating hides the bar, as the Facebook binding does.
            if (ad.getStarRating() != null) {
                ((SimpleRatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            } else {
                holder.getRatingBar().setVisibility(View.GONE);
            }
        }
        // The extra text carries social context only in the Facebook binding, so AdMob layouts
        // hide it.
        if (holder.getExtraView() != null) {
            holder.getExtraView().setVisibility(View.GONE);
        }

        // Called after all asset views are registered, so the ad is bound to the complete set of
        // views.
        adView.setNativeAd(ad);

        return holder;
    }

    /**
     * A Facebook ad needs no wrapper view: texts are set directly, images are downloaded into the
     * views, and the holder's root is registered. holder.adView stays null, which is why showAd
     * uses the root view for this type.
     */
    private NativeAdViewHolder bindFacebookAd(NativeAdViewHolder holder, Context context, Object adObject) {
        holder.inflate2(context);
        // adObject is the slot's ad field, which loadFacebookAd set to this Facebook NativeAd
        // before loading.
        com.facebook.ads.NativeAd ad = (com.facebook.ads.NativeAd) adObject;

        // Create native UI using the ad metadata.
        if (holder.getCallToActionView() != null) {
            holder.getCallToActionView().setText(ad.getAdCallToAction());
        }
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(ad.getAdTitle());
        }
        if (holder.getBodyView() != null) {
            holder.getBodyView().setText(ad.getAdBody());
        }
        if (holder.getExtraView() != null) {
            holder.getExtraView().setVisibility(View.VISIBLE);
        }
        if (holder.getRatingBar() != null) {
            // hide the rating bar
            holder.getRatingBar().setVisibility(View.GONE);
        }
        // The social context text fills the extra view made visible above.
        if (holder.getExtraView() != null) {
            holder.getExtraView().setText(ad.getAdSocialContext());
        }

        // Download and display the ad icon.
        com.facebook.ads.NativeAd.Image adIcon = ad.getAdIcon();
        if (holder.getIconView() != null) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, holder.getIconView());
        }

        // Download and display the cover image.
        com.facebook.ads.NativeAd.Image adCoverImage = ad.getAdCoverImage();
        if (holder.getCoverView() != null) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(adCoverImage, holder.getCoverView());
        }

        // Add adChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        // The AdChoices view is always created, but it is added only when the layout has a
        // container for it.
        if(holder.getChoicesContainer() != null) {
            holder.getChoicesContainer().addView(adChoicesView);
        }

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<View>();
        if (holder.getCallToActionView() != null) {
            clickableViews.add(holder.getCallToActionView());
        }
        // The whole root is registered with the ad, but only the call-to-action button is passed
        // as clickable; without a button the list is empty.
        ad.registerViewForInteraction(holder.getRootView(), clickableViews);

        return holder;
    }

    /**
     * Uses the same wrapping steps as bindAppInstallAd with a NativeContentAdView. A content ad
     * supplies a logo rather than an icon, and the rating bar is not touched here.
     */
    private NativeAdViewHolder bindContentAd(NativeAdViewHolder holder, Context context, NativeContentAd ad) {

        holder.inflate2(context);
        View root = holder.getRootView();

        NativeContentAdView adView = new NativeContentAdView(context);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(lp);
        adView.addView(root);
        holder.setAdView(adView);

        if (holder.getTitleView() != null) {
            adView.setHeadlineView(holder.getTitleView());
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        }
        if (holder.getIconView() != null) {
            adView.setLogoView(holder.getIconView());
            // Any exception while reading or setting the logo is printed, and binding goes on with
            // the remaining assets.
            try {
                ((ImageView) adView.getLogoView()).setImageDrawable(ad.getLogo().getDrawable());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (holder.getCoverView() != null) {
            adView.setImageView(holder.getCoverView());
            List<NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }
        if (holder.getCallToActionView() != null) {
            adView.setCallToActionView(holder.getCallToActionView());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (holder.getBodyView() != null) {
            adView.setBodyView(holder.getBodyView());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }
        if (holder.getExtraView() != null) {
            holder.getExtraView().setVisibility(View.GONE);
        }

        adView.setNativeAd(ad);

        return holder;
    }
    //endregion

    //region 加载ad

    private void loadAdmobAd(final Context context, final AdSlot slot) {
        // One loader accepts both the app-install and the content format, and whichever the server
        // returns triggers its own callback. Both callbacks follow the same order: record the end
        // time, mark the slot loaded, log, bind a new holder, store it on the slot, then notify
        // the outer listener.
        AdLoader adLoader = new AdLoader.Builder(context, slot.unitId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                Log.d(logTag, "[admob] appinstall ad loaded : " + slot.toString());
                slot.endTime = System.currentTimeMillis();
                slot.status = AdUtil.AdStatus.AD_LOADED;
                AdUtil.logAdLoaded(context, adName, slot);

                NativeAdViewHolder holder = new NativeAdViewHolder(slot);
                holder = bindAppInstallAd(holder, context, ad);
                // Stored as the slot's listener; showAd reads the title and the views to attach
                // from it.
                slot.listener = holder;

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                Log.d(logTag, "[admob] content ad loaded : " + slot.toString());
                slot.endTime = System.currentTimeMillis();
                slot.status = AdUtil.AdStatus.AD_LOADED;
                AdUtil.logAdLoaded(context, adName, slot);

                NativeAdViewHolder holder = new NativeAdViewHolder(slot);
                holder = bindContentAd(holder, context, ad);
                slot.listener = holder;

                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(logTag, "[admob] ad error code:" + i + ", node:" + slot.toString());
                // A failed slot is retried by the next initialize; no end time is recorded for a
                // failure.
                slot.status = AdStatus.AD_LOAD_FAIL;
                AdUtil.logAdLoadFailed(context, adName, slot);
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).build()).build();

        // The loader is kept on the slot, and loadAd starts the request, whose outcome arrives
        // through the callbacks above.
        slot.ad = adLoader;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates the Facebook ad and keeps it on the slot so onAdLoaded can bind it through node.ad.
     * The load asks for icon and image media to be cached.
     */
    private void loadFacebookAd(final Context context, final AdSlot node) {
        com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, node.unitId);
        node.ad = nativeAd;
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(logTag, "[facebook] ad error : code:" + adError.getErrorCode() + ", msg:" + adError.getErrorMessage() + ", node:" + node.toString());
                node.status = AdStatus.AD_LOAD_FAIL;
                AdUtil.logAdLoadFailed(context, adName, node);
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(logTag, "[facebook] ad loaded : " + node.toString());
                node.endTime = System.currentTimeMillis();
                node.status = AdStatus.AD_LOADED;
                AdUtil.logAdLoaded(context, adName, node);
                NativeAdViewHolder holder = new NativeAdViewHolder(node);
                holder = bindFacebookAd(holder, context, node.ad);
                node.listener = holder;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(logTag, "[facebook] ad click");
                // Clicks reach the outer listener only on this Facebook path; the AdMob listener
                // above overrides only the failure callback.
                AdUtil.logAdClicked(context, adName, node);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        nativeAd.loadAd(EnumSet.of(com.facebook.ads.NativeAd.MediaCacheFlag.ICON, com.facebook.ads.NativeAd.MediaCacheFlag.IMAGE));
    }
    //endregion

    @Override
    public String toString() {
        // Produces text such as "adname:NativeAD, nodelist: , desc<slot>, desc<slot>", using each
        // slot's own toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append("adname:");
        buffer.append(adName);
        buffer.append(", nodelist: ");
        for (AdSlot slot : nodes) {
            buffer.append(", desc");
            buffer.append(slot.toString());
        }
        return buffer.toString();
    }

    /**
     * Subclasses add the slots to show here; the order they use does not matter because the
     * constructor sorts the list by priority.
     */
    protected abstract void populateNodes(List<AdSlot> list);
}
