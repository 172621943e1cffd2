/*
 * Wraps the OriginType enum, which Filter2Bundle uses to tell where a bundle's material is.
 */
package com.LorreLio.potobase.entity;

/**
 * Where a material comes from.
 */
public class MaterialOriginType {
    public enum OriginType {
        /** Shipped with the app. */
        ORIGIN_LOCAL,
        /** Downloaded into the cache. */
        ORIGIN_DOWNLOAD,
        /** Listed by the server, not on the device. */
        ORIGIN_SERVER
    }
}
