/*
 * Shows the store screen: a ListView with a banner header and section rows backed by
 * StoreController. initLayout creates the controller, initViews finds the list, and initData adds
 * the header, fills the banner, binds the adapter to the controller's store data, starts loading
 * and subscribes to StoreEvent. initData therefore depends on the two earlier steps having run.
 * Events without data and every onStart redraw the rows, and onDestroy releases the controller and
 * ends the subscription.
 */
package com.LorreLio.potobase.shop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.shop.controller.StoreController;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.widget.rollheader.RollHeaderView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class BaseStoreMainActivity extends BaseActivity {
    // ======================= Resources ========================
    private StoreController storeController;

    // ========================= View =========
    private ListView listView;

    private RollHeaderView headerView;

    private Subscription subscription;

    private StoreListAdapter adapter;

    // ====================== Init ======================
    public static void openStore(Context context) {
        // Launches the StoreMainActivity subclass, not this class; the cast below requires the
        // context to be an Activity.
        Intent intent = new Intent(context, StoreMainActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,
            R.anim.slide_out_top);
    }

    @Override protected void onDestroy() {
        // The controller may still be null if the activity is destroyed before initLayout has run.
        if (storeController != null) {
            storeController.release();
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    // ========================= Lifecycle ====================
    @Override protected void initLayout() {
        setContentView(R.layout.activity_shop_main);
        storeController = new StoreController();
    }

    @Override protected void initViews() {
        listView = findView(R.id.list_content_view);
    }

    @Override protected void initData() {
        StoreMainHeaderView v = new StoreMainHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(v);

        headerView = v.getImageCycleView();
        setupBanner();

        // The adapter is built on the controller's store data before loadData starts, so results
        // appear on a later notifyDataSetChanged.
        adapter = new StoreListAdapter(this, 0, storeController.getStoreData());
        listView.setAdapter(adapter);
        storeController.loadData();

        // listen to StoreEvent
        subscription = StoreController.getEventObservable().subscribe(new Action1<StoreController.StoreEvent>() {

            @Override public void call(StoreController.StoreEvent storeEvent) {
                // Only events with null data trigger a redraw here; events that carry data are
                // ignored by this screen.
                if (storeEvent.data == null) {
                    refreshBanner();
                }
            }
        });

        getAnalytics().logEvent("event_name_shop_open");
    }

    @Override protected void onStart() {
        super.onStart();
        // Redraws the rows each time the activity becomes visible, not only when an event arrives.
        refreshBanner();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    // ============================= Helper =====================
    /** Set up banner. */
    private void setupBanner() {
        List<BannerItem> items = new ArrayList<>();
        // The banner always has exactly one entry, and bindImage shows the same drawable for it.
        BannerItem nopic=new BannerItem();

        items.add(nopic);
        headerView.setData(new BannerAdapter(items));
    }

    /** Refresh the store list. */
    private void refreshBanner() {
        adapter.notifyDataSetChanged();
    }

    // ====================== insider class =======================
    private static class BannerAdapter extends RollHeaderView.RollHeaderAdapter<BannerItem> {
        public BannerAdapter(List<BannerItem> list) {
            super(list);
        }

        @Override
        public boolean isSelectable(BannerItem o) {
            // Banner entries are never selectable.
            return false;
        }

        @Override
        public void bindImage(ImageView view, BannerItem item) {
            view.setImageResource(R.drawable.homebanner);
        }
    }

    private static class BannerItem implements RollHeaderView.HeaderSizeProvider {

        @Override
        public float getHeaderWidth() {
            return ScreenUtils.getScreenWidth() ;
        }

        @Override
        public float getHeaderHeight() {
            // Keeps a 720:492 width-to-height ratio, e.g. a 1080 px wide screen gives 1080 / 720 *
            // 492 = 738 px.
            return ScreenUtils.getScreenWidth() / 720.0F * 492.0F;
        }
    }

}
