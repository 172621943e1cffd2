/*
 * Renders one titled row of store resources as a horizontal card list inside a vertical parent
 * list. setContent wraps either StoreController.StoreData or HomeDataLoader items in a
 * SectionData, and bindContent pushes the title, see-all visibility and items into
 * ResourceAdapter. Each card shows the name, a new badge, a lock, download or done icon or live
 * DownloadManager progress, and a Picasso-loaded cover that is then saved to the cache on an io
 * thread. The scroll and touch listeners share the scrolling flag to decide when the parent may
 * intercept drags, and taps open StoreMaterialDetailActivity with the item id and sourceTag.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.home.data.HomeDataLoader;
import com.LorreLio.potobase.home.data.HomeElement;
import com.LorreLio.potobase.shop.controller.StoreController;
import com.LorreLio.potobase.shop.model.ResourceItem;
import com.LorreLio.potobase.utils.FileUtils;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.StringUtil;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.LorreLio.potobase.utils.display.DensityUtil;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.widget.recyclerview.RecyclerItemClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.zoomlayout.CycleRingProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * A titled horizontal list of store resources.
 */
public class StoreMainListItemView extends LinearLayout implements ListItem {

    private RelativeLayout topLayout;

    private TextView titleView;

    private TextView seeAllView;

    private RecyclerView recyclerView;

    private ResourceAdapter adapter;
    
    /**
     * Read once from the application resources and used to turn the 32 dp and 8 dp card margins
     * into pixels.
     */
    private final float density = PotoApplication.getInstance().getResources().getDisplayMetrics().density;

    private View.OnClickListener seeAllListener;

    /**
     * Written by the scroll listener and read by the touch listener and isScrolling; true whenever
     * the list is not idle.
     */
    private boolean scrolling;

    /**
     * Where the user opened the item from, passed on to the detail screen.
     */
    private String sourceTag = "Store";

    /**
     * Null until setContent runs; the click handlers read it without a null check, so setContent
     * must come before the first click.
     */
    private SectionData section;

    public StoreMainListItemView(Context context) {
        super(context);
        initView(context);
    }

    public StoreMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public StoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Data of any other type keeps the previous section and tag and rebinds them; with no earlier
     * section, bindContent would meet a null section.
     */
    public void setContent(Object data) {
        if (data instanceof StoreController.StoreData) {
            StoreSection s = new StoreSection();
            s.setData((StoreController.StoreData) data);
            section = s;

            sourceTag = "Store";
        } else if (data instanceof HomeDataLoader) {
            NewResourcesSection s = new NewResourcesSection();
            // Only home elements of type "resource" reach the row (see loadItems).
            s.loadItems(((HomeDataLoader) data).getItems());
            section = s;

            sourceTag = "Home";
        }

        bindContent();
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    public void resetTopMargin() {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        // Only the top margin is zeroed; the other margins are left as they are.
        p.topMargin = 0;
        topLayout.setLayoutParams(p);
    }

    protected void initView(Context context) {
        inflate(context, R.layout.view_store_main_list_item, this);

        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        titleView = (TextView) findViewById(R.id.title);
        seeAllView = (TextView) findViewById(R.id.text_all);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // set hight of RecyclerView according to the item's height.
        recyclerView.getLayoutParams().height =
                (int) (ScreenUtils.getScreenWidth()/2.5 + DensityUtil.dpToPx(40.0F));

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        adapter = new ResourceAdapter(context);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // While dragging or settling, the parent is told not to intercept; on idle it may
                // intercept again.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    scrolling = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {

            private int downX;

            private int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the parent from intercepting the touch events
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each event first claims the gesture, and only the ACTION_MOVE branch may hand it
                // back to the parent.
                int moveX, moveY;

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // action down
                        downX = x;
                        downY = y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Both origins at 0 mean no ACTION_DOWN was seen since the last ACTION_UP
                        // reset, so this move becomes the origin; a real down at raw (0,0) is
                        // treated the same way.
                        if (downY == 0 && downX == 0) {
                            downX = x;
                            downY = y;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        }

                        // mostly vertical drags go to the parent unless the list is scrolling
                        moveX = x - downX;
                        moveY = y - downY;

                        // Vertical means the vertical move exceeds 1.2 times the horizontal one,
                        // e.g. dx 10, dy 15 gives 12 < 15, so the parent may intercept unless the
                        // list is scrolling; dx 20, dy 15 gives 24 ≥ 15, so the row keeps the
                        // gesture.
                        if (Math.abs(moveX) * 1.2 < Math.abs(moveY)) {
                            if (!scrolling) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                             getParent().requestDisallowInterceptTouchEvent(true);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so scrolling and the item
                // click listener still work.
                return false;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Positions outside the current items, such as -1 or a stale index after
                        // the items change, open nothing.
                        if (position >= 0 && position < section.getItems().size()) {
                            ResourceItem item = (ResourceItem) section.getItems().get(position);
                            StoreMaterialDetailActivity.start(context, item.realmGet$id(), sourceTag);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // A long press acts the same as a tap.
                        if (position >= 0 && position < section.getItems().size()) {
                            ResourceItem item = (ResourceItem) section.getItems().get(position);
                            StoreMaterialDetailActivity.start(context, item.realmGet$id(), sourceTag);
                        }
                    }
                }));

