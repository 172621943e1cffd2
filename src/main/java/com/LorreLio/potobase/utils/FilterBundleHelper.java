/*
 * Sets the origin type of filter bundles: local for those shipped with the app, and server for
 * network bundles not already present. Both methods change the passed bundles in place, so callers
 * see the new origin on their own objects.
 */
package com.LorreLio.potobase.utils;

import com.LorreLio.potobase.entity.Filter2Bundle;
import com.LorreLio.potobase.entity.MaterialOriginType;

import java.util.ArrayList;
import java.util.List;

public class FilterBundleHelper {
    private static final FilterBundleHelper INSTANCE = new FilterBundleHelper();

    public static FilterBundleHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Marks bundles shipped with the app as local.
     */
    public void updateStates(List<Filter2Bundle> localBundles) {
        for (Filter2Bundle bundle : localBundles) {
            bundle.originType = MaterialOriginType.OriginType.ORIGIN_LOCAL;
        }
    }

    /**
     * The server's bundles whose identity is not among the present ones, as server bundles.
     */
    public List<Filter2Bundle> mergeNetworkBundles(List<Filter2Bundle> present, List<Filter2Bundle> network) {
        // Identities go into a list, so each lookup below scans it. A network bundle whose
        // identity matches a present one is left out and keeps its old origin type.
        List<String> identities = new ArrayList<>();
        for (Filter2Bundle bundle : present) {
            identities.add(bundle.getIdentity());
        }
        List<Filter2Bundle> added = new ArrayList<>();
        for (Filter2Bundle bundle : network) {
            if (!identities.contains(bundle.getIdentity())) {
                bundle.originType = MaterialOriginType.OriginType.ORIGIN_SERVER;
                added.add(bundle);
            }
        }
        return added;
    }
}
