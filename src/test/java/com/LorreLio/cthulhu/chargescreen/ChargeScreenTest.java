/*
 * Robolectric tests of the charge screen AlahuekbActivity and its enabling prompt,
 * ChargeMonitorDialog. Power-connected and battery-changed broadcasts, delivered by idling the
 * main looper, drive the screen. The tests check that it opens only once enabled and shows the
 * level, stage tab and time left. They also check that it opens the camera from a right-edge drag,
 * shows a late-loading ad, and that ChargeTracker turns samples into a full-charge duration.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorreLio.cthulhu.AdPagesTest;
import com.LorreLio.cthulhu.LockScreenTest;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the broadcast started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The scale is fixed at 100, so the level reads as a percentage.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static boolean tabSelected(AlahuekbActivity activity, int tab) {
        return activity.findViewById(tab).isSelected();
    }

    @Test
    public void enabledPromptOpensChargeScreenThatShowsLevelStageAndTimeLeft() {
        // Before the prompt is enabled, connecting power is expected to start nothing.
        assertNull(powerConnected());
        ChargeMonitorDialog dialog = Robolectric.buildActivity(ChargeMonitorDialog.class).setup().get();
        dialog.findViewById(R.id.cmd_enable).performClick();
        assertTrue(dialog.isFinishing());
        // After enabling, the same broadcast is expected to start AlahuekbActivity.
        assertEquals(AlahuekbActivity.class.getName(), powerConnected().getComponent().getClassName());

        AlahuekbActivity activity = Robolectric.buildActivity(AlahuekbActivity.class).setup().get();
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", ((TextView) activity.findViewById(R.id.ala_battery)).getText().toString());
        // At 50% while charging, the speed tab is the selected stage.
        assertTrue(tabSelected(activity, R.id.tab_speed));
        // One sample gives no rate, so two hours a full charge: half of it is left.
        assertEquals("1h 0m left", ((TextView) activity.findViewById(R.id.ala_lefttime)).getText().toString());

        activity.findViewById(R.id.ala_option).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "optionPopup");
        shadowOf(Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(R.id.item_text).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.dialog_confrim).performClick();
        // Confirming turn-off in the dialog finishes the page, and connecting power then starts
        // nothing again.
        assertTrue(activity.isFinishing());
        assertNull(powerConnected());
    }

    @Test
    public void aSwipeFromTheRightEdgeOpensTheCameraOnAContentUriAndCloses() {
        // CAMERA is granted first, so the drag is tested with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AlahuekbActivity activity = Robolectric.buildActivity(AlahuekbActivity.class).setup().get();
        View ground = activity.findViewById(R.id.ground);
        // The drag starts 5 px inside the right edge and goes up half the height.
        LockScreenTest.swipe(ground, ground.getWidth() - 5, ground.getHeight() / 2f);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A file: output URI sent to another app throws FileUriExposedException for apps targeting
        // API 24 or higher, so a content: URI is required.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdThatLoadsWhileTheScreenIsOpenIsShown() {
        AdPagesTest.useUpLoadedAds(AdUtil.getChargeScreenAd());
        AlahuekbActivity activity = Robolectric.buildActivity(AlahuekbActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.screen_adlayout)).getChildCount());
    }

    @Test
    public void stageTabsFollowTheChargeThresholds() {
        AlahuekbActivity activity = Robolectric.buildActivity(AlahuekbActivity.class).setup().get();
        // Levels sit on both sides of each boundary, 79 and 80, 94 and 95. The inner loop asserts
        // that only the expected tab is selected, with the level in the failure message.
        int[][] cases = {{79, R.id.tab_speed}, {80, R.id.tab_continue}, {94, R.id.tab_continue}, {95, R.id.tab_trickle}};
        for (int[] c : cases) {
            app.sendBroadcast(battery(c[0], BatteryManager.BATTERY_STATUS_CHARGING));
            shadowOf(Looper.getMainLooper()).idle();
            for (int tab : new int[]{R.id.tab_speed, R.id.tab_continue, R.id.tab_trickle}) {
                assertEquals("level " + c[0], tab == c[1], tabSelected(activity, tab));
            }
        }
        // Discharging at 50% must leave the speed tab unselected, even though 50 falls in the
        // speed range while charging.
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabSelected(activity, R.id.tab_speed));
    }

    @Test
    public void timeLeftUsesTheTrackedRate() {
        // Starts the singleton tracker from an empty state so that samples from earlier calls
        // cannot count.
        ChargeTracker.getInstance().reset();
        ChargeTracker.getInstance().update(0, 0.25f);
        ChargeTracker.getInstance().update(900000, 0.5f);
        // A gain of 0.25 in 900000 ms, 15 minutes, means a full charge takes four times as long:
        // 3600000 ms, one hour.
        assertEquals(3600000, ChargeTracker.getChargeDuration());

        AlahuekbActivity activity = Robolectric.buildActivity(AlahuekbActivity.class).setup().get();
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // At 50% with a one-hour full charge, half an hour is left.
        assertEquals("0h 30m left", ((TextView) activity.findViewById(R.id.ala_lefttime)).getText().toString());

        ChargeTracker.getInstance().reset();
        assertEquals(0, ChargeTracker.getChargeDuration());
        ChargeTracker.getInstance().update(0, 0.5f);
        ChargeTracker.getInstance().update(600000, 0.5f);
        // Two samples with no gain give 0, the same as having no samples after reset.
        assertEquals(0, ChargeTracker.getChargeDuration());
    }
}
