/*
 * Robolectric tests of the lock screen CthulhuActivity. They cover the screen-off start and its
 * flags, the clock and the background that changes on each open, and upward drags that spring
 * back, finish the page or open the dialer. They also cover an ad that loads while the screen is
 * open, and turning the screen off from the option menu. swipe is shared with the charge screen
 * tests.
 */
package com.LorreLio.cthulhu;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorreLio.cthulhu.lockscreen.LockscreenPrefs;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the next activity start recorded by the application's shadow, or null when the
     * broadcast started none.
     */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle delivers the broadcast, which is queued on the main looper, to its receivers.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private CthulhuActivity open() {
        return Robolectric.buildActivity(CthulhuActivity.class).setup().get();
    }

    /** A drag on the ground view that starts at x and ends dy pixels higher. */
    public static void swipe(View ground, float x, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge; a positive dy moves the finger up.
        float y = ground.getHeight() - 10;
        ground.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A single MOVE, 10 ms after DOWN, makes the whole distance one jump.
        ground.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        ground.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - dy, 0));
        // One second of looper time lets any spring-back or closing animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void screenOffOpensTheLockScreenWithClockAndNewBackground() {
        Intent started = screenOff();
        assertEquals(CthulhuActivity.class.getName(), started.getComponent().getClassName());
        int noStacking = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking first lets other flags be present, while both of these must be set.
        assertEquals(noStacking, started.getFlags() & noStacking);

        CthulhuActivity first = open();
        CharSequence ampm = ((TextView) first.findViewById(R.id.clock_ampm)).getText();
        assertTrue(ampm.equals("AM") || ampm.equals("PM"));
        assertTrue(((TextView) first.findViewById(R.id.clock_date)).getText().length() > 0);
        int firstBackground = shadowOf(first.findViewById(R.id.myground).getBackground()).getCreatedFromResId();
        // A second open has to pick a different background resource than the first one did.
        int secondBackground = shadowOf(open().findViewById(R.id.myground).getBackground()).getCreatedFromResId();
        assertNotEquals(firstBackground, secondBackground);
    }

    @Test
    public void swipeUpPastAThirdFinishesAndFromTheLeftEdgeDials() {
        CthulhuActivity activity = open();
        View ground = activity.findViewById(R.id.myground);
        int height = ground.getHeight();

        // With a height of 800 this drags 200 px, a quarter, which is expected to spring back to y
        // 0; the next drag covers 400 px, half, and is expected to finish the page.
        swipe(ground, ground.getWidth() / 2f, height / 4f);
        assertFalse(activity.isFinishing());
        assertEquals(0f, ground.getY(), 0.1f);

        swipe(ground, ground.getWidth() / 2f, height / 2f);
        assertTrue(activity.isFinishing());

        CthulhuActivity second = open();
        // An x of 5 starts the drag at the left edge; the same half-height drag is then expected
        // to start ACTION_DIAL.
        swipe(second.findViewById(R.id.myground), 5, height / 2f);
        assertEquals(Intent.ACTION_DIAL, shadowOf(second).getNextStartedActivity().getAction());
    }

    @Test
    public void anAdThatLoadsWhileTheLockScreenIsOpenIsShown() {
        // The lock screen's slot has no unit id, so it never loads until it is given one.
        List<AdUtil.AdSlot> slots = ReflectionHelpers.getField(AdUtil.getLockScreenAd(), "nodes");
        slots.get(0).unitId = "FB_PLACEMENT_ID_LOCKSCREEN";
        try {
            AdPagesTest.useUpLoadedAds(AdUtil.getLockScreenAd());
            CthulhuActivity activity = open();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.screen_adlayout)).getChildCount());
        } finally {
            slots.get(0).unitId = "";
        }
    }

    @Test
    public void turnOffFromTheMenuStopsTheLockScreen() {
        CthulhuActivity activity = open();
        activity.findViewById(R.id.option_screen).performClick();
        // The popup is read from the private field optionPopup, and the idle lets it show before
        // its item is tapped.
        PopupWindow popup = ReflectionHelpers.getField(activity, "optionPopup");
        shadowOf(Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(R.id.item_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confrim).performClick();

        assertTrue(activity.isFinishing());
        // Confirming must finish the page and clear the enabled setting, after which a screen-off
        // starts nothing.
        assertFalse(LockscreenPrefs.isConfigEnabled());
        assertNull(screenOff());
    }
}
