/*
 * Keeps one lazily created native ad loader per app screen, plus the Google Mobile Ads start-up
 * call and helpers that report ad events. Each loader gets one AD_TYPE_FACEBOOK slot of priority
 * 20 and a layout for its screen. AdSlot holds one placement's name, unit id, loaded ad object,
 * AdStatus and load start and end times. The log helpers read the slot's name and those times to
 * build analytics events. The loaders live in static fields, so every caller of a getter shares
 * the same instance and its state for the life of the process.
 */
package com.LorreLio.potobase.utils.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.Log;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.EventTracker;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * 广告管理
  */
public class AdUtil {

    private static NativeAdLoader lockScreenAd;
    private static NativeAdLoader chargeScreenAd;
    private static NativeAdLoader fullScreenAd;
    private static NativeAdLoader gifboxHomeAd;
    private static NativeAdLoader gifboxEditorAd;
    private static NativeAdLoader gifboxPosterAd;
    private static NativeAdLoader gifboxStoreAd;
    private static NativeAdLoader downloadAd;
    private static NativeAdLoader saveAd;
    private static boolean adsInitialized = false;

    public enum AdType{
        AD_TYPE_ADMOB,
        AD_TYPE_FACEBOOK,
        AD_TYPE_PINGSTART,
        AD_TYPE_ADCOLONY_BY_ADMOB,
        AD_TYPE_ADCOLONY_ORIGIN;
    }

    /**
     * Mutable record for one ad placement. The constructor leaves ad and listener null and status
     * at AD_INIT, and leaves startTime and endTime at 0. So the durations the log helpers compute
     * only mean something once both times have been written.
     */
    public static class AdSlot {

        public String name = "";
        public String unitId;
        public AdType type;
        public Object ad;
        public int priority;
        public AdStatus status;
        public NativeAdViewHolder listener;
        public long startTime;
        public long endTime;
        @LayoutRes public int layoutRes;

        public AdSlot(String name, String unitId, AdType type, @LayoutRes int layoutRes, int priority) {
            this.name = name;
            this.unitId = unitId;
            this.type = type;
            this.ad = null;
            this.priority = priority;
            this.status = AdStatus.AD_INIT;
            this.listener = null;
            this.layoutRes = layoutRes;
        }

        @Override
        public String toString() {
            // Debug builds add unit id, priority and status to the text; other builds print only
            // the type, e.g. "mAdType:AD_TYPE_FACEBOOK".
            return PotoApplication.isDebug()
                    ? "mAdType:"+ type + ", id:" + unitId + ", priority: " + priority + ", status: " + status
                    : "mAdType:"+ type;
        }
    }

    /**
     * Status of a slot; every new AdSlot starts at AD_INIT.
     */
    public enum AdStatus{
        AD_INIT,
        AD_LOADING_1ST,
        AD_LOADING_2ND,
        AD_LOADING_3RD,
        AD_LOADING_4TH,
        AD_LOADING,
        AD_LOADED,
        AD_LOAD_FAIL,
        AD_USED
    }

    public interface AdListener2{
        void onAdLoaded();
        void onAdFailed();
        void onAdClicked();
    }

