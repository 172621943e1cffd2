/*
 * A built-in store item created without Realm; its status follows the premium purchase flag, and
 * its previews are the app's watermark resources.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.WatermarkResources;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.shop.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium watermark pack, bought in-app; it has nothing to download.
 */
public class SpecialMaterialItem extends StoreMaterialItem {
    public static final int ID = -10086;

    public SpecialMaterialItem() {
        // The protected constructor skips the Realm lookup and the posted redraw event, so the
        // fields are set by hand here instead.
        super(new ResourceItem());
        resource.realmSet$id(ID);
        resource.realmSet$displayName(PotoStore.getString(R.string.premium_watermarks));
        resource.realmSet$IAPItemId(PurchaseManager.PREMIUM_SKU);
    }

    @Override
    public List<String> getPreviewImages() {
        List<String> paths = new ArrayList<>();
        for (int resId : WatermarkResources.getWatermarkResIds()) {
            paths.add("resId://" + resId);
        }
        return paths;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getStatus() {
        return isPurchased() ? STATUS_DOWNLOADED : STATUS_READY;
    }
}
