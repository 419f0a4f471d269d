package com.oblator.smartTws.http.callback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblator.smartTws.http.result.ObjectResult;

/**
 * Reads the server's reply {resultCode, resultMsg, data} with data as one T.
 */
public abstract class BaseCallback<T> extends ResultCallback<ObjectResult<T>> {
    private final Class<T> dataClass;

    public BaseCallback(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public ObjectResult<T> parse(String body) {
        return new Gson().fromJson(body, TypeToken.getParameterized(ObjectResult.class, dataClass).getType());
    }
}
