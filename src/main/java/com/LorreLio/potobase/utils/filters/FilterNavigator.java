/*
 * Builds the filter catalogue on a worker thread, then lets a caller step through one flat list of
 * filters forward and backward. load merges local, other and cached network bundles into one
 * bundle list. It flattens the filters of every non-server bundle and swaps both lists in on the
 * main looper while resetting the position. The cursor is -1 for no filter, otherwise an index
 * into the flat filter list, and it wraps through -1 at either end.
 */
package com.LorreLio.potobase.utils.filters;

import android.os.Handler;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.events.FiltersLoadedEvent;
import com.LorreLio.potobase.utils.FilterBundleHelper;
import com.LorreLio.potobase.utils.FilterBundleLoader;
import com.LorreLio.potobase.utils.network.NetworkFilterCache;

import java.util.ArrayList;
import java.util.List;

public class FilterNavigator {

    /**
     * Set while a build runs; a load call made meanwhile is dropped, and its listener is never
     * called.
     */
    private boolean loading = false;
    /**
     * -1 means no filter is selected; otherwise it lies in 0 to filters.size()-1.
     */
    private int index = -1;
    private List<Filter2Bundle> bundles = new ArrayList<>();
    private List<Filter2Proxy> filters = new ArrayList<>();

    /**
     * Result order is: local bundles with states refreshed first, then other bundles not already
     * present locally, then whatever mergeNetworkBundles returns for the cached network list given
     * the bundles gathered so far.
     */
    private List<Filter2Bundle> buildFilterList() {
        List<Filter2Bundle> result = new ArrayList<>();
        List<Filter2Bundle> networkFilters = NetworkFilterCache.getInstance().getCachedBundles();          //列表缓存
        List<Filter2Bundle> localFilters = FilterBundleLoader.getInstance().getLocalBundles();
        List<Filter2Bundle> remoteFilters = FilterBundleLoader.getInstance().getOtherBundles();

        FilterBundleHelper.getInstance().updateStates(localFilters);
        result.addAll(localFilters);
        //去重: drop bundles whose identity already exists locally
        List<Filter2Bundle> duplicates = new ArrayList<>();
        for (Filter2Bundle netFilter : remoteFilters) {
            for (Filter2Bundle localFilter : localFilters) {
                // If getIdentity or equals throws, e.g. on a null identity, the error is printed
                // and the pair counts as distinct, so the remote bundle stays.
                try {
                    if (localFilter.getIdentity().equals(netFilter.getIdentity())) {
                        duplicates.add(netFilter);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Removal waits until the scan ends, since removing from remoteFilters while iterating it
        // would throw ConcurrentModificationException.
        remoteFilters.removeAll(duplicates);

        result.addAll(remoteFilters);
        result.addAll(FilterBundleHelper.getInstance().mergeNetworkBundles(result, networkFilters));
        return result;
    }

    public void load(final OnFiltersLoadedListener listener) {
        if (!loading) {
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The new lists are built here and handed to the main looper, so the lists
                    // and index that the main thread reads are only changed there.
                    final List<Filter2Bundle> newBundles = buildFilterList();
                    final List<Filter2Proxy> newFilters = new ArrayList<>();
                    for (Filter2Bundle bundle : newBundles) {
                        if (bundle != null && bundle.getFilters() != null) {
                            // filters of server-origin bundles are not navigable
                            if (bundle.getOriginType() != MaterialOriginType.OriginType.ORIGIN_SERVER) {
                                newFilters.addAll(bundle.getFilters());
                            }
                        }
                    }
                    loading = false;
                    // The lists, the listener and the event are set and run on the main looper,
                    // not on the worker thread.
                    new Handler(PotoApplication.getInstance().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Reset because the old position may not fit the new, possibly
                            // shorter, filter list.
                            index = -1;
                            bundles = newBundles;
                            filters = newFilters;
                            // The FiltersLoadedEvent is posted only when a listener was passed.
                            if (listener != null) {
                                listener.onFiltersLoaded(bundles);
                                EventBus.getInstance().post(new FiltersLoadedEvent());
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public List<Filter2Bundle> getBundles() {
        return bundles;
    }

    public int getIndex() {
        return index;
    }

    /**
     * No range check: the value must be -1 or a valid filter index, or getCurrent throws
     * IndexOutOfBoundsException.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public Filter2Proxy getCurrent() {
        return index == -1 ? null : filters.get(index);
    }

    /**
     * Steps back with wrap: with 3 filters the index runs -1, 2, 1, 0, -1. With no filters, size-1
     * is -1, so the index stays -1.
     */
    public Filter2Proxy previous() {
        if (index == -1) {
            index = filters.size() - 1;
        } else {
            index--;
        }
        return getCurrent();
    }

    /**
     * With 3 filters the index runs -1, 0, 1, 2, -1. With an empty list -1 equals size-1, so the
     * index stays -1 and null is returned.
     */
    public Filter2Proxy next() {
        if (index == filters.size() - 1) {
            index = -1;
        } else {
            index++;
        }
        return getCurrent();
    }

    /**
     * Called on the main looper with the newly built bundle list.
     */
    public interface OnFiltersLoadedListener {
        void onFiltersLoaded(List<Filter2Bundle> bundles);
    }
}
