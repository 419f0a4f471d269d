package com.oblator.smartTws.http.builder;

import android.content.Context;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds a POST request with a form body (HttpUtils.post()); a null parameter is left out.
 */
public class PostBuilder {
    private String url;
    private Map<String, Object> params;

    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * @param context the calling screen or helper; the form needs nothing from it
     */
    public PostBuilder params(Map<String, Object> params, Context context) {
        this.params = params;
        return this;
    }

    /**
     * @param onMainThread true: the callback runs on the main thread, else on the request's thread
     */
    public RequestCall build(boolean onMainThread) {
        FormBody.Builder form = new FormBody.Builder();
        // Without params the body is an empty form, and the request is still a POST.
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // Values are sent as their String.valueOf text, e.g. Integer 3 as "3", in the
                    // map's iteration order.
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        return new RequestCall(new Request.Builder().url(url).post(form.build()).build(), onMainThread);
    }
}
