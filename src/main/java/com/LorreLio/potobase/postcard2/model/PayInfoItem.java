/*
 * Realm object with public type and value strings for one payment option, and no behaviour.
 */
package com.LorreLio.potobase.postcard2.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * One way to pay for a stored item, as the server lists it.
 */
public class PayInfoItem extends RealmObject implements Serializable {
    public String type;
    public String value;
}
