/*
 * Serves as the shared entry point for HTTP work: static factories return a new GET or POST
 * request builder on every call, while the singleton lazily creates one OkHttpClient that later
 * calls reuse.
 */
package com.oblator.smartTws.http;

import com.oblator.smartTws.http.builder.GetBuilder;
import com.oblator.smartTws.http.builder.PostBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpUtils {
    public static String TAG = "HTTP";

    private static HttpUtils instance = new HttpUtils();
    private OkHttpClient mOkHttpClient;

    /**
     * Private so the eagerly created instance stays the only one.
     */
    private HttpUtils() {

    }

    public static HttpUtils getInstance() {
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        // The client is built only on the first call, with 20-second connect and read timeouts.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

}
