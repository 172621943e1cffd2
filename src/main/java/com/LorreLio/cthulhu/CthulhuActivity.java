/*
 * Runs a lock screen page shown over the keyguard, with a clock, AM/PM and date, a background that
 * rotates among three drawables, an option popup to turn the feature off, and an ad slot. Swiping
 * the background up past a third of the screen slides it away. Depending on where the finger first
 * touched, that opens the dialer, asks for the camera permission and opens the camera, or just
 * closes. Back is ignored. The ad comes from the shared lock-screen loader: at once if ready,
 * otherwise on load or failure while resumed, and again on resume if the slot is empty.
 */
package com.LorreLio.cthulhu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.cthulhu.lockscreen.LockscreenPrefs;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.display.DensityUtil;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import java.util.Calendar;

public class CthulhuActivity extends BaseActivity {
    private static final int lockscreenDrawables[] = new int[]{R.drawable.lockscreen0, R.drawable.lockscreen1, R.drawable.lockscreen2};

    /**
     * Static, so the index carries over between openings within the process; each initViews
     * advances it.
     */
    private static int drawableIndex = 0;

    private RelativeLayout screenAdLayout;
    private FightClock clockView;
    private TextView ampmText;
    private TextView dateText;
    private View optionScreen;
    private View phoneScreen;
    private View cameraScreen;

    private View groundView;

