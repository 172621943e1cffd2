// Stand-in for the in-app billing sample helper's Inventory (Google Play billing is not reachable
// here): the purchases the store reported, which here is none.
package com.LorreLio.potobase.utils.in_app_billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        // Always null here, since nothing fills the map.
        return purchases.get(sku);
    }
}
