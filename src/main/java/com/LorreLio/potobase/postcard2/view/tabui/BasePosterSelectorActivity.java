/*
 * Hosts a tab strip and a pager with one `TagPostsFragment` per poster tag supplied by
 * `NetworkManager`. As the `PosterHost`, it gives every tab the same `PostcardListViewModel`, so
 * all tabs read from and reload through one model that is cleared when the activity is destroyed.
 * `initData` uses the views found in `initViews`, so those must be looked up first.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class BasePosterSelectorActivity extends BaseActivity implements TagPostsFragment.PosterHost {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created in `initData` and shared by every tab fragment through `getViewModel`; it is null
     * before then.
     */
    private PostcardListViewModel viewModel;
    /**
     * One entry per page; each entry serves as both the tab title and the tag passed to that
     * page's fragment.
     */
    private List<String> tabTitles;

    public BasePosterSelectorActivity() {
        super();
    }

    @Override
    public PostcardListViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_poster_selector);
    }

    @Override
    protected void initViews() {
        tabLayout = findView(R.id.tablayout);
        viewPager = findView(R.id.psa_viewpager);
    }

    @Override
    protected void initData() {
        viewModel = new PostcardListViewModel();
        tabTitles = NetworkManager.getInstance().getPosterTags();
        // A null tag list becomes an empty one, which gives a pager with zero pages instead of a
        // crash in `getCount`.
        if (tabTitles == null) {
            tabTitles = new ArrayList<String>();
        }
        viewPager.setAdapter(new TagPagerAdapter(getSupportFragmentManager()));
        // Builds the tabs from the adapter's page titles, so the adapter must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A state pager adapter creates each tab's fragment on demand through `newInstance` and may
     * destroy fragments that are off screen, so a page can be rebuilt later from its saved
     * arguments.
     */
    private class TagPagerAdapter extends FragmentStatePagerAdapter {
        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TagPostsFragment.newInstance(tabTitles.get(position));
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the clear if `initData` never ran.
        if (viewModel != null) {
            viewModel.clear();
        }
    }
}
