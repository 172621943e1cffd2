/*
 * Shows postcard templates in a two-column grid with pull-to-refresh and load-more, both handed to
 * PostcardListViewModel. Results come back as a PostcardEvent through the @Subscribe handler,
 * which ends the spinners, refreshes the adapter, and adds or removes a retry tip when nothing has
 * loaded. Tapping an item first asks for permission to read external storage. It then opens the
 * editor for a template already present, or the preview otherwise, passing along the tapped item's
 * image for the transition. The permissionRequested flag blocks further taps until the next
 * onResume.
 */
package com.LorreLio.potobase.postcard2.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.decoration.ListItemDecoration;
import com.LorreLio.potobase.postcard2.view.tabui.PostcardEvent;
import com.LorreLio.potobase.postcard2.view.tabui.PosterSelectorActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.permission.PermissionCallback;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.mylhyl.crlayout.internal.LoadConfig;
import com.squareup.otto.Subscribe;

public class PostcardListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {
    private final String tag = PostcardListActivity.class.getSimpleName();

    private PostcardListViewModel viewModel;
    private PostcardAdapter adapter;
    private SwipeRefreshRecyclerView postcardList;
    private NetworkErrorTipView errorTipView;
    private ViewGroup rootLayout;

    /**
     * Lets onResume show the refresh spinner only the first time the screen appears.
     */
    private boolean firstResume = true;
    /**
     * Set on the first tap and cleared in onResume, so repeated taps before that start at most one
     * permission request and one launch.
     */
    private boolean permissionRequested = false;

    /**
     * Opens PosterSelectorActivity rather than this class.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PosterSelectorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_postcard_list);
    }

    @Override
    protected void initViews() {
        postcardList = findView(R.id.postcard_listview);
        rootLayout = findView(R.id.root_layout);

    }

    @Override
    protected void initData() {
        viewModel = new PostcardListViewModel();
        adapter = new PostcardAdapter(viewModel);
        postcardList.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
        postcardList.addItemDecoration(new ListItemDecoration(this, 1));
        postcardList.setAdapter(adapter);
        postcardList.setLoadAnimator(true);
        postcardList.setLoadLayoutResource(R.layout.poster_loading);
        // Load-more at the end of the list calls onListLoad and pull-down calls onRefresh. Both
        // report their outcome through postListChanged.
        postcardList.setOnListLoadListener(this);
        postcardList.setOnRefreshListener(this);
        LoadConfig loadConfig = postcardList.getLoadConfig();
        loadConfig.setLoadTextColor(0xff000000);
        loadConfig.setLoadText(getString(R.string.loading));
        loadConfig.setLoadCompletedText(getString(R.string.poster_load_complete));

        adapter.setOnItemClickListener(new PostcardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
                if (permissionRequested) {
                    return;
                }
                permissionRequested = true;

                if (Build.VERSION.SDK_INT >= 0x10) {
                }
                getPermissionHelper().request(new PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {
                    @Override
                    protected void onGranted() {
                        MediaUpdateService.start(PostcardListActivity.this.context, true);

                        // 获取点击Item的图片，用于activity间共享
                        ImageView imageView = null;
                        // Only a first child that is an ImageView is shared. Otherwise null is
                        // passed, and the next screen opens without the image transition.
                        if (parent instanceof ViewGroup) {
                            ViewGroup parentViewGroup = (ViewGroup) parent;
                            if (parentViewGroup.getChildCount() > 0
                                    && parentViewGroup.getChildAt(0) instanceof ImageView) {
                                imageView = (ImageView) parentViewGroup.getChildAt(0);
                            }
                        }

                        // A template already available goes straight to editing; otherwise the
                        // preview screen handles the download.
                        if (viewModel.currentTemplateIsExists()) {
                            PosterEditActivity.start(PostcardListActivity.this, viewModel, imageView);
                        } else {
                            PostcardPreviewActivity.start(PostcardListActivity.this, viewModel, imageView);
                        }

                        // Turns off the window animation, so the next screen's own transition from
                        // the tapped image is what shows.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    protected void onDenied() {
                        // permissionRequested stays set after a denial until onResume runs.
                        showToast(getString(R.string.no_permission));
                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because viewModel is only assigned in initData.
        if (viewModel != null) {
            viewModel.clear();
        }
    }


    /**
     * Receives load results for both refresh and load-more. Each branch ends its spinner after a
     * 500 ms delay.
     */
    @Subscribe
    public void postListChanged(PostcardEvent event) {

        // On success, only refresh results stop the pull-to-refresh spinner here. A failure stops
        // it in the else branch instead.
        if (event.isRefresh()) {
            postcardList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postcardList.setRefreshing(false);
                }
            }, 500);

        }

        if (event.isSuccess()) {
            adapter.notifyDataSetChanged();
            // A reload that succeeds takes away a tip left by an earlier failure.
            if (errorTipView != null) {
                rootLayout.removeView(errorTipView);
                errorTipView = null;
            }
            // Passes true as the second argument here and false in the failure branch.
            postcardList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postcardList.setLoading(false, true);
                }
            }, 500);
        } else {
            postcardList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postcardList.setRefreshing(false);
                    postcardList.setLoading(false, false);
                }
            }, 500);
            // 如果加载失败，显示UI
            if (viewModel.posterCount() == 0 && errorTipView == null) {
                // This local shadows the field, and the field is only set at the end. The click
                // handler reads the field, which by then holds this view.
                NetworkErrorTipView errorTipView = new NetworkErrorTipView(this);
                errorTipView.setType(0);
                errorTipView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Posted to the list's queue, so the spinner starts after the click is
                        // handled. The reload's result returns through postListChanged.
                        postcardList.post(new Runnable() {
                            @Override
                            public void run() {
                                postcardList.setRefreshing(true);
                            }
                        });
                        viewModel.initPostCardSources();
                        // The tip is removed before the reload result arrives, so another failure
                        // with an empty list adds a fresh tip.
                        rootLayout.removeView(PostcardListActivity.this.errorTipView);
                        PostcardListActivity.this.errorTipView = null;
                    }
                });
                rootLayout.addView(errorTipView);
                // Layout params exist only after addView. The cast assumes rootLayout is a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorTipView.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Converts 44 dp to pixels: at density 3.0 the tip is 132 px tall, and it spans
                // the screen width.
                params.height = (int) (44 * PotoApplication.getInstance().getResources().getDisplayMetrics().density);
                params.width = ScreenUtils.getScreenWidth();
                // 这里需要更新 errorTipView 引用
                this.errorTipView = errorTipView;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the view's queue, so it runs after the pending layout work rather than inside
        // onResume.
        if (firstResume) {
            postcardList.post(new Runnable() {
                @Override
                public void run() {
                    postcardList.setRefreshing(true);
                }
            });
        }
        firstResume = false;
        // Any resume re-enables item taps, for example returning from the editor or the preview.
        permissionRequested = false;
    }

    @Override
    public void onRefresh() {
        viewModel.initPostCardSources();
    }

    @Override
    public void onListLoad() {
        viewModel.getPostCardInfoListLoadMore();
    }


}
