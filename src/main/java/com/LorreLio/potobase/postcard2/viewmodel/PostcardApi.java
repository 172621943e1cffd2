/*
 * Declares the two Retrofit GET calls for one page of postcards. Both use the same path; the
 * second also sends a tag query to filter the page.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PostcardApi {
    @GET("getPostcardList")
    Observable<HttpResponse<PostCardInfoListEntity>> fetchPostcardList(@Query("page")int page, @Query("pageSize") int pageSize, @Query("version") int version);

    @GET("getPostcardList")
    Observable<HttpResponse<PostCardInfoListEntity>> fetchPostcardListByTag(@Query("page")int page, @Query("pageSize") int pageSize, @Query("version") int version, @Query("tag") String tag);
}
