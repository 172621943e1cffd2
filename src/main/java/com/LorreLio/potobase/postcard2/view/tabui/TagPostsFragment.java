/*
 * Shows a two-column grid of poster covers for one tag, read from the view model of the host
 * activity or parent fragment. Pull-to-refresh and load-more both ask that model for data, and the
 * outcome comes back through `postChanged` as a `PostcardEvent`. Because every tag's fragment gets
 * every event, each one filters by its own tag. On success the grid is rebound and the loading
 * indicators are closed after 500 ms. On failure the indicators are closed and, if the model holds
 * no posters, a retry tip is shown centred in the root layout. A card tap records the poster's id
 * in the model, asks for storage read permission, and then opens either the editor or the preview
 * screen.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.decoration.GridItemDecoration;
import com.LorreLio.potobase.postcard2.view.PostcardPreviewActivity;
import com.LorreLio.potobase.postcard2.view.PosterEditActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.LorreLio.potobase.widget.NetworkErrorTipView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.mylhyl.crlayout.SwipeRefreshAdapterView;
import com.mylhyl.crlayout.SwipeRefreshRecyclerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TagPostsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {

    /**
     * Implemented by whatever hosts this fragment; it supplies the shared model and the activity
     * used for permission requests.
     */
    public interface PosterHost {
        PostcardListViewModel getViewModel();

        BaseActivity getBaseActivity();
    }

    private SwipeRefreshRecyclerView listView;
    private PostCardAdapter cardAdapter;
    private PosterHost host;
    // Blocks repeated item clicks until the next resume
    private boolean itemClicked = false;
    /**
     * Causes the refreshing indicator to show on the first resume of this instance only; a new
     * instance created by the pager shows it again.
     */
    private boolean firstResume = true;
    /**
     * The retry tip currently added to `rootLayout`, or null; keeping it here lets a later event
     * remove it and stops duplicates from being added.
     */
    private NetworkErrorTipView errorTip;
    private RelativeLayout rootLayout;

    @Subscribe
    public void postChanged(PostcardEvent event) {
        // `isAdded` ensures `host` and the views are still present; cancelled events are ignored.
        if (isAdded() && !event.isCanceled()) {
            if (!event.getTag().equals(getPostTag())) return;
            if (event.isSuccess()) {
                cardAdapter.notifyDataSetChanged();
                // A reload that succeeds takes away a tip left by an earlier failure.
                if (errorTip != null) {
                    rootLayout.removeView(errorTip);
                    errorTip = null;
                }
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listView.setLoading(false, true);
                        listView.setRefreshing(false);
                    }
                };
                // The indicators are stopped after 500 ms instead of at once.
                listView.postDelayed(r, 500);

            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listView.setRefreshing(false);
                        listView.setLoading(false, false);
                    }
                };
                listView.postDelayed(r, 500);
                // This tests `posterCount()` without a tag, not this tab's count, and it shows the
                // tip only if none is already on screen.
                if (host.getViewModel().posterCount() == 0 && errorTip == null) {
                    NetworkErrorTipView errorTipView = new NetworkErrorTipView(getActivity());
                    errorTipView.setType(0);
                    errorTipView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // Shows the spinner, asks the model for a full reload via the
                            // no-argument `initPostCardSources`, and removes the tip; the result
                            // comes back as a new event.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setRefreshing(true);
                                }
                            });
                            host.getViewModel().initPostCardSources();
                            rootLayout.removeView(errorTip);
                            errorTip = null;
                        }
                    });
                    // `addView` gives the tip `RelativeLayout.LayoutParams`, which the cast relies
                    // on; the fields are changed on that same object.
                    rootLayout.addView(errorTipView);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) errorTipView.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Converts 44 dp to pixels; for example, at density 3.0 the height is 132 px.
                    params.height = (int) (44 * PotoApplication.getInstance().getResources().getDisplayMetrics().density);
                    params.width = ScreenUtils.getScreenWidth();
                    errorTip = errorTipView;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (isAdded()) {
            host.getViewModel().initPostCardSources(getPostTag());
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Binds covers from the model that holds this tab's posters; row count and cover paths are
     * looked up by this fragment's tag.
     */
    private class PostCardAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;

        /**
         * Held weakly; if the model has been collected, the grid reports zero rows and binds
         * nothing.
         */
        private WeakReference<PostcardListViewModel> modelRef = null;

        public PostCardAdapter(PostcardListViewModel model, String tag) {
            modelRef = new WeakReference<>(model);
        }

        void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_item, parent, false);
            PostCardAdapter.PostCardViewHolder holder = new PostCardAdapter.PostCardViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PostCardAdapter.PostCardViewHolder viewHolder = (PostCardAdapter.PostCardViewHolder) holder;
            PostcardListViewModel model = modelRef.get();
            if (model != null) {
                String localPath = model.coverUriAtIndex(position, getPostTag());
                if (!localPath.startsWith("http"))
                    localPath = "file://" + localPath;
                // `CENTER` keeps the placeholder at its own size; `onSuccess` switches to
                // `CENTER_CROP` for the loaded cover.
                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);

                final String uri = localPath;

                // Each cover is decoded at half the screen width on each side to match the
                // two-column grid, and `RGB_565` uses 2 bytes per pixel instead of 4.
                Picasso.with(PotoApplication.getInstance())
                        .load(localPath)
                        .config(Bitmap.Config.RGB_565)
                        .resize(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenWidth() / 2)
                        .centerCrop()
                        .placeholder(R.drawable.blank)
                        .into(viewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Cache the loaded cover on a background thread
                                Observable.just(((BitmapDrawable) viewHolder.image.getDrawable()).getBitmap())
                                        .observeOn(Schedulers.io())
                                        .subscribe(new Action1<Bitmap>() {
                                            @Override
                                            public void call(Bitmap o) {
                                                saveBitmap(o);
                                            }

                                            public void saveBitmap(Bitmap bitmap) {
                                                int start = uri.lastIndexOf("/");
                                                if (start != -1) {
                                                    String path = uri.substring(start);
                                                    if (!StringUtil.isEmpty(path)) {
                                                        CacheDirManager.saveBitmap(bitmap, path, false);
                                                    }
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // Stores the bound position on the card.
                viewHolder.cardView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            PostcardListViewModel model = modelRef.get();
            // Counts only the posters for this fragment's tag.
            if (model != null) return model.posterCount(getPostTag());
            return 0;
        }

        private class PostCardViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            CardView cardView;

            PostCardViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.imageView);
                cardView = (CardView) itemView.findViewById(R.id.cardview_bg);
                cardView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        int position = getAdapterPosition();
                        if (clickListener != null) {
                            PostcardListViewModel model = modelRef.get();
                            if (model != null) {
                                // The current id is set in the model before the listener runs, so
                                // the screen it opens can read which poster was chosen.
                                model.setCurentId(model.getEntity(position, getPostTag()).realmGet$id());
                            }
                            clickListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

    }

    /**
     * The tag is kept in the arguments so a fragment re-created by the system still knows its tag;
     * `getPostTag` needs those arguments to be present.
     */
    public static TagPostsFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", argument);
        TagPostsFragment postsFragment = new TagPostsFragment();
        postsFragment.setArguments(bundle);
        return postsFragment;
    }

    private String tag;

    /**
     * Reads the tag lazily once and caches it; a missing key gives an empty string.
     */
    private String getPostTag() {
        if (tag == null) {
            tag = getArguments().getString("tag", "");
        }
        return tag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PosterHost) {
            host = (PosterHost) context;
        }
        // If both the activity and the parent fragment are hosts, the parent fragment wins because
        // it is assigned last.
        if (getParentFragment() instanceof PosterHost) {
            host = (PosterHost) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; the callbacks check `isAdded` before they touch `host`.
        host = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posttag, container, false);
        listView = findView(view, R.id.postcard_listview);
        rootLayout = findView(view, R.id.root_layout);
        // Needs `host`, which `onAttach` sets only when the activity or parent fragment implements
        // `PosterHost`.
        cardAdapter = new PostCardAdapter(host.getViewModel(), getPostTag());
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new GridItemDecoration(getActivity(), 1));
        listView.setAdapter(cardAdapter);
        listView.setLoadAnimator(true);
        listView.setLoadLayoutResource(R.layout.poster_loading);
        listView.setOnListLoadListener(this);
        listView.setOnRefreshListener(this);
        com.mylhyl.crlayout.internal.LoadConfig config = listView.getLoadConfig();
        config.setLoadTextColor(Color.BLACK);
        config.setLoadText(getString(R.string.loading));
        config.setLoadCompletedText(getString(R.string.poster_load_complete));

        cardAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                if (isAdded()) {
                    // Blocks further taps after the first until `onResume` resets the flag, so
                    // only one screen is launched.
                    if (itemClicked) return;
                    itemClicked = true;
                    if (Build.VERSION.SDK_INT >= 16) {
                    }
                    host.getBaseActivity().getPermissionHelper().request(new com.LorreLio.potobase.utils.permission.PermissionCallback(Manifest.permission.READ_EXTERNAL_STORAGE) {

                        @Override
                        protected void onGranted() {
                            if (isAdded()) {
                                MediaUpdateService.start(getActivity(), true);
                                // The first child of the card, if an image, is passed on as the preview
                                ImageView preview = null;
                                // Passes the card's first child as the preview only if that child
                                // is an `ImageView`; otherwise null is passed.
                                if (view instanceof ViewGroup) {
                                    ViewGroup vp = (ViewGroup) view;
                                    if (vp.getChildCount() > 0 && vp.getChildAt(0) instanceof ImageView) {
                                        preview = (ImageView) vp.getChildAt(0);
                                    }
                                }
                                // If the current template exists, the editor opens; otherwise the
                                // preview screen opens.
                                if (host.getViewModel().currentTemplateIsExists()) {
                                    PosterEditActivity.start(getActivity(), host.getViewModel(), preview);
                                } else {
                                    PostcardPreviewActivity.start(getActivity(), host.getViewModel(), preview);
                                }

                                // Turns off the transition animation for the screen just started.
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }

                        @Override
                        protected void onDenied() {
                            if (isAdded()) {
                                showToast(getString(R.string.no_permission));
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // Posted so the spinner is set after the list has been attached and laid out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(true);
                }
            });
        }

        firstResume = false;
        // Re-enables card taps when returning from a launched screen.
        itemClicked = false;
    }

    @Override
    public void onListLoad() {
        if (isAdded()) {
            host.getViewModel().getPostCardLoadMoreByTag(getPostTag());
        }
    }
}
