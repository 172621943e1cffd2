/*
 * Realm object holding one image URL. realmGet$url returns the public field.
 */
package com.LorreLio.potobase.postcard2.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * One image of a stored item, by its URL.
 */
public class ImageItem extends RealmObject implements Serializable {
    public String url;

    public String realmGet$url() {
        return url;
    }
}
