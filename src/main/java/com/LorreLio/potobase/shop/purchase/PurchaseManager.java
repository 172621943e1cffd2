/*
 * Checks the fixed premium sku through SubscriptionFlags, the same flag SpecialMaterialItem reads
 * for its status.
 */
package com.LorreLio.potobase.shop.purchase;

import com.LorreLio.potobase.shop.model.SubscriptionFlags;

/**
 * Whether the premium pack has been bought.
 */
public class PurchaseManager {
    public static final String PREMIUM_SKU = "sub_test1";

    public static boolean isPurchased() {
        return SubscriptionFlags.isPurchased(PREMIUM_SKU);
    }
}
