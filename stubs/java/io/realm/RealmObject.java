// Stand-in for Realm's RealmObject (Realm is not served here): the base of stored model classes.
package io.realm;

/**
 * The body is empty, unlike Realm's RealmObject, which has methods such as isValid and
 * deleteFromRealm.
 */
public abstract class RealmObject {
}
