/*
 * Keeps one boolean per sku in the "purchases" preferences; an unknown sku reads false, and apply
 * writes in the background.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.base.PotoStore;

/**
 * The in-app items bought, by sku.
 */
public class SubscriptionFlags {
    public static void setPurchased(String sku, boolean purchased) {
        PotoStore.getPreferences("purchases").edit().putBoolean(sku, purchased).apply();
    }

    public static boolean isPurchased(String sku) {
        return PotoStore.getPreferences("purchases").getBoolean(sku, false);
    }
}
