/*
 * Key and value of one setting, kept in public fields.
 */
package com.LorreLio.potobase.home.data;

/**
 * One server setting of the home screen.
 */
public class HomeConfig {
    public String key;
    public String value;
}
