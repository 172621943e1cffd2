/*
 * Robolectric tests of the ad pages. Each case prepares a NativeAdLoader from AdUtil, opens
 * CthpapaActivity or CthyllaActivity, and advances the main looper clock. It then checks the shown
 * ad title, child counts and whether the page is finishing. useUpLoadedAds is also used by the
 * lock screen and charge screen tests.
 */
package com.LorreLio.cthulhu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the looper's fake clock forward and runs what falls due; no real time passes, so work
     * on other threads is not waited for.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String shownTitle(ViewGroup layout, int index) {
        // Reads native_ad_title inside the child at index, so that child has to be an inflated ad
        // view.
        return ((TextView) layout.getChildAt(index).findViewById(R.id.native_ad_title)).getText().toString();
    }

    /** Shows every ad the loader holds into a detached layout, so the next page has to load one. */
    public static void useUpLoadedAds(NativeAdLoader loader) {
        // The short idle first lets load callbacks already posted arrive before the check. The
        // loop ends only when hasLoadedAd turns false.
        idle(10);
        while (loader.hasLoadedAd()) {
            loader.showAd(RuntimeEnvironment.getApplication(), new RelativeLayout(RuntimeEnvironment.getApplication()));
        }
    }

    private CthpapaActivity openPapa(Intent intent) {
        return Robolectric.buildActivity(CthpapaActivity.class, intent.setClass(app, CthpapaActivity.class)).setup().windowFocusChanged(true).get();
    }

    @Test
    public void eachTypeShowsItsLoadersAdAndSkipClosesThroughTheHideAnimation() {
        // Each row holds the type extra, the loader for that type and the suffix of its expected
        // title; type 12, for example, expects "Ad FB_PLACEMENT_ID_POSTER".
        Object[][] cases = {{11, AdUtil.getGifboxEditorAd(), "EDITOR"}, {12, AdUtil.getGifboxPosterAd(), "POSTER"},
                {13, AdUtil.getGifboxStoreAd(), "STORE"}, {7, AdUtil.getGifboxHomeAd(), "HOME"}};
        for (Object[] c : cases) {
            ((NativeAdLoader) c[1]).initialize(app);
            idle(10);
            CthpapaActivity activity = openPapa(new Intent().putExtra("type", (int) c[0]));
            ViewGroup layout = activity.findViewById(R.id.bglayout);
            assertEquals("Ad FB_PLACEMENT_ID_" + c[2], shownTitle(layout, 0));

            idle(1000);
            activity.findViewById(R.id.more).performClick();
            // After a second of looper time, the more tap is expected to add a second child to
            // bglayout.
            assertEquals(2, layout.getChildCount());

            activity.findViewById(R.id.skip).performClick();
            // Skip only starts the hide animation; the page is expected to finish after another
            // second of looper time.
            assertFalse(activity.isFinishing());
            idle(1000);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void anAdThatLoadsAfterThePageOpensIsShown() {
        // With the loader emptied, the page opens without an ad, and the assertion checks that one
        // arriving 10 ms later is put into bglayout.
        useUpLoadedAds(AdUtil.getGifboxHomeAd());
        CthpapaActivity activity = openPapa(new Intent());
        idle(10);
        assertEquals("Ad FB_PLACEMENT_ID_HOME", shownTitle((ViewGroup) activity.findViewById(R.id.bglayout), 0));
    }

    @Test
    public void autoSkipCountsDownAndCloses() {
        CthpapaActivity activity = openPapa(new Intent().putExtra("autoskip", true));
        TextView countdown = activity.findViewById(R.id.countdown);
        // With each second of looper time the countdown is expected to drop by one, from 3 to 0,
        // while the page stays open; two more seconds must close it.
        for (String expected : new String[]{"3", "2", "1", "0"}) {
            idle(1000);
            assertEquals(expected, countdown.getText().toString());
            assertFalse(activity.isFinishing());
        }
        idle(2000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenPageClosesWithoutAnAdAndCornerButtonOpensTheTypedPage() {
        // Opened with no ad available, CthyllaActivity is expected to be finishing straight after
        // setup.
        assertTrue(Robolectric.buildActivity(CthyllaActivity.class).setup().get().isFinishing());

        // A plain Activity hosts the corner button, so its shadow records the intent that the
        // click starts, with type 13 carried through.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(host);
        host.setContentView(root);
        View button = CornerButton.createCornerButton(host, root, R.drawable.tempicon_1, 13);
        CornerButton.startFrameAnimation((android.widget.ImageView) button);
        button.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CthpapaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(13, started.getIntExtra("type", -1));
    }
}
