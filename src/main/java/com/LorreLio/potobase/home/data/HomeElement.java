/*
 * Builds an element from a JSON object with "type" and "data". A "resource" element is parsed with
 * Gson into a ResourceItem, which keeps the download path of the stored item with the same id and
 * is then written back to Realm. The caller's Realm must therefore be open on this thread and not
 * already in a transaction.
 */
package com.LorreLio.potobase.home.data;

import com.LorreLio.potobase.shop.model.ResourceItem;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import io.realm.Realm;

/**
 * One element of the home screen. A "resource" element holds a ResourceItem; any other keeps its
 * JSON data.
 */
public class HomeElement {
    public String type;
    private Object data;

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * A resource takes its download path from the stored copy when there is one, and is stored so
     * that its detail screen finds it.
     */
    public static HomeElement fromJson(Realm realm, JSONObject json) throws JSONException {
        HomeElement element = new HomeElement();
        // getString and getJSONObject throw JSONException when a key is missing, so both keys are
        // required.
        element.type = json.getString("type");
        JSONObject data = json.getJSONObject("data");
        if (element.type.equals("resource")) {
            ResourceItem item = new Gson().fromJson(data.toString(), ResourceItem.class);
            ResourceItem stored = realm.where(ResourceItem.class).equalTo("id", item.realmGet$id()).findFirst();
            if (stored != null) {
                // The server JSON carries no local path. Without this copy, the write below would
                // replace the stored path with the parsed value.
                item.realmSet$absolutePath(stored.realmGet$absolutePath());
            }
            realm.beginTransaction();
            // Replaces the stored item that has the same primary key, or adds a new one.
            realm.copyToRealmOrUpdate(Collections.singletonList(item));
            realm.commitTransaction();
            // The element keeps the parsed unmanaged object, not the managed copy in Realm.
            element.data = item;
        } else {
            element.data = data;
        }
        return element;
    }
}
