package com.oblator.smartTws.http.callback;

import com.google.gson.reflect.TypeToken;
import com.oblator.smartTws.http.result.ObjectResult;

/**
 * Reads the server's reply {resultCode, resultMsg, data} with data as one T.
 */
public abstract class BaseCallback<T> extends ResultCallback<ObjectResult<T>> {

    public BaseCallback(Class<T> dataClass) {
        // For example, dataClass User gives the type ObjectResult<User>, so Gson reads data as a
        // User.
        super(TypeToken.getParameterized(ObjectResult.class, dataClass).getType());
    }
}
