/*
 * Base home screen activity. initLayout creates the HomeDataLoader, initViews wires the list,
 * pull-to-refresh and network tip, and initData attaches click listeners, subscribes to store
 * events, adds the header and starts the first reload; initData relies on views found by the two
 * earlier steps. The loader's bus events arrive on updateLayout and onLoadingFinish, which re-post
 * onto the UI: they refresh bottomView from the loader and slide in an error tip after a failed
 * fetch. Between onStart and onStop a download subscription writes finished file paths into the
 * loader, and needsRefresh makes onResume reload after every pause.
 */
package com.LorreLio.potobase.home.view.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.LorreLio.cthulhu.CthpapaActivity;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.home.data.HomeDataLoader;
import com.LorreLio.potobase.home.data.HomeUpdateEvent;
import com.LorreLio.potobase.home.data.LoadingFinishEvent;
import com.LorreLio.potobase.home.view.adapter.HomeListAdapter;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.shop.controller.StoreController;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;
import com.LorreLio.potobase.shop.view.SwipeRefreshLayoutWithLock;
import com.LorreLio.potobase.utils.ImageFileUtil;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.display.DensityUtil;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.OnScrollListView;
import com.LorreLio.potobase.widget.rollheader.RollHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

public class BaseHomeActivity extends BaseActivity {
    /**
     * A one-shot flag consumed by the next onResume of any instance, because the field is static.
     */
    public static boolean showAdOnResume;
    private static List<Bitmap> bitmapCache = new ArrayList<>();
    private final String logTag = "HomeActivity";
    private final int scrollThreshold = 100;
    private final int headerHeight = DensityUtil.dpToPx(30.0F);
    private final int columnCount = 3;
    private HomeDataLoader homeLoader;
    private OnScrollListView contentListView;
    private View headerView;
    private View selfieView;
    private View collageView;
    private View editorView;
    private View posterView;
    private View storeView;
    private StoreMainListItemView bottomView;
    private ImageView moreImage;
    private SwipeRefreshLayoutWithLock refreshLayout;
    private NetworkErrorTipView networkErrorView;
    /**
     * Slides the tip up by its own height, so it ends just above its resting position, over 300
     * ms, and then hides it.
     */
    private Runnable hideErrorTip = new Runnable() {
        @Override
        public void run() {
            // Drops any pending delayed copy of this runnable, so a run triggered early does not
            // start the hide animation a second time later.
            removeCallbacks(hideErrorTip);
            networkErrorView.animate()
                    .setDuration(300)
                    .y(-networkErrorView.getHeight())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            networkErrorView.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();

        }
    };

    private int screenWidth;
    private int homeButtonWidth;
    private Subscription shopSubscription;
    private Subscription mediaSubscription;

    /**
     * Starts true, is cleared by reloadHome and is set again in onPause, so onResume reloads only
     * when no reload has happened since the last pause.
     */
    private boolean needsRefresh = true;
    private long lastBackPressTime = 0;
    /**
     * exitPending and lastBackPressTime form the two-press exit state used by onBackPressed.
     */
    private boolean exitPending = false;
    private LayoutInflater inflater;