    private PopupWindow optionPopup;


    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_cthulhu);
    }

    /**
     * Confirming disables the lock-screen setting, which stops the screen-off receiver from
     * opening this page, then logs the event and closes. Cancel or a touch outside only dismisses
     * the dialog.
     */
    protected void showTurnOffDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_turnoff, null);
        final View btn_cancel = findViewIn(content, R.id.dialog_cancel);
        final View btn_confirm = findViewIn(content, R.id.dialog_confrim);

        builder.setView(content);
        final AlertDialog dialog = builder.create();

        btn_cancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
                LockscreenPrefs.setConfigEnabled(false);
                getAnalytics().logEvent("event_name_lockscreen_turnoff");
                finish();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews() {
        screenAdLayout = findView(R.id.screen_adlayout);

        clockView = findView(R.id.clock_screen);
        ampmText = findView(R.id.clock_ampm);
        dateText = findView(R.id.clock_date);

        groundView = findView(R.id.myground);
        // Picks lockscreen0, 1 and 2 in turn on successive openings; for example, the fourth
        // opening uses 3 % 3 = 0.
        groundView.setBackgroundResource(lockscreenDrawables[(drawableIndex++ % lockscreenDrawables.length)]);

        optionScreen = findView(R.id.option_screen);
        phoneScreen = findView(R.id.screen_phone);
        cameraScreen = findView(R.id.screen_camera);
    }

    /**
     * currentY is the background's Y after the drag and is zero or negative. Within a third of the
     * screen height (above -640 on a 1920 screen) the view snaps back. Further up, it slides
     * another half height and then acts on the touch position.
     */
    private void settleSwipe(float currentY) {
        if (currentY > -ScreenUtils.getScreenHeight() / 3) {
            groundView.setY(0);
        } else {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -ScreenUtils.getScreenHeight() / 2);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Parks the view a full screen height up, out of sight, so the background
                    // stays hidden if this page remains open on the camera path.
                    groundView.setY(-ScreenUtils.getScreenHeight());
                    groundView.setX(0);
                    // touchX is the raw X of the ACTION_DOWN. The left fifth opens the dialer and
                    // closes, the right fifth goes to the camera, and the middle just closes. On a
                    // 1080-wide screen the bounds are below 216 and above 864.
                    if (touchX < ScreenUtils.getScreenWidth() / 5.0f) {
                        Intent intent = new Intent("android.intent.action.DIAL");
                        startActivity(intent);
                        finish();
                    } else if (touchX > (ScreenUtils.getScreenWidth()) * 4.0f / 5.0f) {
                        // The camera path does not finish, so this page stays in place behind the
                        // camera; if permission is denied, nothing further happens.
                        getPermissionHelper().request(new PermissionCallback("android.permission.CAMERA") {
                            @Override
                            protected void onGranted() {
                                Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                                startActivity(intent);
                            }

                            @Override
                            protected void onDenied() {
                            }
                        });
                    } else {
                        finish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            groundView.startAnimation(animation);
        }
    }

    private float touchX;

    /**
     * Touches that start within 40dp of the background view's top never begin a drag.
     */
    private final int popupThreshold = DensityUtil.dpToPx(40);

    /**
     * Builds the popup once and reuses it. The transparent background together with
     * outside-touchable lets a tap outside dismiss it. It is anchored below the option view.
     */
    private void showOptionMenu() {
        if (optionPopup == null) {
            optionPopup = new PopupWindow(this);
            optionPopup.setFocusable(true);

            View contentView = PotoStore.inflate(R.layout.popwin_screenoption, null, false);
            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_recycler);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
            recyclerView.setAdapter(new OptionAdapter());
            optionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            optionPopup.setWidth(DensityUtil.dpToPx(100));
            optionPopup.setBackgroundDrawable(new BitmapDrawable());
            optionPopup.getBackground().setAlpha(0);
            optionPopup.setContentView(contentView);
            optionPopup.setOutsideTouchable(true);

        }

        optionPopup.showAsDropDown(optionScreen);
    }

    @Override
    protected void initData() {
        getAnalytics().logEvent("event_name_lockscreen_page_showed");
        clockView.setOnTimeChangedListener(new FightClock.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(Calendar time) {
                // "a" gives the AM/PM marker. "EEE LLLL d" gives the short weekday, the full
                // standalone month name and the day of month.
                ampmText.setText(DateFormat.format("a", time));
                dateText.setText(DateFormat.format("EEE LLLL d", time));
            }
        });


        optionScreen.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showOptionMenu();
            }
        });

        // Drags the background vertically with the finger and never lets it go below its resting Y
        // of 0. A gesture counts as a drag only when ACTION_DOWN lands at or below popupThreshold.
        // Moves without a drag return false.
        groundView.setOnTouchListener(new View.OnTouchListener() {
            private float downY = 0;
            private float startViewY = 0;
            private float lastY = 0;
            private boolean dragging = false;
            private int dragOffset = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getRawY();
                        touchX = event.getRawX();
                        startViewY = groundView.getY();

                        // getY is relative to the view, unlike the raw values used for the drag
                        // offset.
                        if (event.getY() >= popupThreshold) {
                            dragging = true;
                        }


                        break;
                    }

                    // settleSwipe gets the last clamped Y rather than the finger position. All
                    // drag state is then reset so the next gesture starts fresh.
                    case MotionEvent.ACTION_UP: {
                        if (dragging) {
                            groundView.setY(lastY);
                            groundView.setX(0);
                            settleSwipe(lastY);
                        }

                        dragging = false;
                        downY = 0;
                        startViewY = 0;
                        dragOffset = 0;
                        lastY = 0;

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            dragOffset = (int) (event.getRawY() - downY);
                            // Moves only while the view is at or above rest. The clamp below turns
                            // any downward overshoot back into 0; for example, start 0 plus offset
                            // +50 gives 50, then 0.
                            if (groundView.getY() <= 0) {
                                groundView.setY((int) (startViewY + dragOffset));
                                if (groundView.getY() > 0) {
                                    groundView.setY(0);
                                }
                                lastY = groundView.getY();
                            }
                        } else {
                            return false;
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // The listener removes itself on load or failure. On either it shows whatever the loader
        // can show, but only while the page is resumed.
        if (AdUtil.getLockScreenAd().hasLoadedAd()) {
            AdUtil.getLockScreenAd().showAd(this, screenAdLayout);
        } else {
            AdUtil.getLockScreenAd().setListener(new AdUtil.AdListener2() {
                @Override
                public void onAdLoaded() {
                    AdUtil.getLockScreenAd().setListener(null);
                    // Skips adding the ad to a paused page; onResume then shows it if the slot is
                    // still empty.
                    if (resumed) {
                        AdUtil.getLockScreenAd().showAd(activity, screenAdLayout);
                    }
                }

                @Override
                public void onAdFailed() {
                    AdUtil.getLockScreenAd().setListener(null);
                    if (resumed) {
                        AdUtil.getLockScreenAd().showAd(activity, screenAdLayout);
                    }
                }

                @Override
                public void onAdClicked() {
                }
            });

            AdUtil.getLockScreenAd().initialize(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Shows the window over the keyguard, dismisses a non-secure keyguard and hides the status
        // bar.
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.addFlags(flags);
        super.onAttachedToWindow();
    }

    /**
     * Consumes back without calling super, so the page neither finishes nor goes away.
     */
    @Override
    public void onBackPressed() {

    }

    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Shows the ad only when the slot has no child, so returning to the page does not add a
        // second ad view.
        if (screenAdLayout.getChildCount() == 0) {
            AdUtil.getLockScreenAd().showAd(this, screenAdLayout);
        }

    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * A one-row list. Position 0 gets the turn-off label, and tapping it dismisses the popup and
     * opens the confirmation dialog. The click reads getAdapterPosition at tap time, not at bind
     * time.
     */
    private class OptionAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOptionHolder((OptionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOptionHolder(parent, viewType);
        }

        public OptionViewHolder createOptionHolder(ViewGroup parent, int type) {
            View root = PotoStore.inflate(R.layout.item_text, null, false);
            final OptionViewHolder holder = new OptionViewHolder(root);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionPopup.dismiss();
                    if (holder.getAdapterPosition() == 0) {
                        showTurnOffDialog();
                    }
                }
            });

            return holder;
        }

        public void bindOptionHolder(OptionViewHolder holder, int position) {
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

        public OptionViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.item_text);
        }

    }

}
