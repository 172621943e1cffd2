/*
 * Retrofit GET to updateMessageStatus, with the status and message id as query parameters. The
 * answer arrives as a JSONObject through an RxJava Observable.
 */
package com.LorreLio.potobase.base;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Tells the server what became of a pushed message.
 */
public interface MessageApi {
    @GET("updateMessageStatus")
    Observable<JSONObject> updateMessageStatus(@Query("status") int status, @Query("messageId") String messageId);
}
