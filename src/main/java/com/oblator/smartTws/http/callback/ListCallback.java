package com.oblator.smartTws.http.callback;

import com.google.gson.reflect.TypeToken;
import com.oblator.smartTws.http.result.ArrayResult;

/**
 * Reads the server's reply {resultCode, resultMsg, data} with data as a list of T.
 */
public abstract class ListCallback<T> extends ResultCallback<ArrayResult<T>> {

    public ListCallback(Class<T> dataClass) {
        // For example, dataClass OtaInfo gives ArrayResult<OtaInfo>, so each list element is read
        // as an OtaInfo.
        super(TypeToken.getParameterized(ArrayResult.class, dataClass).getType());
    }
}
