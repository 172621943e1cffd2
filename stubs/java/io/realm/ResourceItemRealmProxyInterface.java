// Stand-in for the proxy interface that Realm's annotation processor writes for ResourceItem
// (Realm is not served here): the accessors that a stored object goes through.
package io.realm;

import com.LorreLio.potobase.postcard2.model.ImageItem;

/**
 * Pairs a realmGet$ and a realmSet$ accessor for each stored field of a resource item; both list
 * fields use the raw RealmList type, which is a plain ArrayList in these stubs, so their element
 * type goes unchecked.
 */
public interface ResourceItemRealmProxyInterface {
    String realmGet$IAPItemId();

    float realmGet$IAPPriceFloat();

    String realmGet$absolutePath();

    String realmGet$binaryData();

    String realmGet$bundleId();

    int realmGet$colorful();

    String realmGet$detailDescription();

    RealmList realmGet$detailmages();

    String realmGet$displayName();

    String realmGet$icon();

    String realmGet$iconValue();

    int realmGet$id();

    int realmGet$isNew();

    int realmGet$isVip();

    ImageItem realmGet$mainCover();

    int realmGet$marketType();

    String realmGet$marketUrl();

    RealmList realmGet$payInfo();

    String realmGet$payitems();

    String realmGet$previewBackgroundColor();

    String realmGet$type();

    int realmGet$unlockType();

    int realmGet$ver();

    void realmSet$IAPItemId(String IAPItemId);

    void realmSet$IAPPriceFloat(float IAPPriceFloat);

    void realmSet$absolutePath(String absolutePath);

    void realmSet$binaryData(String binaryData);

    void realmSet$bundleId(String bundleId);

    void realmSet$colorful(int colorful);

    void realmSet$detailDescription(String detailDescription);

    void realmSet$detailmages(RealmList detailmages);

    void realmSet$displayName(String displayName);

    void realmSet$icon(String icon);

    void realmSet$iconValue(String iconValue);

    void realmSet$id(int id);

    void realmSet$isNew(int isNew);

    void realmSet$isVip(int isVip);

    void realmSet$mainCover(ImageItem mainCover);

    void realmSet$marketType(int marketType);

    void realmSet$marketUrl(String marketUrl);

    void realmSet$payInfo(RealmList payInfo);

    void realmSet$payitems(String payitems);

    void realmSet$previewBackgroundColor(String previewBackgroundColor);

    void realmSet$type(String type);

    void realmSet$unlockType(int unlockType);

    void realmSet$ver(int ver);
}
