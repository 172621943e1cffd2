/*
 * Builds filter bundle lists from two sources. One is the JSON files in the assets' filters
 * folder, each parsed with Gson. The other is the bundle.json in each cache filter folder, marked
 * as downloaded. Each call reads the files afresh, and nothing is kept between calls.
 */
package com.LorreLio.potobase.utils;

import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.file.CacheDirManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads filter bundles: those shipped in the assets' filters folder, and those downloaded into
 * the cache's filter folder (one folder each, with its bundle.json).
 */
public class FilterBundleLoader {
    private static final FilterBundleLoader INSTANCE = new FilterBundleLoader();

    public static FilterBundleLoader getInstance() {
        return INSTANCE;
    }

    public List<Filter2Bundle> getLocalBundles() {
        List<Filter2Bundle> bundles = new ArrayList<>();
        try {
            // An IOException from the listing or from any one file ends the whole loop, so the
            // bundles read before it are returned and the rest are skipped.
            for (String name : PotoStore.getContext().getAssets().list("filters")) {
                try (Reader reader = new InputStreamReader(PotoStore.getContext().getAssets().open("filters/" + name))) {
                    bundles.add(new Gson().fromJson(reader, Filter2Bundle.class));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bundles;
    }

    public List<Filter2Bundle> getOtherBundles() {
        List<Filter2Bundle> bundles = new ArrayList<>();
        // listFiles gives null when the folder can't be listed; getDirPath creates the folder
        // first, so an empty folder gives an empty list.
        File[] folders = new File(CacheDirManager.getInstance().getDirPath("filter")).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                Filter2Bundle bundle = JsonUtils.fromFile(new File(folder, "bundle.json"), Filter2Bundle.class);
                // A folder without a readable bundle.json gets null from JsonUtils and is skipped.
                if (bundle != null) {
                    bundle.originType = MaterialOriginType.OriginType.ORIGIN_DOWNLOAD;
                    bundles.add(bundle);
                }
            }
        }
        return bundles;
    }
}
