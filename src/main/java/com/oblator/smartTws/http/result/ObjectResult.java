/*
 * A generic reply that Gson fills, with T set by BaseCallback's type token. The caller must
 * compare getResultCode with 1, as this class offers no success check.
 */
package com.oblator.smartTws.http.result;

/**
 * The server's reply: resultCode (1 = success), resultMsg and one data item.
 */
public class ObjectResult<T> {
    private int resultCode;
    private String resultMsg;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ObjectResult{resultCode=" + resultCode + ", resultMsg='" + resultMsg + "', data=" + data + '}';
    }
}
