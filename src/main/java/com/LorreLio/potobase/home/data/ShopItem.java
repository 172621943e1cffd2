package com.LorreLio.potobase.home.data;

/**
 * Marks what the home and store lists can show.
 */
public interface ShopItem {
}
