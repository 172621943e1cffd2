/*
 * Lets a parent ask a row whether it is scrolling before taking a touch.
 */
package com.LorreLio.potobase.shop.view;

/**
 * A list row that scrolls on its own; while it does, its parent must not take the touch.
 */
public interface ListItem {
    boolean isScrolling();
}
