/*
 * Builds a detail item from an id through StoreMaterialItem's Realm lookup.
 */
package com.LorreLio.potobase.shop.model;

import android.content.Context;

/**
 * A stored resource opened as a package from another screen.
 */
public class PackageMaterialItem extends StoreMaterialItem {
    public PackageMaterialItem(Context context, int id) {
        super(id);
    }
}
