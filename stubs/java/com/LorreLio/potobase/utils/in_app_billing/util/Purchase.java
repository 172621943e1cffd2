// Stand-in for the in-app billing sample helper's Purchase (Google Play billing is not reachable here).
package com.LorreLio.potobase.utils.in_app_billing.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
