/*
 * Edits the poster bundle that the view model has selected. The view model arrives through
 * PostcardSharedState, and the poster is sized to the screen width at the template's aspect ratio,
 * with its background and a tinted watermark. The watermark picker fragment publishes choices
 * through a static observable; each choice updates the index and colour and redraws the watermark.
 * Saving packs the size, background, watermark resource and colour into a Bundle for
 * AdSaverActivity. onDestroy drops the subscription, so later choices never reach a destroyed
 * activity.
 */
package com.LorreLio.potobase.postcard2.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.WatermarkResources;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSaveAction;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSharedState;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Edits the current poster template: its background and a watermark in a chosen colour, then
 * saves the poster.
 */
public class PosterEditActivity extends BaseActivity {
    private PosterBackground background;
    private ImageView watermark;
    private PosterBundle bundle;
    /**
     * The index is 1-based, since watermarkResId subtracts 1, so the default 2 picks the second
     * resource.
     */
    private int watermarkIndex = 2;
    private int watermarkColor = 0xffffffff;
    private Subscription choices;

    /**
     * The view model goes through shared state, as it can't travel in an Intent.
     */
    public static void start(Activity activity, PostcardListViewModel viewModel, ImageView view) {
        // The shared state must be set before the activity starts, because initData reads it back.
        PostcardSharedState.getInstance().setViewModel(viewModel);
        PostcardSharedState.getInstance().setImageView(view);
        activity.startActivity(new Intent(activity, PosterEditActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_poster_edit);
    }

    @Override
    protected void initViews() {
        background = findView(R.id.poster_background);
        watermark = findView(R.id.poster_watermark);
    }

    @Override
    protected void initData() {
        bundle = PostcardSharedState.getInstance().getViewModel().currentSelectedBundle();
        if (bundle == null) {
            finish();
            // Returning here keeps the steps below from using a null bundle.
            return;
        }
        View poster = findView(R.id.poster_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poster.getLayoutParams();
        // Width is multiplied before dividing, to keep integer precision. A 1080 px screen with a
        // 600 x 800 template gives 1080 * 800 / 600 = 1440 px. A template width of 0 would throw
        // ArithmeticException.
        params.height = getResources().getDisplayMetrics().widthPixels * bundle.getHeight() / bundle.getWidth();
        poster.setLayoutParams(params);
        background.setState(bundle.getBackground());
        showWatermark();
        // After the activity is recreated the fragment manager restores the picker, so a new one
        // is added only the first time.
        if (getSupportFragmentManager().findFragmentById(R.id.watermark_picker) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.watermark_picker, new PosterWatermarkFragment()).commit();
        }
        choices = PosterWatermarkFragment.observeChoices().subscribe(new Action1<PosterWatermarkFragment.WatermarkChoice>() {
            @Override
            public void call(PosterWatermarkFragment.WatermarkChoice choice) {
                watermarkIndex = choice.templateIndex;
                watermarkColor = choice.colorValue;
                showWatermark();
            }
        });
        findView(R.id.btn_save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                save();
            }
        });
    }

    private int watermarkResId() {
        // watermarkIndex must lie between 1 and the number of resources, or this lookup throws.
        return WatermarkResources.getWatermarkResIds()[watermarkIndex - 1];
    }

    private void showWatermark() {
        watermark.setImageResource(watermarkResId());
        // SRC_IN keeps the watermark's shape and alpha but paints it entirely in watermarkColor.
        watermark.setColorFilter(watermarkColor, PorterDuff.Mode.SRC_IN);
    }

    private void save() {
        PosterBackgroundState state = bundle.getBackground();
        Bundle extras = new Bundle();
        extras.putString("saver_action", PostcardSaveAction.ACTION);
        extras.putInt(SaverService.POSTER_WIDTH, bundle.getWidth());
        extras.putInt(SaverService.POSTER_HEIGHT, bundle.getHeight());
        extras.putString(SaverService.POSTER_BACKGROUND, state.imagePath);
        extras.putString(SaverService.POSTER_IMAGE_MODE, state.imagemode);
        // The colour is sent only for an image-less, unblurred background; any other background
        // sends opaque white.
        extras.putInt(SaverService.POSTER_COLOR, state.imagePath == null && !state.bBlur ? state.color : 0xFFFFFFFF);
        // A radius of 0 tells the saver not to blur.
        extras.putInt(SaverService.POSTER_BLUR, state.bBlur ? state.blurRadius : 0);
        extras.putInt(SaverService.POSTER_WATERMARK, watermarkResId());
        extras.putInt(SaverService.POSTER_WATERMARK_COLOR, watermarkColor);
        // The "saver_action" extra selects the poster save action for the saver.
        AdSaverActivity.start3(this, extras);
    }

    @Override
    protected void onDestroy() {
        // choices is null when initData finished early for lack of a bundle.
        if (choices != null) {
            choices.unsubscribe();
        }
        super.onDestroy();
    }
}
