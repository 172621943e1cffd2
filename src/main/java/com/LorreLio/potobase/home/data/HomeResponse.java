/*
 * Retrofit GET to getHomeData with the app version as a query parameter. The answer arrives as a
 * JSONObject through an RxJava Observable.
 */
package com.LorreLio.potobase.home.data;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The server's home data for an app version.
 */
public interface HomeResponse {
    @GET("getHomeData")
    Observable<JSONObject> getHomeData(@Query("version") int version);
}
