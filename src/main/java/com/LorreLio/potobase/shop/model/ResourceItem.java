/*
 * Holds one store resource (material) as a Realm model object. It carries purchase ids and price,
 * display text, images, the unlock rule, local and market paths, and a version. Every field is
 * public, and each realmGet$/realmSet$ pair only reads or writes its matching field, so the two
 * routes always agree. The store list row reads id, displayName, isNew, unlockType, marketUrl,
 * absolutePath and mainCover to choose the badge, the lock or download icon, the progress ring and
 * the cover image.
 */
package com.LorreLio.potobase.shop.model;

import com.LorreLio.potobase.home.data.ShopItem;
import com.LorreLio.potobase.postcard2.model.ImageItem;
import com.LorreLio.potobase.postcard2.model.PayInfoItem;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ResourceItemRealmProxyInterface;

import java.io.Serializable;

/**
 * Store Item which contains the details of material.
 */

public class ResourceItem extends RealmObject implements ShopItem, ResourceItemRealmProxyInterface, Serializable {
	// =========================== constants =============================

	/**
	 * Unlocked without an ad.
	 */
	public static final int UNLOCKTYPE_NOAD = 0;
	/**
	 * Unlocked by a video ad.
	 */
	public static final int UNLOCKTYPE_VIDEOAD = 1;
	/**
	 * Use the  Market to purchase.
	 */
	public static final int UNLOCKTYPE_MARKET = -1;

	// =========================== variables =============================
	/**
	 * The in-app purchase id of the store item.
	 */
	public String IAPItemId;
	/**
	 * The absolute path in local storage.If this field is not null,the store item
	 * would be considered to be downloaded before.
	 */
	public String absolutePath;

	/**
	 * The store list row treats the item as downloaded when a file exists at this path; it checks
	 * this before absolutePath.
	 */
	public  String marketUrl;

	public float IAPPriceFloat;

	public String binaryData;

	public String bundleId;

	public int colorful;

	public String detailDescription;

	public RealmList<ImageItem> detailmages;

	public String displayName;

	public String icon;

	public String payitems;

	public String iconValue;

	/**
	 * Key used to look up download progress in DownloadManager, to match progress events, and to
	 * open the detail screen.
	 */
	public int id;

	/**
	 * The list row shows the new badge only when this equals 1; any other value hides it.
	 */
	public int isNew;

	public int isVip;

	/**
	 * The list row reads this cover's url without a null check, so items shown in the store list
	 * need a cover.
	 */
	public ImageItem mainCover;

	public String previewBackgroundColor;

	public RealmList<PayInfoItem> payInfo;

	/** How the item is unlocked. */
	public int unlockType;

	public int ver;

	public String type;

	public int marketType;

	public ResourceItem() { }

	// ======================= realm accessors =========================
	@Override
	public String realmGet$IAPItemId() {
		return IAPItemId;
	}

	@Override
	public float realmGet$IAPPriceFloat() {
		return IAPPriceFloat;
	}

	@Override
	public String realmGet$absolutePath() {
		return absolutePath;
	}

	@Override
	public String realmGet$binaryData() {
		return binaryData;
	}

	@Override
	public String realmGet$bundleId() {
		return bundleId;
	}

	@Override
	public int realmGet$colorful() {
		return colorful;
	}

	@Override
	public String realmGet$detailDescription() {
		return detailDescription;
	}

	@Override
	public RealmList realmGet$detailmages() {
		return detailmages;
	}

	@Override
	public String realmGet$displayName() {
		return displayName;
	}

	@Override
	public String realmGet$icon() {
		return icon;
	}

	@Override
	public String realmGet$iconValue() {
		return iconValue;
	}

	@Override
	public int realmGet$id() {
		return id;
	}

	@Override
	public int realmGet$isNew() {
		return isNew;
	}

	@Override
	public int realmGet$isVip() {
		return isVip;
	}

	@Override
	public ImageItem realmGet$mainCover() {
		return mainCover;
	}

	@Override
	public int realmGet$marketType() {
		return marketType;
	}

	@Override
	public String realmGet$marketUrl() {
		return marketUrl;
	}

	@Override
	public RealmList realmGet$payInfo() {
		return payInfo;
	}

	@Override
	public String realmGet$payitems() {
		return payitems;
	}

	@Override
	public String realmGet$previewBackgroundColor() {
		return previewBackgroundColor;
	}

	@Override
	public String realmGet$type() {
		return type;
	}

	@Override
	public int realmGet$unlockType() {
		return unlockType;
	}

	@Override
	public int realmGet$ver() {
		return ver;
	}

	/**
	 * Setters assign the value as given with no checks, so an unlockType outside the three
	 * constants or a null list is stored unchanged.
	 */
	@Override
	public void realmSet$IAPItemId(String IAPItemId) {
		this.IAPItemId = IAPItemId;
	}

	@Override
	public void realmSet$IAPPriceFloat(float IAPPriceFloat) {
		this.IAPPriceFloat = IAPPriceFloat;
	}

	@Override
	public void realmSet$absolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	@Override
	public void realmSet$binaryData(String binaryData) {
		this.binaryData = binaryData;
	}

	@Override
	public void realmSet$bundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	@Override
	public void realmSet$colorful(int colorful) {
		this.colorful = colorful;
	}

	@Override
	public void realmSet$detailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	@Override
	public void realmSet$detailmages(RealmList detailmages) {
		this.detailmages = detailmages;
	}

	@Override
	public void realmSet$displayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public void realmSet$icon(String icon) {
		this.icon = icon;
	}

	@Override
	public void realmSet$iconValue(String iconValue) {
		this.iconValue = iconValue;
	}

	@Override
	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public void realmSet$isNew(int isNew) {
		this.isNew = isNew;
	}

	@Override
	public void realmSet$isVip(int isVip) {
		this.isVip = isVip;
	}

	@Override
	public void realmSet$mainCover(ImageItem mainCover) {
		this.mainCover = mainCover;
	}

	@Override
	public void realmSet$marketType(int marketType) {
		this.marketType = marketType;
	}

	@Override
	public void realmSet$marketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	@Override
	public void realmSet$payInfo(RealmList payInfo) {
		this.payInfo = payInfo;
	}

	@Override
	public void realmSet$payitems(String payitems) {
		this.payitems = payitems;
	}

	@Override
	public void realmSet$previewBackgroundColor(String previewBackgroundColor) {
		this.previewBackgroundColor = previewBackgroundColor;
	}

	@Override
	public void realmSet$type(String type) {
		this.type = type;
	}

	@Override
	public void realmSet$unlockType(int unlockType) {
		this.unlockType = unlockType;
	}

	@Override
	public void realmSet$ver(int ver) {
		this.ver = ver;
	}
}
