package com.oblator.smartTws.http.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblator.smartTws.http.result.ArrayResult;

/**
 * Reads the server's reply {resultCode, resultMsg, data} with data as a list of T.
 */
public abstract class ListCallback<T> extends ResultCallback<ArrayResult<T>> {
    private final Class<T> dataClass;

    public ListCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public ArrayResult<T> parse(String body) {
        return new Gson().fromJson(body, TypeToken.getParameterized(ArrayResult.class, dataClass).getType());
    }
}
