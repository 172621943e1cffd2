/*
 * Drives HomeActivity with Robolectric while ServerStandIn serves its home data. It covers the
 * bottom resource row and its download state, the network tip and reloads after a failed load, the
 * gift box ad, the charge prompt, pressing back twice to exit and the category buttons. Each test
 * first clears stored ResourceItem rows so that no resource counts as downloaded. open() waits
 * until the bottom row has children before a test goes on. next() reads started activities one at
 * a time, so an intent that isn't read stays queued for the next call.
 */
package com.LorreLio.potobase.home.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.cthulhu.CthpapaActivity;
import com.LorreLio.cthulhu.chargescreen.ChargeMonitorDialog;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.ServerStandIn;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.download.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        // Clearing stored ResourceItems stops downloads from earlier tests from changing the row.
        Realm.getDefaultInstance().delete(ResourceItem.class);
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Home data loads asynchronously; the row gaining children shows it has arrived.
        ServerStandIn.waitFor(() -> row().getChildCount() > 0);
    }

    private RecyclerView row() {
        return home.findViewById(R.id.bottom_view).findViewById(R.id.recycle_view);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsNewResourcesAndAFinishedDownloadUpdatesTheRow() throws Exception {
        open();
        assertEquals(4, row().getAdapter().getItemCount());
        // Downloads resource 101 from the local server; its progress entry is removed when the
        // download ends, after which the first row's icon must be store_download_done.
        DownloadManager.getInstance().download(101, "resource", 1, "http://localhost:8765/files/resource/101.zip", null, null);
        ServerStandIn.waitFor(() -> DownloadManager.getInstance().getProgress(101) == null);
        ImageView icon = row().getChildAt(0).findViewById(R.id.icon_download);
        assertEquals(R.drawable.store_download_done, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedLoadShowsTheTipForFourSecondsAndTappingItOrPullingReloads() throws Exception {
        Path serverHome = ServerStandIn.DATA.resolve("home.json");
        byte[] good = Files.readAllBytes(serverHome);
        // Broken JSON makes the first load fail; the finally block restores the good file so other
        // tests are unaffected.
        Files.write(serverHome, "{broken".getBytes(StandardCharsets.UTF_8));
        try {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            home = controller.get();
            View tip = home.findViewById(R.id.networkview);
            ServerStandIn.waitFor(() -> tip.getVisibility() == View.VISIBLE);
            // One second after it appears the tip sits at y 0; four seconds later it has slid up
            // by its own height, to -height.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(0f, tip.getY(), 0.1f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            assertEquals(-tip.getHeight(), tip.getY(), 0.1f);

            Files.write(serverHome, good);
            SwipeRefreshLayout refresh = home.findViewById(R.id.refreshlayout);
            // Tapping the tip reloads at once and shows the refresh spinner until the restored
            // data gives 4 items.
            tip.performClick();
            assertTrue(refresh.isRefreshing());
            ServerStandIn.waitFor(() -> !refresh.isRefreshing());
            assertEquals(4, row().getAdapter().getItemCount());

            // The pull listener is read from SwipeRefreshLayout's private mListener field, so a
            // pull is simulated by turning the spinner on and calling the listener directly.
            SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
            refresh.setRefreshing(true);
            pull.onRefresh();
            ServerStandIn.waitFor(() -> !refresh.isRefreshing());
            assertFalse(refresh.isRefreshing());
        } finally {
            Files.write(serverHome, good);
        }
    }

    @Test
    public void giftboxShowsWhenTheHomeAdIsLoadedAndOpensItsPage() throws Exception {
        // The home gift box ad is initialized and the looper drained before open, so the ad is
        // already loaded when the activity checks for it.
        AdUtil.getGifboxHomeAd().initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        open();
        View giftbox = home.findViewById(R.id.img_store);
        assertEquals(View.VISIBLE, giftbox.getVisibility());
        giftbox.performClick();
        assertEquals(CthpapaActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void chargePromptOpensOnceForSettingsOneAndThree() throws Exception {
        // Setting 2 must start no prompt while 1 and 3 start ChargeMonitorDialog, and other
        // started intents are skipped while searching; a pause and resume afterwards must start
        // nothing, so each new activity prompts only once.
        for (int setting : new int[]{2, 1, 3}) {
            PotoStore.getPreferences("setting").edit().putInt("battery_screen_checker", setting).commit();
            open();
            Intent prompt = next();
            while (prompt != null && !ChargeMonitorDialog.class.getName().equals(prompt.getComponent().getClassName())) {
                prompt = next();
            }
            assertEquals("setting " + setting, setting != 2, prompt != null);
            controller.pause().resume();
            assertNull(next());
        }
    }

    @Test
    public void backTwiceWithinThirtySecondsExits() throws Exception {
        open();
        // The first press only records its time in lastBackPressTime and shows the exit toast.
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        // A second press 40 s later only shows the toast again.
        ReflectionHelpers.setField(home, "lastBackPressTime", System.currentTimeMillis() - 40000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // This press comes right after the previous one, well inside thirty seconds, so the
        // activity finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void categoriesOpenTheirScreensAfterTheirPermissions() throws Exception {
        open();
        home.findViewById(R.id.view_poster).performClick();
        Intent poster = next();
        // resolveActivity maps the intent to the activity that would handle it, so the check holds
        // whichever form the intent takes.
        assertEquals("com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity", app.getPackageManager().resolveActivity(poster, 0).activityInfo.name);

        ((View) home.findViewById(R.id.bottom_view).findViewById(R.id.text_all)).performClick();
        Intent store = next();
        assertEquals(StoreMainActivity.class.getName(), app.getPackageManager().resolveActivity(store, 0).activityInfo.name);

        home.findViewById(R.id.img_more).performClick();
        assertEquals(Uri.parse("market://search?q=pub:LorreLio"), next().getData());

        home.findViewById(R.id.view_collage).performClick();
        // Without read permission the collage button starts the system permission request instead
        // of its screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        // Request code 1 denied with -1 gives the no-permission toast.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.view_editor).performClick();
        // The editor belongs to the larger program: nothing opens here.
        assertNull(next());
    }
}
