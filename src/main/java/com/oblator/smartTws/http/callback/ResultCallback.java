package com.oblator.smartTws.http.callback;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * What a RequestCall hands its reply to: the JSON body is read as the result type (on the request's
 * thread), then onResponse gets the result, or onError the failure.
 */
public abstract class ResultCallback<R> {
    private final Type resultType;

    /**
     * Package-private, so only classes in this package, such as BaseCallback and ListCallback, can
     * supply the type.
     */
    ResultCallback(Type resultType) {
        this.resultType = resultType;
    }

    public R parse(String body) {
        // Malformed JSON throws here, and RequestCall passes that exception to onError.
        return new Gson().fromJson(body, resultType);
    }

    public abstract void onResponse(R response);

    public abstract void onError(Call call, Exception e);
}
