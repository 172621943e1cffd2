package com.LorreLio.potobase.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreLio.cthulhu.CthpapaActivity;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.model.StoreMaterialItem;
import com.LorreLio.potobase.shop.model.SubscriptionFlags;
import com.LorreLio.potobase.shop.view.ShopButton;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.Analytics;
import com.LorreLio.potobase.utils.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StoreTest {
    private ActivityController<StoreMainActivity> store;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        Realm.getDefaultInstance().delete(ResourceItem.class);
        store = Robolectric.buildActivity(StoreMainActivity.class).setup();
        ListView list = store.get().findViewById(R.id.list_content_view);
        ServerStandIn.waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
    }

    private RecyclerView row(int section) {
        ListView list = store.get().findViewById(R.id.list_content_view);
        return list.getChildAt(section + 1).findViewById(R.id.recycle_view);
    }

    private static int icon(RecyclerView row, int position) {
        ImageView icon = row.getChildAt(position).findViewById(R.id.icon_download);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private StoreMaterialDetailActivity detail(int id) {
        Intent intent = new Intent().putExtra("extra_id", id);
        return Robolectric.buildActivity(StoreMaterialDetailActivity.class, intent).setup().get();
    }

    private static ShopButton button(StoreMaterialDetailActivity detail) {
        return detail.findViewById(R.id.bottom_right_button);
    }

    private static void click(StoreMaterialDetailActivity detail) throws InterruptedException {
        SystemClock.sleep(1000);
        button(detail).performClick();
        ServerStandIn.waitFor(() -> DownloadManager.getInstance().getProgress(101) == null);
    }

    @Test
    public void storeShowsBannerAndSectionsAndTheCornerOpensTheStoreAd() {
        ListView list = store.get().findViewById(R.id.list_content_view);
        assertEquals(1, list.getHeaderViewsCount());
        RecyclerView stickers = row(0);
        assertEquals("Stickers", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Spring stickers", ((TextView) stickers.getChildAt(0).findViewById(R.id.left_label)).getText().toString());
        assertEquals(View.VISIBLE, stickers.getChildAt(0).findViewById(R.id.icon_new).getVisibility());
        assertEquals(View.INVISIBLE, stickers.getChildAt(1).findViewById(R.id.icon_new).getVisibility());
        assertEquals(R.drawable.store_download, icon(stickers, 0));
        assertEquals(R.drawable.store_locked, icon(row(1), 0));

        ViewGroup root = store.get().findViewById(R.id.ad_rootlayout);
        root.getChildAt(root.getChildCount() - 1).performClick();
        Intent ad = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(CthpapaActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(13, ad.getIntExtra("type", -1));
    }

    @Test
    public void tappingAResourceOpensItsDetailWhichDownloadsItWithProgress() throws Exception {
        RecyclerView stickers = row(0);
        View card = stickers.getChildAt(0);
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(101, shadowOf(store.get()).getNextStartedActivity().getIntExtra("extra_id", 0));

        StoreMaterialDetailActivity detail = detail(101);
        assertEquals("Spring stickers", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Twelve spring stickers for your photos.", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        RecyclerView preview = detail.findViewById(R.id.recycle_view);
        assertEquals(1, preview.getAdapter().getItemCount());

        List<Float> progress = new ArrayList<>();
        DownloadManager.getProgressObservable().subscribe(p -> progress.add((float) p.downloaded / p.total));
        click(detail);
        assertEquals(1f, progress.get(progress.size() - 1), 0.001f);
        assertEquals(detail.getString(R.string.store_downloaded), button(detail).getText().toString());
        File folder = new File(detail.getCacheDir(), "resource/101_1");
        assertTrue(new File(folder, "info.txt").exists());

        store.start();
        ServerStandIn.settle();
        assertEquals(R.drawable.store_download_done, icon(row(0), 0));
    }

    @Test
    public void feedbackPanelShowsAfterTheConfiguredDownloadsUntilHandled() throws Exception {
        Analytics.setShowRateAfterDownload(1);
        assertFalse(Analytics.shouldShowFeedback());
        click(detail(101));
        assertTrue(Analytics.shouldShowFeedback());

        StoreMaterialDetailActivity videoUnlocked = detail(102);
        SystemClock.sleep(1000);
        button(videoUnlocked).performClick();
        ServerStandIn.settle();
        assertEquals(0f, videoUnlocked.findViewById(R.id.bottombtnlayout).getTranslationY(), 0.1f);
        assertNull(DownloadManager.getInstance().getProgress(102));

        videoUnlocked.findViewById(R.id.dontknowyet_btn).performClick();
        assertFalse(Analytics.shouldShowFeedback());
    }

    @Test
    public void inAppItemsStayUnpaidAndAppItemsOpenTheirStorePage() throws Exception {
        StoreMaterialDetailActivity inApp = detail(104);
        assertEquals(inApp.getString(R.string.store_buy), button(inApp).getText().toString());
        SystemClock.sleep(1000);
        button(inApp).performClick();
        ServerStandIn.settle();
        assertFalse(SubscriptionFlags.isPurchased("pack_gold_labels"));
        assertEquals(inApp.getString(R.string.store_buy), button(inApp).getText().toString());

        StoreMaterialDetailActivity app = detail(103);
        assertEquals(app.getString(R.string.store_install), button(app).getText().toString());
        SystemClock.sleep(1000);
        button(app).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.framemaker"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void statusFollowsDownloadStateAndAFailedDownloadLeavesNoFolder() throws Exception {
        StoreMaterialItem item = new StoreMaterialItem(105);
        assertEquals(ResourceItem.UNLOCKTYPE_NOAD, item.getAction());
        assertEquals(StoreMaterialItem.STATUS_READY, item.getStatus());

        AndroidException[] error = new AndroidException[1];
        String task = DownloadManager.getInstance().download(777, "resource", 1, "http://localhost:8765/files/resource/777.zip", null,
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String id, long downloaded, long total) {
                    }

                    @Override
                    public void onComplete(String id, AndroidException e, String path) {
                        error[0] = e;
                        assertNull(path);
                    }
                });
        assertTrue(DownloadManager.getInstance().getProgress(777) != null);
        ServerStandIn.waitFor(() -> error[0] != null);
        assertNull(DownloadManager.getInstance().getProgress(777));
        assertFalse(new File(store.get().getCacheDir(), "resource/777_1").exists());
        assertTrue(task.length() > 0);
    }
}
