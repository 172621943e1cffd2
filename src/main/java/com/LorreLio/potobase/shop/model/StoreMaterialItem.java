/*
 * Each item wraps one ResourceItem and derives from it everything the detail screen shows: status,
 * button title, icon and previews. Status is computed on every call from the stored path,
 * DownloadManager's progress for this id and the failed flag, so there is no separate status to
 * keep in step. CHANGES is static and shared by every item; an item emits a null Event when it is
 * built, when a download starts and when it ends, and the screen redraws by reading these getters
 * again.
 */
package com.LorreLio.potobase.shop.model;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidException;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.postcard2.model.ImageItem;
import com.LorreLio.potobase.utils.Analytics;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.LorreLio.potobase.utils.source_thirdparty.ThirdPartyAppUtils;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * What the detail screen shows of one stored resource, and its download. The status is 0 ready,
 * 1 last download failed, 2 downloading, 3 downloaded; the action is the resource's unlock type.
 */
public class StoreMaterialItem {
    public static final int STATUS_READY = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;

    /**
     * A change of an item; value null means the screen should redraw.
     */
    public static class Event {
        public final Object value;

        public Event(Object value) {
            this.value = value;
        }
    }

    /**
     * Shared by all instances and subclasses; a subscriber added later misses earlier events.
     */
    private static final PublishSubject<Event> CHANGES = PublishSubject.create();

    protected ResourceItem resource;
    /**
     * Set only by download: cleared when a download starts and set to true when it ends with an
     * error.
     */
    private boolean failed;

    public StoreMaterialItem(int id) {
        Realm realm = Realm.getDefaultInstance();
        // A missing row gives a fresh, unsaved ResourceItem with only its id set, so the getters
        // return that object's defaults.
        resource = realm.where(ResourceItem.class).equalTo("id", id).findFirst();
        realm.close();
        if (resource == null) {
            resource = new ResourceItem();
            resource.realmSet$id(id);
        }
        // Tells the screen once it holds this item, as a load from the store would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CHANGES.onNext(new Event(null));
            }
        });
    }

    protected StoreMaterialItem(ResourceItem resource) {
        this.resource = resource;
    }

    public static Observable<Event> observeChanges() {
        return CHANGES;
    }

    public void release() {
    }

    public int getId() {
        return resource.realmGet$id();
    }

    public boolean isHeaderHidden() {
        return false;
    }

    public String getTitle() {
        return resource.realmGet$displayName();
    }

    public int getBackgroundColor() {
        String color = resource.realmGet$previewBackgroundColor();
        // An empty or null colour falls back to white; any other value must be a string
        // Color.parseColor accepts, such as "#FF8800", or the call throws.
        return StringUtil.isEmpty(color) ? Color.WHITE : Color.parseColor(color);
    }

    public String getDescription() {
        return resource.realmGet$detailDescription();
    }

    public boolean isNew() {
        return resource.realmGet$isNew() == 1;
    }

    public List<String> getPreviewImages() {
        List<String> paths = new ArrayList<>();
        // A null image list gives an empty list, and each image's URL is mapped to its path in the
        // cache.
        if (resource.realmGet$detailmages() != null) {
            for (Object image : resource.realmGet$detailmages()) {
                paths.add(CacheDirManager.getCachePath(((ImageItem) image).realmGet$url()));
            }
        }
        return paths;
    }

    public int getColumnCount() {
        return 1;
    }

    public String getStyle() {
        return resource.realmGet$type();
    }

    public int getStatus() {
        // The checks run in order: a stored path wins even over a running download or a failure,
        // then a running download, then the failed flag.
        if (!StringUtil.isEmpty(resource.realmGet$absolutePath())) {
            return STATUS_DOWNLOADED;
        }
        if (DownloadManager.getInstance().getProgress(getId()) != null) {
            return STATUS_DOWNLOADING;
        }
        return failed ? STATUS_FAILED : STATUS_READY;
    }

    public int getAction() {
        return resource.realmGet$unlockType();
    }

    public boolean isButtonEnabled() {
        // Only a running download disables the button; a downloaded item stays enabled.
        return getStatus() != STATUS_DOWNLOADING;
    }

    public String getButtonTitle() {
        switch (getStatus()) {
            case STATUS_DOWNLOADED:
                return PotoStore.getString(R.string.store_downloaded);
            case STATUS_DOWNLOADING:
                return PotoStore.getString(R.string.store_downloading);
            case STATUS_FAILED:
                return PotoStore.getString(R.string.store_retry);
        }
        // Status titles take precedence; after them, an unbought in-app item reads buy, a market
        // item reads open or install depending on whether its app is present, and any other item
        // reads download.
        if (isInAppPurchase() && !isPurchased()) {
            return PotoStore.getString(R.string.store_buy);
        }
        if (getAction() == ResourceItem.UNLOCKTYPE_MARKET) {
            return PotoStore.getString(ThirdPartyAppUtils.isInstalled(getAppPackage()) ? R.string.store_open : R.string.store_install);
        }
        return PotoStore.getString(R.string.store_download);
    }

    public int getButtonIcon() {
        if (getStatus() == STATUS_DOWNLOADED) {
            return R.drawable.store_download_done;
        }
        // When not downloaded, UNLOCKTYPE_NOAD shows the download icon and every other unlock type
        // shows the lock.
        return getAction() == ResourceItem.UNLOCKTYPE_NOAD ? R.drawable.store_download : R.drawable.store_locked;
    }

    public boolean isInAppPurchase() {
        // An item counts as in-app only when it has a non-empty sku.
        return !StringUtil.isEmpty(getSku());
    }

    public boolean isPurchased() {
        return SubscriptionFlags.isPurchased(getSku());
    }

    public String getSku() {
        return resource.realmGet$IAPItemId();
    }

    public String getAppPackage() {
        return resource.realmGet$bundleId();
    }

    public boolean shouldShowFeedback() {
        return Analytics.shouldShowFeedback();
    }

    public Observable<Boolean> confirmDownload() {
        // Confirms at once; a subclass can override this to ask first.
        return Observable.just(true);
    }

    /**
     * Downloads the resource; when it is unpacked its path is stored and the download counted. The
     * screen is told when the download starts and when it ends.
     */
    public void download(final DownloadManager.DownloadListener listener) {
        // Cleared so that a new attempt no longer reads as failed.
        failed = false;
        DownloadManager.getInstance().download(getId(), "resource", resource.realmGet$ver(), resource.realmGet$binaryData(),
                resource.realmGet$displayName(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String id, long downloaded, long total) {
                        listener.onProgress(id, downloaded, total);
                    }

                    @Override
                    public void onComplete(String id, AndroidException e, String path) {
                        // Set before the listener and the event run, so both see the retry state
                        // after an error.
                        failed = e != null;
                        if (e == null) {
                            // The path is set inside a write transaction on the default Realm, and
                            // getStatus reads it to report the item as downloaded.
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            resource.realmSet$absolutePath(path);
                            realm.commitTransaction();
                            realm.close();
                            // Only successful downloads count toward the feedback threshold.
                            Analytics.countDownload();
                        }
                        listener.onComplete(id, e, path);
                        CHANGES.onNext(new Event(null));
                    }
                });
        // Emitted right after the download starts, so the screen redraws while it runs.
        CHANGES.onNext(new Event(null));
    }
}