    public BaseHomeActivity() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_home);
        inflater = LayoutInflater.from(this);
        screenWidth = ScreenUtils.getScreenWidth();
        homeButtonWidth = getResources().getDimensionPixelSize(R.dimen.home_btn_width);
        homeLoader = new HomeDataLoader();

        bindHeaderViews();
    }

    /**
     * Attaches the store-opening listener to the storeView field; HomeActivity overrides this hook
     * and uses the view it is passed as its gift-box container.
     */
    protected void setStoreClickListener(View view) {
        storeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ImageFileUtil.open(activity, Uri.parse(ImageFileUtil.getStoreUri()), null);
            }
        });
    }

    /**
     * Must run before initData, which passes storeView and moreImage on to the click setup.
     */
    private void bindHeaderViews() {
        moreImage = findView(R.id.img_more);
        storeView = findView(R.id.img_store);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the store subscription is ended here, because the download subscription is already
        // released in onStop.
        if (shopSubscription != null && !shopSubscription.isUnsubscribed()) {
            shopSubscription.unsubscribe();
        }
    }

    @Override
    protected void initViews() {

        networkErrorView = findView(R.id.networkview);
        networkErrorView.setType(1);
        networkErrorView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The spinner is turned on by hand because a tap on the tip does not go through
                // the swipe gesture that would normally show it.
                refreshLayout.setRefreshing(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadHome();
                    }
                });
            }
        });

        contentListView = findView(R.id.listview_content);
        refreshLayout = findView(R.id.refreshlayout);
        contentListView.setOnScrollerListener(new OnScrollListView.OnScrollListener() {

            @Override
            public void onScrollYChanged(int scrollY) {
                // The tip follows the list's scroll offset and is hidden once it sits wholly above
                // the top: with a height of 120 and a scrollY of -130, 120 + (-130) = -10, which
                // is below 0, so it is hidden.
                networkErrorView.setY(scrollY);
                if (networkErrorView.isShown() &&
                        networkErrorView.getHeight() + scrollY < 0) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old error tip is hidden before the new fetch, so it cannot stay on screen
                // while that fetch runs.
                if (networkErrorView.isShown()) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                }
                reloadHome();
            }
        });


        // Inflated with no parent and added to the list later in initData; the header's child
        // views are looked up here so that initData can attach listeners to them.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_home_header, null);
        selfieView = findViewIn(headerView, R.id.view_selfie);
        collageView = findViewIn(headerView, R.id.view_collage);
        editorView = findViewIn(headerView, R.id.view_editor);
        posterView = findViewIn(headerView, R.id.view_poster);
        bottomView = findViewIn(headerView, R.id.bottom_view);
        bottomView.resetTopMargin();
        refreshLayout.setOnScrollLockListener(bottomView);
        bottomView.setSeeAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFileUtil.open(activity, Uri.parse(ImageFileUtil.getStoreUri()), null);
            }
        });
    }

    @Override
    protected void initData() {
        setStoreClickListener(storeView);
        setClickListeners(moreImage, selfieView, collageView, editorView, posterView);
        shopSubscription = StoreController.getEventObservable().subscribe(
                new Observer<StoreController.StoreEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(StoreController.StoreEvent storeEvent) {
                        // Only error-free store events redraw bottomView from the loader's current
                        // data.
                        if (storeEvent.error == null) {
                            bottomView.setContent(homeLoader);
                        }
                    }
                });

        // The guard adds the header only once, even if initData runs again on the same list.
        if (contentListView.getHeaderViewsCount() == 0) {
            contentListView.addHeaderView(headerView);
        }
        reloadHome();
        contentListView.setAdapter(new HomeListAdapter(this));
    }

    @Subscribe
    public void updateLayout(HomeUpdateEvent event) {
        // The event arrives on the loader's background thread, so the view update is posted to run
        // on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                bottomView.setContent(homeLoader);
                List<RollHeaderView.HeaderSizeProvider> providers = new ArrayList<>();
                providers.add(new RollHeaderSizer());
            }
        });
    }

    @Subscribe
    public void onLoadingFinish(final LoadingFinishEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                // The tip appears only after a failed remote fetch while the list's scrollY is at
                // least -10. It slides from just above the top to 0 in 300 ms. Removing the
                // pending hide before rescheduling it means a second failure restarts the 4-second
                // window instead of letting an earlier timer hide the tip too soon. The spinner is
                // stopped whether the fetch succeeded or failed.
                if (!event.isSuccess() && contentListView.getScrollY() >= -10) {
                    networkErrorView.setY(-networkErrorView.getHeight());
                    networkErrorView.setVisibility(View.VISIBLE);
                    networkErrorView.animate()
                            .setDuration(300)
                            .y(0)
                            .start();
                    removeCallbacks(hideErrorTip);
                    postDelayed(hideErrorTip, 4000);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh subscription is made on every start and ended in onStop, so download results
        // arriving while stopped are not applied. Only successful events with a non-empty path are
        // applied, and bottomView is redrawn only when setResourcePath found a matching item.
        mediaSubscription = DownloadManager.observeDownloads().subscribe(
                new Observer<DownloadManager.MediaEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(DownloadManager.MediaEvent mediaEvent) {
                        if (mediaEvent.error == null && !StringUtil.isEmpty(mediaEvent.path)) {
                            if (homeLoader.setResourcePath(mediaEvent.id, mediaEvent.path)) {
                                bottomView.setContent(homeLoader);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaSubscription != null && !mediaSubscription.isUnsubscribed()) {
            mediaSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showAdOnResume) {
            // The flag is cleared before the ad check, so it is used up even when no ad has
            // loaded.
            showAdOnResume = false;
            if (AdUtil.getGifboxHomeAd().hasLoadedAd()) {
                CthpapaActivity.startAutoSkip(this);
            }
        }

        if (needsRefresh) {
            reloadHome();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each header view maps to a category number from 1 to 4, which openCategory turns into a
        // target URI.
        switch (v.getId()) {
            case R.id.img_more:
                ImageFileUtil.open(activity, Uri.parse(ImageFileUtil.getMoreUri()), null);
                break;
            case R.id.view_selfie:
                openCategory(1);
                break;
            case R.id.view_collage:
                openCategory(2);
                break;
            case R.id.view_editor:
                openCategory(3);
                break;
            case R.id.view_poster:
                openCategory(4);
                break;
        }
    }

    private void reloadHome() {
        Log.d("abc", "abc");
        // Starts with the file load, which then chains into the remote fetch.
        homeLoader.loadCachedHome();
        needsRefresh = false;
    }

    /**
     * Category 4 opens the poster screen at once, with no permission request. The other categories
     * first need READ_EXTERNAL_STORAGE, and denying it shows a toast. Category 1 also asks for
     * CAMERA, and a denied camera request does nothing.
     */
    private void openCategory(final int category) {
        if (category == 4) {
            String path = ImageFileUtil.getPosterUri();
            ImageFileUtil.open(activity, Uri.parse(path), null);
        } else {
            getPermissionHelper().request(new PermissionCallback(
                    Manifest.permission.READ_EXTERNAL_STORAGE) {
                @Override
                protected void onGranted() {
                    MediaUpdateService.start(activity, true);
                    String path = "";
                    switch (category) {
                        case 1:
                            path = ImageFileUtil.getSelfieUri();
                            break;
                        case 2:
                            path = ImageFileUtil.getCollageUri();
                            break;
                        case 3:
                            path = ImageFileUtil.getEditorUri();
                            break;
                        case 4:
                            path = ImageFileUtil.getPosterUri();
                            break;
                    }

                    if (category == 1) {
                        getPermissionHelper().request(new PermissionCallback(
                                Manifest.permission.CAMERA) {
                            @Override
                            protected void onGranted() {
                                ImageFileUtil.open(activity, Uri.parse(ImageFileUtil.getSelfieUri()), null);
                            }

                            @Override
                            protected void onDenied() {
                            }
                        });
                    } else {
                        ImageFileUtil.open(activity, Uri.parse(path), null);
                    }


                }

                @Override
                protected void onDenied() {
                    showToast(getString(R.string.no_permission));
                }
            });
        }
    }

    // Back has to be pressed twice within 30 seconds to exit.
    @Override
    public void onBackPressed() {
        // A second press 20 s after the first exits, while one after 31 s shows the toast again
        // and restarts the window.
        if (exitPending && System.currentTimeMillis() - lastBackPressTime <= 30 * 1000) {
            exitPending = false;
            super.onBackPressed();
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
            exitPending = true;
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    private enum ToolsType {
        SETTING,
        STORE,
        GIFTBOX
    }

    /**
     * Height is the display width scaled by 492/720, so a display 1080 px wide gives a height of
     * 1080 / 720 × 492 = 738 px.
     */
    private static class RollHeaderSizer implements RollHeaderView.HeaderSizeProvider {
        @Override
        public float getHeaderWidth() {
            return ScreenUtils.getDisplayWidth();
        }

        @Override
        public float getHeaderHeight() {
            return ScreenUtils.getDisplayWidth() / 720.0f * 492;
        }
    }
}
