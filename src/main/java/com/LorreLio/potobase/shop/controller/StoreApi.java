/*
 * Retrofit interface for one GET with the version as a query parameter; StoreController passes the
 * app's version code and receives the inner list of sections.
 */
package com.LorreLio.potobase.shop.controller;

import com.LorreLio.potobase.utils.apimanager.HttpResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The store's sections, each with its resources.
 */
public interface StoreApi {
    @GET("getStoreList")
    Observable<HttpResponse<List<StoreController.StoreData>>> getStoreList(@Query("version") int version);
}
