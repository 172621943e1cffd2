/*
 * Reads the cached server filter list from filter_list.json as an array and gives it as a list the
 * caller can change. A missing or broken file gives an empty list, never null.
 */
package com.LorreLio.potobase.utils.network;

import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.utils.JsonUtils;
import com.LorreLio.potobase.utils.file.CacheDirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's filter list as last cached (filter_list.json in the cache folder).
 */
public class NetworkFilterCache {
    private static final NetworkFilterCache INSTANCE = new NetworkFilterCache();

    public static NetworkFilterCache getInstance() {
        return INSTANCE;
    }

    public List<Filter2Bundle> getCachedBundles() {
        Filter2Bundle[] bundles = JsonUtils.fromFile(new File(CacheDirManager.getInstance().getCacheDirPath(), "filter_list.json"), Filter2Bundle[].class);
        // Copying into a new ArrayList lets callers add or remove, which the fixed-size
        // Arrays.asList view would refuse.
        return bundles == null ? new ArrayList<Filter2Bundle>() : new ArrayList<>(Arrays.asList(bundles));
    }
}
