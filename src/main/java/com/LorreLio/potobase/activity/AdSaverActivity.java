/*
 * Save screen built on the ad progress screen. It asks for the storage write permission, starts
 * SaverService for the save action named in the intent, and logs analytics about the save and the
 * photo sources. Progress is followed through a broadcast receiver rather than the event bus,
 * whose handler is overridden empty. Progress broadcasts animate the bar; a saved broadcast scans
 * the file and animates to full, which ends in the done state; a failure or a denied permission
 * shows retry. Finishing is allowed only while touches are enabled, and it opens ShareActivity
 * first when a file was saved.
 */
package com.LorreLio.potobase.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.event.ProgressEvent;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSaveAction;
import com.LorreLio.potobase.service.EditorSaveAction;
import com.LorreLio.potobase.service.MediaScanner;
import com.LorreLio.potobase.service.SaverAction;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.ad.NativeAdLoader;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class AdSaverActivity extends AdProgressActivity {

    private SaverReceiver saverReceiver;
    /**
     * Set only by onSaved; when non-null, finish opens the share screen for it.
     */
    private File savedFile;

    private ValueAnimator progressAnimator;

    @Override
    protected NativeAdLoader getAdManager() {
        // Uses the save ad loader instead of the download loader used by the parent.
        return AdUtil.getSaveAd();
    }

    /**
     * Copies the bundle's entries into the intent; requestPermissionAndSave later reads
     * saver_action, c_layout and imageentity from them.
     */
    public static void start3(Activity activity, final Bundle bundle) {
        Intent intent = new Intent(activity, AdSaverActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }


    /**
     * Created lazily and reused, and cancelled if already running, so only one animation drives
     * the bar at a time. Each frame maps the value onto the bar: with max 100, a value of 0.42
     * sets progress 42 and the text "42%".
     */
    private ValueAnimator getProgressAnimator() {
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setDuration(1500);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    int progress = (int) (progressBar.getMax() * fraction);
                    progressBar.setProgress(progress);
                    progressText.setText((int) (100f * (fraction)) + "%");

                    // The done state is reached only when the animated value hits 1, which happens
                    // for a target of 1f.
                    if (fraction == 1) {
                        showDoneState();
                    }

                }
            });
        } else {
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
        }
        return progressAnimator;
    }

    /**
     * Starts from the bar's current fraction, for example 30 of 100 is 0.3. The duration scales
     * with the distance: going from 0.2 to 0.8 takes 1500 × 0.6 = 900 ms, moving backwards is also
     * positive because of abs, and zero distance gives 0 ms.
     */
    private void animateProgressTo(float targetFraction) {
        float currentFraction = (float) progressBar.getProgress() / progressBar.getMax();
        ValueAnimator animator = getProgressAnimator();
        animator.setFloatValues(currentFraction, targetFraction);
        animator.setDuration((int) (1500f * Math.abs(currentFraction - targetFraction)));
        animator.start();
    }

    @Override
    protected void initData() {
        super.initData();

        // Runs after super.initData, so these strings replace any text_loading or text_complete
        // values from the intent.
        loadingText.setText(PotoStore.getString(R.string.saving));
        doneText.setText(PotoStore.getString(R.string.saved));
        retryLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                requestPermissionAndSave();
            }
        });


        // One receiver handles broadcasts from all three save actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SaverAction.ACTION);
        filter.addAction(PostcardSaveAction.ACTION);
        filter.addAction(EditorSaveAction.ACTION);

        saverReceiver = new SaverReceiver() {
            @Override
            public void onSaved(String path) {
                savedFile = new File(path);
                MediaScanner.scanFile(context, savedFile);
                animateProgressTo(1f);
            }

            @Override
            public void onFailed(String path) {
                // Failure and progress callbacks switch to the UI thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRetryState();
                    }
                });
            }

            @Override
            public void onProgress(float value) {
                final float val = value;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateProgressTo(val);
                    }
                });

            }
        };

        // Registered before the save starts so no broadcast is missed; it is unregistered in
        // onDestroy.
        registerReceiver(saverReceiver, filter);
        requestPermissionAndSave();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which in turn fires the dismiss listener.
        unregisterReceiver(saverReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // While loading, touches are disabled and this call is ignored entirely, so neither the
        // close button nor back leaves the screen.
        if (isTouchEnabled()) {
            if (savedFile != null) {
                shareSavedFile();
            }
            super.finish();
        }
    }

    private void shareSavedFile() {
        ShareActivity.start(this, savedFile);
    }


    @Override
    protected void showLoadingState() {
        super.showLoadingState();

    }

    /**
     * Left empty so bus progress events have no effect here; progress comes only from
     * saverReceiver.
     */
    @Override
    @Subscribe
    public void progressChanged(ProgressEvent event) {
    }

    /**
     * Also the retry path: the retry layout's click calls this again, which returns to the loading
     * state.
     */
    private void requestPermissionAndSave() {
        getPermissionHelper().request(new PermissionCallback("android.permission.WRITE_EXTERNAL_STORAGE") {

            @Override
            protected void onGranted() {
                showLoadingState();

                // saver_action picks the service action. If it matches none of the three, nothing
                // is started and the loading state remains.
                if (SaverAction.ACTION.equals(getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSave(context, getIntent().getExtras(), SaverAction.ACTION);
                    getAnalytics().logEvent("save", "Collage");

                    // Counts layout images by source. Entries without an image are skipped, and a
                    // missing or unreadable c_layout extra is caught, leaving the list empty and
                    // logging no counts.
                    int countCamera = 0;
                    int countAlbum = 0;
                    ArrayList<PrinceEntity> list = new ArrayList<PrinceEntity>();
                    try {
                        list.addAll((ArrayList<PrinceEntity>) getIntent().getExtras().getSerializable("c_layout"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (PrinceEntity entity : list) {
                        if (entity.getImage() != null) {
                            if (entity.getImage().isFromCamera()) {
                                countCamera++;
                            } else {
                                countAlbum++;
                            }
                        }
                    }
                    // Only non-zero counts are logged; 2 camera images and 1 album image give two
                    // logCount calls.
                    if (countCamera > 0) {
                        getAnalytics().logCount("photoFrom", countCamera, "Camera");
                    }
                    if (countAlbum > 0) {
                        getAnalytics().logCount("photoFrom", countAlbum, "Album");
                    }
                } else if (PostcardSaveAction.ACTION.equals(getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSave(context, getIntent().getExtras(), PostcardSaveAction.ACTION);
                    getAnalytics().logEvent("save", "Design");

                    int countCamera = 0;
                    int countAlbum = 0;
                    ArrayList<PrinceEntity> list = new ArrayList<PrinceEntity>();
                    try {
                        list.addAll((ArrayList<PrinceEntity>) getIntent().getExtras().getSerializable("c_layout"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (PrinceEntity entity : list) {
                        if (entity.getImage() != null) {
                            if (entity.getImage().isFromCamera()) {
                                countCamera++;
                            } else {
                                countAlbum++;
                            }
                        }
                    }
                    if (countCamera > 0) {
                        getAnalytics().logCount("photoFrom", countCamera, "Camera");
                    }
                    if (countAlbum > 0) {
                        getAnalytics().logCount("photoFrom", countAlbum, "Album");
                    }
                } else if (EditorSaveAction.ACTION.equals(getIntent().getStringExtra("saver_action"))) {
                    SaverService.startSave(context, getIntent().getExtras(), EditorSaveAction.ACTION);
                    getAnalytics().logEvent("save", "Editor");

                    // The editor path always logs a single photo, counted as 1.0 under either
                    // Camera or Album.
                    ImageEntity imageEntity = (ImageEntity) getIntent().getExtras().getSerializable("imageentity");
                    if (imageEntity.isFromCamera()) {
                        getAnalytics().logCount("photoFrom", 1.0, "Camera");
                    } else {
                        getAnalytics().logCount("photoFrom", 1.0, "Album");
                    }
                }
            }

            @Override
            protected void onDenied() {
                // Denial shows a toast and the retry state, from which the user can ask again.
                showToast(getString(R.string.no_permission));
                showRetryState();
            }

        });
    }
}
