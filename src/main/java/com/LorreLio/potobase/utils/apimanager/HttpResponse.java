/*
 * Gson fills these fields from the server's JSON by field name.
 */
package com.LorreLio.potobase.utils.apimanager;

/**
 * The server's envelope: code 1 means the data is good.
 */
public class HttpResponse<T> {
    public int code;
    public String msg;
    public T data;
}
