/*
 * Public id and name of one filter, with no behaviour.
 */
package com.LorreLio.potobase.entity;

/**
 * One filter of a bundle.
 */
public class Filter2Proxy {
    public String id;
    public String name;
}
