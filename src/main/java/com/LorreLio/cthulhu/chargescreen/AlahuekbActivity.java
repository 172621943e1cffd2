/*
 * Charging screen that shows a clock, the date, the battery percentage, an estimated time left and
 * three charge-stage tabs; the user leaves it by dragging the ground view upwards. Battery
 * broadcasts arrive only between onResume and onPause and flow into updateBattery, which picks the
 * tab and wave colours and reads the charge duration from ChargeTracker. On release,
 * onDragReleased either snaps the view back or animates it away and then, based on the horizontal
 * position saved in touchX at touch-down, opens the dialer, asks for the camera or finishes. An
 * options popup leads to a turn-off dialog that clears the preference BatteryReceiver checks
 * before launching this screen.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.cthulhu.FightClock;
import com.LorreLio.cthulhu.chargescreen.wave.WaveLayout;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.ImageFileUtil;
import com.LorreLio.potobase.utils.display.DensityUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.Calendar;
import java.util.Locale;

public class AlahuekbActivity extends BaseActivity {
    private FightClock clock;
    private TextView apmText;
    private TextView dateText;
    private TextView batteryText;
    private TextView leftTimeText;
    private View optionButton;

    private View speedTab;
    private View continueTab;
    private View trickleTab;
    private View phoneTab;
    private View cameraTab;
    private WaveLayout waveLayout;

    private PopupWindow optionPopup;

    private View ground;
    /**
     * Raw X of the last touch-down on the ground view; onDragReleased reads it after the exit
     * animation to choose between dialer, camera or a plain finish.
     */
    private float touchX;
    /**
     * Touches landing less than 40dp below the ground view's top edge don't start a drag.
     */
    private final int dragSlop = DensityUtil.dpToPx(40.0F);
    private RelativeLayout adLayout;
    private BroadcastReceiver batteryReceiver;
    /**
     * Set between onResume and onPause; ad callbacks show an ad only while it is true.
     */
    private boolean resumed = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_alahuekb);
    }

    @Override
    protected void initViews() {
        clock = findView(R.id.ala_clock);
        apmText = findView(R.id.ala_apm);
        dateText = findView(R.id.ala_date);
        batteryText = findView(R.id.ala_battery);
        leftTimeText = findView(R.id.ala_lefttime);

        optionButton = findView(R.id.ala_option);
        speedTab = findView(R.id.tab_speed);
        continueTab = findView(R.id.tab_continue);
        trickleTab = findView(R.id.tab_trickle);

        phoneTab = findView(R.id.ala_phone);
        cameraTab = findView(R.id.ala_camera);
        ground = findView(R.id.ground);

        adLayout = findView(R.id.screen_adlayout);
        waveLayout = findView(R.id.ala_wave);
    }

    /**
     * Fills one tab view's icon and label children, so every tab layout must contain icon_ala and
     * text_ala.
     */
    private void setTabContent(View index, int iconres, String text) {
        ImageView icon = findViewIn(index, R.id.icon_ala);
        TextView txt = findViewIn(index, R.id.text_ala);
        icon.setImageResource(iconres);
        txt.setText(text);
    }

    @Override
    protected void initData() {
        // Draws a full, charging state until the first battery broadcast: rate 1.0 selects the
        // trickle tab, shows 100 and gives zero time left, which formatLeftTime renders as empty
        // text.
        updateBattery(100, 100, true);


        optionButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showOptionMenu();
            }
        });

        clock.setOnTimeChangedListener(new FightClock.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(Calendar calendar) {
                // Refreshes the AM/PM marker and the weekday, stand-alone month name and day each
                // time the clock reports a change.
                apmText.setText(DateFormat.format("a", calendar));
                dateText.setText(DateFormat.format("EEE LLLL d", calendar));
            }
        });
        setTabContent(speedTab, R.drawable.xml_ala_speed, getString(R.string.alahuekb_Speed));
        setTabContent(continueTab, R.drawable.xml_ala_continue, getString(R.string.alahuekb_Continue));
        setTabContent(trickleTab, R.drawable.xml_ala_trickle, getString(R.string.alahuekb_Trickle));


        // Created here but registered only in onResume, so battery updates reach the views only
        // while the screen is in the foreground.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // Only the CHARGING status counts; a full or unknown status leaves every tab
                    // unselected and the wave colours unchanged.
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // A missing scale defaults to 100, so the level reads directly as a
                    // percentage.
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    updateBattery(level, scale, isCharging);
                }
            }
        };

        // Dragging the ground view upwards unlocks the screen
        ground.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private float startTranslation;
            private float lastTranslation;
            private boolean dragging;
            private int dragOffset;

            {
                downY = 0;
                startTranslation = 0;
                lastTranslation = 0;
                dragging = false;
                dragOffset = 0;
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index bits so multi-touch variants still match the
                // plain action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getRawY();
                        touchX = event.getRawX();
                        startTranslation = ground.getY();
                        // event.getY() is relative to the ground view, so a drag starts only when
                        // the touch is at least dragSlop below its top edge; other touches get the
                        // false return in the MOVE branch.
                        if (event.getY() >= dragSlop) {
                            dragging = true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {

                        // Commits the last clamped position and hands it to onDragReleased, then
                        // clears all drag state so the next gesture starts fresh.
                        if (dragging) {
                            ground.setY(lastTranslation);
                            ground.setX(0);
                            onDragReleased(lastTranslation);
                        }
                        dragging = false;
                        downY = 0;
                        startTranslation = 0;
                        dragOffset = 0;
                        lastTranslation = 0;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            // The offset is measured from the touch-down point, so upward moves
                            // are negative; e.g. a finger moved up 300px from startTranslation 0
                            // puts the view at -300.
                            dragOffset = (int) (event.getRawY() - downY);
                            if (ground.getY() <= 0) {
                                ground.setY((int) (startTranslation + dragOffset));
                                // Clamp so the view can move up but never below its resting Y of
                                // 0.
                                if (ground.getY() > 0) {
                                    ground.setY(0);
                                }
                                lastTranslation = ground.getY();
                            }
                        } else {
                            // Moves are not consumed when no drag started, so the event passes on.
                            return false;
                        }
                    }
                    break;
                }

                return true;
            }

        });


        // When no ad is ready, a one-shot listener is installed before initialize; it removes
        // itself on the first load or failure and shows the ad only if the activity is resumed,
        // leaving the rest to onResume.
        if (!AdUtil.getChargeScreenAd().hasLoadedAd()) {
            AdUtil.getChargeScreenAd().setListener(new AdUtil.AdListener2() {
                @Override
                public void onAdLoaded() {
                    AdUtil.getChargeScreenAd().setListener(null);
                    if (resumed) {
                        AdUtil.getChargeScreenAd().showAd(context, adLayout);
                    }
                }

                @Override
                public void onAdFailed() {
                    AdUtil.getChargeScreenAd().setListener(null);

                    if (resumed) {
                        AdUtil.getChargeScreenAd().showAd(context, adLayout);
                    }
                }

                @Override
                public void onAdClicked() {

                }
            });
            AdUtil.getChargeScreenAd().initialize(this);
        }
        // Shows the ad at once when one is already loaded.
        if (AdUtil.getChargeScreenAd().hasLoadedAd()) {
            AdUtil.getChargeScreenAd().showAd(this, adLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the listener so a load or failure arriving after destruction doesn't call showAd
        // on this activity's layout.
        AdUtil.getChargeScreenAd().setListener(null);

        super.onDestroy();
    }

    private void onDragReleased(float lastTranslation) {
        // A release less than a third of the screen height up snaps back; e.g. on a 1920px screen
        // the threshold is -640, so a release at -500 resets Y to 0 and one at -700 runs the exit
        // animation.
        if (lastTranslation > -ScreenUtils.getScreenHeight() / 3) {
            ground.setY(0);
        } else {

            // Slides the view a further half screen up over 300 ms; when it ends, the view is
            // parked a full screen height up before the route is chosen.
            final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -ScreenUtils.getScreenHeight() / 2);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ground.setY(-ScreenUtils.getScreenHeight());
                    ground.setX(0);

                    // A drag started near the left edge opens the dialer, near the right edge the camera
                    if (touchX < (ScreenUtils.getScreenWidth()) / 5f) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        startActivity(intent);
                        AlahuekbActivity.this.finish();
                    } else if (touchX > ScreenUtils.getScreenWidth() * 4f / 5f) {
                        // The camera opens and the screen closes only after the permission is
                        // granted; on denial nothing further happens here.
                        getPermissionHelper().request(new PermissionCallback(Manifest.permission.CAMERA) {
                            @Override
                            protected void onGranted() {
                                ImageFileUtil.openCamera(context, Uri.parse(ImageFileUtil.createCaptureUri()), null);
                                AlahuekbActivity.this.finish();
                            }

                            @Override
                            protected void onDenied() {

                            }
                        });
                    } else {
                        // Drags that start in the middle three fifths just close the screen; e.g.
                        // on a 1080px-wide screen, touchX below 216 dials and above 864 opens the
                        // camera.
                        AlahuekbActivity.this.finish();
                    }


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            ground.startAnimation(animation);
        }


    }

    /**
     * Turns milliseconds into whole hours and leftover minutes, rounding down; e.g. 5,400,000 ms
     * gives m = 90, h = 1 and s = 30, so "1h 30m left". Zero or negative input yields an empty
     * string, which hides the estimate.
     */
    private String formatLeftTime(long millis) {
        if (millis <= 0) return "";
        final long m = millis / (1000 * 60);
        final long h = m / 60;
        final long s = m % 60;
        return String.format(Locale.US, "%dh %dm left", h, s);
    }

    private void updateBattery(int level, int scale, boolean isCharging) {

        // Fraction of full charge; e.g. level 50 of scale 100 gives 0.5.
        float rate = (float) level / scale;
        boolean charging = isCharging;
        boolean isFast = false;
        boolean isTrickle = false;
        boolean isStand = false;


        // Three stages by fraction: below 0.8 is fast, 0.8 up to 0.95 is standard, and 0.95 or
        // more is trickle, each with its own wave colours.
        if (charging) {
            if (rate < 0.8f) {
                isFast = true;
                waveLayout.setColors(0x70FF0040, 0x70FF9000, 0x33FA0065);
            } else if (rate < 0.95f) {
                isStand = true;
                waveLayout.setColors(0x70FF6800, 0x70FFD200, 0x33FA7165);
            } else {
                isTrickle = true;
                waveLayout.setColors(0x8551FFF0, 0xF04F97FF, 0x7036E7FF);
            }
        }


        speedTab.setSelected(isFast);
        // The tab and its label are both selected so that selector resources on either view follow
        // the stage.
        TextView fastText = findViewIn(speedTab, R.id.text_ala);
        fastText.setSelected(isFast);

        continueTab.setSelected(isStand);
        TextView stdText = findViewIn(continueTab, R.id.text_ala);
        stdText.setSelected(isStand);

        trickleTab.setSelected(isTrickle);
        TextView trickleText = findViewIn(trickleTab, R.id.text_ala);
        trickleText.setSelected(isTrickle);

        // Shown as a rounded percentage; e.g. 0.874 becomes 87.
        batteryText.setText(String.valueOf(Math.round(rate * 100)));

        final float duration = ChargeTracker.getChargeDuration();
        // Without a positive duration from ChargeTracker, a full charge is assumed to take two
        // hours (7,200,000 ms).
        final float total = duration <= 0 ? 2 * 60 * 60 * 1000f : duration;
        // Time left scales with the missing fraction: at rate 0.5 with the two-hour default this
        // is 3,600,000 ms, shown as "1h 0m left".
        long leftTime = (long) (total * (1 - rate));
        leftTimeText.setText(formatLeftTime(leftTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Fills the ad slot on each resume while it is still empty, covering ads that finished
        // loading while the screen was paused.
        if (adLayout.getChildCount() == 0) {
            AdUtil.getChargeScreenAd().showAd(this, adLayout);
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state right away.
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Cleared before unregistering so ad callbacks that arrive while paused don't show an ad.
        resumed = false;
        super.onPause();
        unregisterReceiver(batteryReceiver);
    }

    private void showOptionMenu() {
        // The popup is built once and reused; later calls only show it again below the options
        // button.
        if (optionPopup == null) {
            optionPopup = new PopupWindow(this);
            optionPopup.setFocusable(true);
            View contentView = PotoStore.inflate(R.layout.popwin_screenoption, null, false);

            final RecyclerView list = (RecyclerView) contentView.findViewById(R.id.pop_recycler);

            list.setHasFixedSize(false);
            list.setLayoutManager(new WrapContentLinearLayoutManager(this));
            list.setAdapter(new OptionAdapter());

            optionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            optionPopup.setWidth(DensityUtil.dpToPx(100.0F));
            // A background drawable, made fully transparent, goes with setOutsideTouchable so that
            // touches outside can dismiss the popup without drawing a frame.
            optionPopup.setBackgroundDrawable(new BitmapDrawable());
            optionPopup.getBackground().setAlpha(0);
            optionPopup.setContentView(contentView);
            optionPopup.setOutsideTouchable(true);
        }
        optionPopup.showAsDropDown(optionButton);
    }

    /**
     * Confirming turns the charge screen off by writing false to battery_screen_state, the flag
     * BatteryReceiver.isBatteryScreenOn reads before launching this activity, then logs the event
     * and closes the screen.
     */
    protected void showTurnOffDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogRoot = LayoutInflater.from(this).inflate(R.layout.dialog_turnoff, null);
        final View cancel = findViewIn(dialogRoot, R.id.dialog_cancel);
        final View confirm = findViewIn(dialogRoot, R.id.dialog_confrim);

        builder.setView(dialogRoot);
        final AlertDialog dialog = builder.create();

        cancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
                final SharedPreferences setting = PotoStore.getPreferences("setting");
                setting.edit().putBoolean("battery_screen_state", false).apply();
                getAnalytics().logEvent("event_name_lockscreen_turnoff");
                AlahuekbActivity.this.finish();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Single-entry list for the options popup; the entry at position 0 gets the turnoff label, and
     * tapping it dismisses the popup and opens the turn-off dialog.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {


        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = PotoStore.inflate(R.layout.item_text, null, false);
            final OptionViewHolder holder = new OptionViewHolder(view);




            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionPopup.dismiss();
                    // The position is read from the holder at click time rather than captured at
                    // creation, because holders are bound to positions later.
                    if (holder.getAdapterPosition() == 0) {
                        showTurnOffDialog();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            if (position == 0) {
                holder.label.setText(R.string.turnoff);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public OptionViewHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.item_text);
        }
    }
}
