package com.oblator.smartTws.http.callback;

import okhttp3.Call;

/**
 * What a RequestCall hands its reply to: parse reads the body (on the request's thread), then
 * onResponse gets the result, or onError the failure.
 */
public abstract class ResultCallback<R> {

    public abstract R parse(String body) throws Exception;

    public abstract void onResponse(R response);

    public abstract void onError(Call call, Exception e);
}
