package com.oblator.smartTws.http.builder;

import okhttp3.Request;

/**
 * Builds a GET request (HttpUtils.get()).
 */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * @param onMainThread true: the callback runs on the main thread, else on the request's thread
     */
    public RequestCall build(boolean onMainThread) {
        // url must be set first: OkHttp's Request.Builder throws on a null or malformed URL.
        return new RequestCall(new Request.Builder().url(url).get().build(), onMainThread);
    }
}
