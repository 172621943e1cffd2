/*
 * Retrofit turns this method into a GET of getPosterTags under the server address, with the
 * version as a query parameter.
 */
package com.LorreLio.potobase.utils.network;

import com.LorreLio.potobase.utils.apimanager.HttpResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The tags that posters are grouped by.
 */
public interface PosterTagApi {
    @GET("getPosterTags")
    Observable<HttpResponse<List<String>>> getPosterTags(@Query("version") int version);
}