    /**
     * Builds the full-screen loader on the first call and names it "fullScreen"; later calls
     * return that same object without building it again.
     */
    public static NativeAdLoader getFullScreenAd(){
        if (fullScreenAd == null) {
            // Anonymous subclass whose populateNodes override appends the loader's slots, here a
            // single slot with the full-screen layout.
            fullScreenAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_fullscreen", "", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_fullscreen, 20));
                }
            };
            fullScreenAd.setAdName("fullScreen");
        }
        return fullScreenAd;
    }

    public static NativeAdLoader getDownloadAd(){
        if (downloadAd == null) {
            downloadAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    // The download and save loaders share R.layout.ad_native_progress; they differ
                    // only in slot name, unit id and loader name.
                    slots.add(new AdSlot("ff_native_ad_1_down", "FB_PLACEMENT_ID_DOWNLOAD", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_progress, 20));
                }
            };
            downloadAd.setAdName("download");
        }
        return downloadAd;
    }

    public static NativeAdLoader getSaveAd(){
        if (saveAd == null) {
            saveAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_save", "FB_PLACEMENT_ID_SAVE", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_progress, 20));
                }
            };
            saveAd.setAdName("save");
        }
        return saveAd;
    }

    public static NativeAdLoader getGifboxHomeAd(){
        if (gifboxHomeAd == null) {
            gifboxHomeAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    // The home, editor, poster and store loaders all use R.layout.ad_native_home
                    // at priority 20, so the name passed to setAdName is what tells them apart.
                    slots.add(new AdSlot("ff_native_ad_1_home", "FB_PLACEMENT_ID_HOME", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_home, 20));
                }
            };
            gifboxHomeAd.setAdName("gifbox_home");
        }
        return gifboxHomeAd;
    }

    public static NativeAdLoader getGifboxEditorAd(){
        if (gifboxEditorAd == null) {
            gifboxEditorAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_editor", "FB_PLACEMENT_ID_EDITOR", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_home, 20));

                }
            };
            gifboxEditorAd.setAdName("gifbox_editor");
        }
        return gifboxEditorAd;
    }

    public static NativeAdLoader getGifboxPosterAd(){
        if (gifboxPosterAd == null) {
            gifboxPosterAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_poster", "FB_PLACEMENT_ID_POSTER", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_home, 20));
                }
            };
            gifboxPosterAd.setAdName("gifbox_poster");
        }
        return gifboxPosterAd;
    }

    public static NativeAdLoader getGifboxStoreAd(){
        if (gifboxStoreAd == null) {
            gifboxStoreAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_store", "FB_PLACEMENT_ID_STORE", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_home, 20));
                }
            };
            gifboxStoreAd.setAdName("gifbox_store");
        }
        return gifboxStoreAd;
    }


    public static NativeAdLoader getLockScreenAd(){
        if (lockScreenAd == null) {
            lockScreenAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    // The lock-screen and charge-screen loaders share R.layout.ad_native_screen.
                    slots.add(new AdSlot("ff_native_ad_1_lockscreen", "", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_screen, 20));
                }
            };
            lockScreenAd.setAdName("lockScreen");
        }
        return lockScreenAd;
    }

    public static NativeAdLoader getChargeScreenAd(){
        if (chargeScreenAd == null) {
            chargeScreenAd = new NativeAdLoader() {
                @Override
                protected void populateNodes(List<AdSlot> slots) {
                    slots.add(new AdSlot("ff_native_ad_1_chargescreen", "FB_PLACEMENT_ID_CHARGESCREEN", AdType.AD_TYPE_FACEBOOK, R.layout.ad_native_screen, 20));
                }
            };
            chargeScreenAd.setAdName("chargeScreen");
        }
        return chargeScreenAd;
    }


    /**
     * Starts the Google Mobile Ads SDK for the given context with the app id string, then writes
     * that id to the log at Log.wtf level under the "adid" tag.
     */
    public static void initialize(Context context) {
        MobileAds.initialize(context, "ADMOB_APP_ID");
        Log.wtf("adid", "ADMOB_APP_ID");
    }

    /**
     * Reports an event named after the tag plus "_show", with the slot name under "adName". E.g.
     * tag "home" gives the event "home_show".
     */
    public static void logAdShown(Context context, String tag, AdSlot ad){
        Bundle bundle = new Bundle();
        bundle.putString("adName", ad.name);
        EventTracker.getInstance(context).logEvent(tag + "_show", bundle);
    }

    /**
     * Unlike the loaded, failed and click events, no duration is passed here, only the slot name.
     */
    public static void logAdLoading(Context context, String tag, AdSlot ad){
        Bundle bundle = new Bundle();
        bundle.putString("adName", ad.name);
        EventTracker.getInstance(context).logEvent(tag + "_loading", bundle);
    }

    /**
     * Passes endTime minus startTime as the duration. E.g. startTime 1000 and endTime 1450 give
     * 450; if neither time was set, the value is 0.
     */
    public static void logAdLoadFailed(Context context, String tag, AdSlot ad){
        Bundle bundle = new Bundle();
        bundle.putString("adName", ad.name);
        EventTracker.getInstance(context).logEvent(tag + "_loadfailed", bundle, ad.endTime - ad.startTime);
    }

    /**
     * Same bundle and duration as the failed event, under the "_loaded" suffix.
     */
    public static void logAdLoaded(Context context, String tag, AdSlot ad){
        Bundle bundle = new Bundle();
        bundle.putString("adName", ad.name);
        EventTracker.getInstance(context).logEvent(tag + "_loaded", bundle, ad.endTime - ad.startTime);
    }

    /**
     * The click event also carries endTime minus startTime, which is the slot's load span, not the
     * time until the click.
     */
    public static void logAdClicked(Context context, String tag, AdSlot ad){
        Bundle bundle = new Bundle();
        bundle.putString("adName", ad.name);
        EventTracker.getInstance(context).logEvent(tag + "_click", bundle, ad.endTime - ad.startTime);
    }
}