        // Repeated fast taps are filtered before being forwarded, and nothing happens while no
        // see-all listener is set.
        seeAllView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (seeAllListener != null) {
                    seeAllListener.onClick(view);
                }
            }
        });
    }

    public View.OnClickListener getSeeAllListener() {
        return seeAllListener;
    }

    public void setSeeAllListener(View.OnClickListener seeAllListener) {
        this.seeAllListener = seeAllListener;
    }

    private void bindContent() {
        this.titleView.setText(section.getTitle());
        // The see-all link shows only for viewType 1; NewResourcesSection always returns 1, and
        // StoreSection returns 0 when it has no data.
        seeAllView.setVisibility(section.getViewType() == 1 ? VISIBLE : GONE);
        // The adapter keeps this list reference, and a null list is shown as zero cards.
        adapter.setItems(section.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * T is not used by any method; implementations differ only in where the title, view type and
     * items come from.
     */
    public interface SectionData<T> {

        String getTitle();

        int getViewType();

        List<ResourceItem> getItems();
    }

    public class StoreSection implements SectionData<StoreController.StoreData> {

        private StoreController.StoreData data;

        @Override
        public String getTitle() {
            return data == null ? null : data.title;
        }

        @Override
        public int getViewType() {
            return data == null? 0 : data.viewType;
        }

        @Override
        public List<ResourceItem> getItems() {
            // Returns null when no data is set; the adapter then counts zero items.
            return data == null ? null : data.items;
        }

        public void setData(StoreController.StoreData data) {
            this.data = data;
        }
    }

    public class NewResourcesSection implements SectionData<List<HomeElement>> {

        private List<ResourceItem> items;

        @Override
        public String getTitle() {
            return PotoStore.getString(R.string.newelements);
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public List<ResourceItem> getItems() {
            return items;
        }

        public void loadItems(List<HomeElement> element) {
            if (element == null) {
                // A null element list gives an empty row rather than a null one.
                items = new ArrayList<>();
                return;
            }

            List<ResourceItem> list = new ArrayList<>();
            for (HomeElement el : element) {
                // Keeps only elements of type "resource" and casts their data to ResourceItem,
                // preserving their order.
                if (el.getType().equals("resource")) {
                    list.add((ResourceItem) el.getData());
                }
            }
            this.items = list;
        }
    }

    private class ResourceAdapter extends RecyclerView.Adapter {
        private List<ResourceItem> items;

        private Context context;

        public ResourceAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<ResourceItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_store_goods_item, parent,false);
            ResourceViewHolder holder = new ResourceViewHolder(view);
            holder.coverView = (ImageView) view.findViewById(R.id.cover);
            holder.newBadgeView = (ImageView) view.findViewById(R.id.icon_new);
            holder.downloadIconView = (ImageView) view.findViewById(R.id.icon_download);
            holder.leftLabelView = (TextView) view.findViewById(R.id.left_label);
            holder.rightLabelView = (TextView) view.findViewById(R.id.right_label);
            holder.progressView = (CycleRingProgressBar) view.findViewById(R.id.progress_bar);
            holder.coverLayout = (ViewGroup) view.findViewById(R.id.cover_layout);
            holder.coverCard = (ViewGroup) view.findViewById(R.id.cover_card);

            // set badge cover's size
            int cardSize = (int) ((ScreenUtils.getScreenWidth() - 32.0F * density - 8.0F * density)/2.5);
            ViewGroup.LayoutParams params = holder.coverLayout.getLayoutParams();
            params.height = cardSize;
            params.width = cardSize;
            holder.coverLayout.setLayoutParams(params);

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (position < 0) {
                return;
            }

            // getItemCount returns 0 for a null list, so binding only happens while items is set.
            ResourceItem item = items.get(position);

            if (item == null) {
                return;
            }

            final ResourceViewHolder vh = (ResourceViewHolder) holder;
            // A rebind without a recycle drops the progress subscription of the item bound before.
            if (vh.downloadSubscription != null) {
                vh.downloadSubscription.unsubscribe();
            }

            vh.leftLabelView.setText(item.realmGet$displayName());
            // Every view state is reset first because holders are reused across items.
            vh.rightLabelView.setVisibility(View.INVISIBLE);
            vh.newBadgeView.setVisibility(item.realmGet$isNew() == 1 ? View.VISIBLE : View.INVISIBLE);

            // download icon
            vh.downloadIconView.setVisibility(View.INVISIBLE);
            vh.downloadIconView.setImageResource(R.drawable.store_download);
            vh.progressView.setVisibility(View.INVISIBLE);

            // set download info
            if (item.realmGet$marketUrl()!=null && FileUtils.exists(item.realmGet$marketUrl())) { // it's downloaded
                vh.downloadIconView.setVisibility(View.VISIBLE);
                vh.downloadIconView.setImageResource(R.drawable.store_download_done);

            } else if (item.realmGet$absolutePath() == null) {//it's not downloaded
                // lock icon
                if (item.realmGet$unlockType() != ResourceItem.UNLOCKTYPE_NOAD) {
                    // Only the image is swapped here; the icon becomes visible below only when no
                    // download is in progress.
                    vh.downloadIconView.setImageResource(R.drawable.store_locked);
                }

                // check if it's downloading
                DownloadManager.DownloadProgress downloadProgress =
                        DownloadManager.getInstance().getProgress(item.realmGet$id());
                if (downloadProgress == null) {// it's not downloading
                    vh.downloadIconView.setVisibility(View.VISIBLE);
                } else {// it's downloading, show progress on RingProgressBar.
                    vh.progressView.setVisibility(View.VISIBLE);
                    // The float cast avoids integer division, e.g. 30 of 120 gives 0.25 instead of
                    // 0; a total of 0 gives a non-finite value.
                    vh.progressView.setProgress((float) downloadProgress.downloaded / downloadProgress.total);
                    vh.downloadSubscription =
                            DownloadManager.getProgressObservable().subscribe(new Observer<DownloadManager.DownloadProgress>() {

                                @Override
                                public void onCompleted() { }

                                @Override
                                public void onError(Throwable e) { }

                                @Override
                                public void onNext(DownloadManager.DownloadProgress downloadProgress) {
                                    // The progress stream carries events for every download, so
                                    // only events whose resource id matches this item update the
                                    // ring.
                                    if (downloadProgress.resourceId == item.realmGet$id()) {
                                        Log.d(StoreMainListItemView.this.getClass().getSimpleName(),
                                            "download resource rid: " + item.realmGet$id()
                                                + " progress:" + downloadProgress.downloaded +"/"+ downloadProgress.total);

                                        vh.progressView.setProgress((float) downloadProgress.downloaded / downloadProgress.total);
                                    }
                                }


                            });
                }
            } else {// it's downloaded
                vh.downloadIconView.setVisibility(View.VISIBLE);
                vh.downloadIconView.setImageResource(R.drawable.store_download_done);
            }

            String key = CacheDirManager.getCachePath(item.realmGet$mainCover().realmGet$url());
            final String finalPath;
            if (!key.startsWith("http")) {
                finalPath = "file://" + key;
                key = finalPath;
            }
            else finalPath = key;

            // Load cover icon.
            vh.coverView.setScaleType(ImageView.ScaleType.CENTER);
            Picasso.with(PotoApplication.getInstance()).load(key).config(Bitmap.Config.RGB_565).fit().centerCrop().placeholder(R.drawable.blank)
                    .into(vh.coverView, new Callback() {
                        @Override public void onSuccess() {
                            vh.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The bitmap is taken from the loaded drawable on the calling thread,
                            // and only the save runs on the io scheduler.
                            Observable.just(((BitmapDrawable) vh.coverView.getDrawable()).getBitmap())
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Action1<Bitmap>() {
                                        @Override public void call(Bitmap bitmap) {
                                            int index = finalPath.lastIndexOf("/");
                                            if (index != -1) {
                                                // The name keeps its leading slash, e.g. a path
                                                // ending in /cover.png gives "/cover.png".
                                                String name = finalPath.substring(index);
                                                if (!StringUtil.isEmpty(name)) {
                                                    // cache the cover icon
                                                    CacheDirManager.saveBitmap(bitmap, name, false);
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onError() {

                        }
                    });

        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            Log.d("onViewRecycled", holder.toString());

            super.onViewRecycled(holder);
            // Only checked when assertions are enabled; otherwise the cast below relies on every
            // holder coming from onCreateViewHolder.
            assert holder instanceof ResourceViewHolder;

            // stop listening to download progress once the holder is recycled.
            if (((ResourceViewHolder) holder).downloadSubscription != null &&
                    !((ResourceViewHolder) holder).downloadSubscription.isUnsubscribed()) {
                ((ResourceViewHolder) holder).downloadSubscription.unsubscribe();
            }
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;

        ImageView newBadgeView;

        ImageView downloadIconView;

        TextView leftLabelView;

        TextView rightLabelView;

        CycleRingProgressBar progressView;

        /**
         * Set only while bound to an item that is downloading; it is unsubscribed on rebind and on
         * recycle, but the reference is kept.
         */
        Subscription downloadSubscription;

        ViewGroup coverLayout;

        ViewGroup coverCard;

        ResourceViewHolder(View itemView) {
            super(itemView);
        }
    }

}
