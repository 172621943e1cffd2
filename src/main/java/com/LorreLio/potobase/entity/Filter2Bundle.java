/*
 * Plain holder of a filter bundle's identity, name, filters and origin. Its getters return the
 * public fields as they are.
 */
package com.LorreLio.potobase.entity;

import java.util.List;

/**
 * A bundle of filters, known by its identity.
 */
public class Filter2Bundle {
    public String identity;
    public String name;
    public List<Filter2Proxy> filters;
    /**
     * Tells whether the bundle is local, downloaded or only on the server.
     */
    public MaterialOriginType.OriginType originType;

    public String getIdentity() {
        return identity;
    }

    public List<Filter2Proxy> getFilters() {
        return filters;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }
}
