/*
 * Creates Retrofit service objects from API interfaces. It uses two Retrofit instances that share
 * the base address and the RxJava call adapter. They differ only in how bodies become objects:
 * Gson for typed models, and a local converter for a raw JSONObject. The factory is built, and the
 * address read, on the first getInstance call. handleRequest then unwraps the HttpResponse
 * envelopes returned by the Gson APIs.
 */
package com.LorreLio.potobase.utils.apimanager;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.functions.Func1;

/**
 * Builds the server APIs on Retrofit with RxJava. The server's address is the server_url setting.
 */
public class RESTfulFactory {
    private static RESTfulFactory instance;
    private final Retrofit gsonRetrofit;
    private final Retrofit jsonRetrofit;

    private RESTfulFactory() {
        String baseUrl = PotoStore.getString(R.string.server_url);
        gsonRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        jsonRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new JsonObjectConverterFactory()).build();
    }

    /**
     * Synchronized so that two threads calling first at once build only one factory; every later
     * call still takes the lock.
     */
    public static synchronized RESTfulFactory getInstance() {
        if (instance == null) {
            instance = new RESTfulFactory();
        }
        return instance;
    }

    public <T> T create(Class<T> api) {
        return gsonRetrofit.create(api);
    }

    /**
     * The same API with each answer as a JSONObject.
     */
    public <T> T createJson(Class<T> api) {
        return jsonRetrofit.create(api);
    }

    /**
     * The answer's data when its code is 1, else an error with its message.
     */
    public static <T> Observable<T> handleRequest(Observable<HttpResponse<T>> request) {
        // flatMap lets one response become either its single data item or an error, so subscribers
        // see server failures in onError rather than as a code to check.
        return request.flatMap(new Func1<HttpResponse<T>, Observable<T>>() {
            @Override
            public Observable<T> call(HttpResponse<T> response) {
                if (response.code == 1) {
                    return Observable.just(response.data);
                }
                return Observable.error(new IOException("Server code " + response.code + ": " + response.msg));
            }
        });
    }

    private static class JsonObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit that this factory can't convert the type. For any
            // other return type it then has no converter and rejects the method.
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody body) throws IOException {
                    try {
                        return new JSONObject(body.string());
                    } catch (JSONException e) {
                        // Wrapping the parse failure as an IOException fits the convert signature,
                        // and it reaches the caller's Observable as an error.
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
