/*
 * Drives AdProgressActivity through Robolectric and checks how its static postProgress calls move
 * the bar and the percent label. It also checks that 100 or a negative value switches the screen
 * to the done or failed state and allows closing, and that a loaded download ad is placed in the
 * ad slot once the window gains focus. Each test builds a fresh activity with open(). The ad tests
 * first prepare AdUtil.getDownloadAd() and then advance the main looper so that delayed work runs.
 */
package com.LorreLio.potobase.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorreLio.cthulhu.AdPagesTest;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.utils.ad.AdUtil;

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
public class AdProgressActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * postProgress call.
     */
    private AdProgressActivity open() {
        return Robolectric.buildActivity(AdProgressActivity.class).setup().get();
    }

    private static String text(AdProgressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void progressMovesTheBarThenDoneAllowsClosing() {
        AdProgressActivity activity = open();
        assertFalse(activity.isTouchEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_close).getVisibility());

        // postProgress is static and takes no activity, so these checks rely on it reaching the
        // activity just opened.
        AdProgressActivity.postProgress(40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pb_progressbar)).getProgress());
        assertEquals("40%", text(activity, R.id.txt_progress));

        // Only the step to 100 shows the done layout and turns touch on, and that is what lets the
        // close button finish the activity.
        AdProgressActivity.postProgress(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_done).getVisibility());
        assertTrue(activity.isTouchEnabled());
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNegativeProgressShowsFailed() {
        AdProgressActivity activity = open();
        // A value below zero takes the failed path instead of updating the bar: failed text, no
        // done icon, close layout shown.
        AdProgressActivity.postProgress(-1);
        assertEquals(PotoStore.getString(R.string.failed), text(activity, R.id.tv_done));
        assertEquals(View.GONE, activity.findViewById(R.id.img_done).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_close).getVisibility());
    }

    @Test
    public void aLoadedAdExpandsTheContentOnce() {
        AdUtil.getDownloadAd().initialize(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        AdProgressActivity activity = open();
        // Focus is reported twice on purpose: exactly one child in layout_ad and a content height
        // equal to ad_progress_layout_height plus ad_progress_bottom show that the ad is added and
        // the content expanded only once.
        activity.onWindowFocusChanged(true);
        activity.onWindowFocusChanged(true);
        // One second of looper time lets the work posted or delayed by the focus change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildCount());
        int expanded = (int) (PotoStore.getDimension(R.dimen.ad_progress_layout_height) + PotoStore.getDimension(R.dimen.ad_progress_bottom));
        assertEquals(expanded, activity.findViewById(R.id.layout_content).getLayoutParams().height);
    }

    @Test
    public void anAdThatLoadsAfterFocusIsShown() {
        // The ad's already loaded stock is used up first, so a shown ad has to come from a load
        // that finishes after focus.
        AdPagesTest.useUpLoadedAds(AdUtil.getDownloadAd());
        AdProgressActivity activity = open();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ad)).getChildCount());
    }
}
