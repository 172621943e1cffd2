/*
 * Robolectric tests of the shop: StoreMainActivity's banner and sections, the detail screen's
 * button for downloading, buying or installing, the feedback panel, and DownloadManager on its
 * own. Every test starts ServerStandIn, deletes the stored ResourceItem rows and opens the store,
 * then waits until its list has three entries laid out. The helpers find a section's row, read a
 * card's download icon, tap a card with touch events, open a detail by id, and press its button
 * until download 101 ends.
 */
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
import com.LorreLio.potobase.home.view.activity.HomeActivity;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the ListView lay out every section at once, so getChildAt can reach each
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class StoreTest {
    /**
     * The controller is kept so a test can drive the store's lifecycle again, as store.start()
     * does.
     */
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
        // section + 1 skips the banner header at child 0.
        return list.getChildAt(section + 1).findViewById(R.id.recycle_view);
    }

    private static int icon(RecyclerView row, int position) {
        ImageView icon = row.getChildAt(position).findViewById(R.id.icon_download);
        // Gives 0 when the icon is hidden, otherwise the drawable resource it was created from.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    /** Taps the card at that position of a row and gives the id of the detail it opens. */
    private static int tap(RecyclerView row, int position) {
        View card = row.getChildAt(position);
        // Down and up at the card's centre, 50 ms apart, form a tap that goes through the
        // RecyclerView's own touch handling rather than performClick.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The detail that was opened is known only by the extra_id of the intent the tap started.
        return shadowOf((android.app.Activity) row.getContext()).getNextStartedActivity().getIntExtra("extra_id", 0);
    }

    private StoreMaterialDetailActivity detail(int id) {
        Intent intent = new Intent().putExtra("extra_id", id);
        return Robolectric.buildActivity(StoreMaterialDetailActivity.class, intent).setup().get();
    }

    private static ShopButton button(StoreMaterialDetailActivity detail) {
        return detail.findViewById(R.id.bottom_right_button);
    }

    private static void click(StoreMaterialDetailActivity detail) throws InterruptedException {
        // The clock moves on by a second before the button is pressed, as every test here does.
        SystemClock.sleep(1000);
        button(detail).performClick();
        // Only resource 101's download is awaited: the press counts as done once DownloadManager
        // no longer tracks progress for 101.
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
        // Only the first sticker is marked new.
        assertEquals(View.INVISIBLE, stickers.getChildAt(1).findViewById(R.id.icon_new).getVisibility());
        assertEquals(R.drawable.store_download, icon(stickers, 0));
        // The first card of the second section shows the locked icon instead of the download icon.
        assertEquals(R.drawable.store_locked, icon(row(1), 0));

        ViewGroup root = store.get().findViewById(R.id.ad_rootlayout);
        // The corner is the last child of ad_rootlayout.
        root.getChildAt(root.getChildCount() - 1).performClick();
        Intent ad = shadowOf(store.get()).getNextStartedActivity();
        assertEquals(CthpapaActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(13, ad.getIntExtra("type", -1));
    }

    @Test
    public void tappingAResourceOpensItsDetailWhichDownloadsItWithProgress() throws Exception {
        assertEquals(101, tap(row(0), 0));

        StoreMaterialDetailActivity detail = detail(101);
        assertEquals("Spring stickers", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Twelve spring stickers for your photos.", ((TextView) detail.findViewById(R.id.desc)).getText().toString());
        RecyclerView preview = detail.findViewById(R.id.recycle_view);
        assertEquals(1, preview.getAdapter().getItemCount());
        ImageView image = (ImageView) preview.getChildAt(0);
        ServerStandIn.waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable().getIntrinsicHeight() > 0);

        List<Float> progress = new ArrayList<>();
        // Records downloaded/total for each progress event, so the last value must reach 1.
        DownloadManager.getProgressObservable().subscribe(p -> progress.add((float) p.downloaded / p.total));
        click(detail);
        assertEquals(1f, progress.get(progress.size() - 1), 0.001f);
        assertEquals(detail.getString(R.string.store_downloaded), button(detail).getText().toString());
        // The download is unpacked into resource/101_1 under the cache directory.
        File folder = new File(detail.getCacheDir(), "resource/101_1");
        assertTrue(new File(folder, "info.txt").exists());

        // Starting the store again refreshes the row, and the icon turns to store_download_done.
        store.start();
        ServerStandIn.settle();
        assertEquals(R.drawable.store_download_done, icon(row(0), 0));
    }

    @Test
    public void aResourceOpenedFromTheHomeRowDownloadsWithoutTheStoreOpened() throws Exception {
        // Rows stored while setUp opened the store are deleted again, so the home activity starts
        // without them.
        Realm.getDefaultInstance().delete(ResourceItem.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView row = home.findViewById(R.id.bottom_view).findViewById(R.id.recycle_view);
        ServerStandIn.waitFor(() -> row.getChildCount() > 0);
        StoreMaterialDetailActivity detail = detail(tap(row, 0));
        assertEquals("Spring stickers", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        click(detail);
        assertTrue(new File(detail.getCacheDir(), "resource/101_1/info.txt").exists());
    }

    @Test
    public void reopeningTheDetailDuringItsDownloadJoinsThatDownload() throws Exception {
        // A large file keeps the download running while the detail is opened again.
        byte[] large = new byte[8 << 20];
        // A fixed seed gives the same 8 MiB each run.
        new Random(1).nextBytes(large);
        Path largeFile = ServerStandIn.DATA.resolve("files/resource/101/large.bin");
        Files.write(largeFile, large);
        // Baseline count of archive transfers, so the check below needs exactly one new one.
        int transfers = ServerStandIn.logged("/files/resource/101.zip");
        StoreMaterialDetailActivity first = detail(101);
        // The second detail is only created here; its start and resume come after the first press,
        // while the download is running.
        ActivityController<StoreMaterialDetailActivity> second = Robolectric.buildActivity(StoreMaterialDetailActivity.class,
                new Intent().putExtra("extra_id", 101)).create();
        SystemClock.sleep(1000);
        button(first).performClick();
        assertEquals(first.getString(R.string.store_downloading), button(first).getText().toString());
        assertFalse(button(first).isEnabled());
        second.start().postCreate(null).resume().visible();
        ServerStandIn.waitFor(() -> DownloadManager.getInstance().getProgress(101) == null);
        Files.delete(largeFile);
        ServerStandIn.settle();
        // A single new transfer shows that the second detail joined the running download instead
        // of starting its own.
        assertEquals(transfers + 1, ServerStandIn.logged("/files/resource/101.zip"));
        assertTrue(new File(first.getCacheDir(), "resource/101_1/info.txt").exists());
        assertEquals(first.getString(R.string.store_downloaded), button(second.get()).getText().toString());
    }

    @Test
    public void feedbackPanelShowsAfterTheConfiguredDownloadsUntilHandled() throws Exception {
        // Feedback is due after one download.
        Analytics.setShowRateAfterDownload(1);
        assertFalse(Analytics.shouldShowFeedback());
        click(detail(101));
        assertTrue(Analytics.shouldShowFeedback());

        StoreMaterialDetailActivity videoUnlocked = detail(102);
        SystemClock.sleep(1000);
        button(videoUnlocked).performClick();
        ServerStandIn.settle();
        // A translationY of 0 shows the bottom panel has slid fully into view.
        assertEquals(0f, videoUnlocked.findViewById(R.id.bottombtnlayout).getTranslationY(), 0.1f);
        // Pressing this detail's button started no download for 102.
        assertNull(DownloadManager.getInstance().getProgress(102));

        // Handling the panel clears the pending feedback.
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
        // Pressing buy does not mark the pack as purchased, and the button still offers to buy.
        assertFalse(SubscriptionFlags.isPurchased("pack_gold_labels"));
        assertEquals(inApp.getString(R.string.store_buy), button(inApp).getText().toString());

        StoreMaterialDetailActivity app = detail(103);
        assertEquals(app.getString(R.string.store_install), button(app).getText().toString());
        SystemClock.sleep(1000);
        button(app).performClick();
        // An app item opens its page in the market.
        assertEquals(Uri.parse("market://details?id=com.example.framemaker"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void statusFollowsDownloadStateAndAFailedDownloadLeavesNoFolder() throws Exception {
        StoreMaterialItem item = new StoreMaterialItem(105);
        assertEquals(ResourceItem.UNLOCKTYPE_NOAD, item.getAction());
        assertEquals(StoreMaterialItem.STATUS_READY, item.getStatus());

        AndroidException[] error = new AndroidException[1];
        // Downloads a resource the server does not have; the listener checks that a failure gives
        // no path.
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
        // Progress is tracked as soon as download returns, before any transfer.
        assertTrue(DownloadManager.getInstance().getProgress(777) != null);
        ServerStandIn.waitFor(() -> error[0] != null);
        // A failed download is no longer tracked and leaves no resource/777_1 folder.
        assertNull(DownloadManager.getInstance().getProgress(777));
        assertFalse(new File(store.get().getCacheDir(), "resource/777_1").exists());
        assertTrue(task.length() > 0);
    }
}
