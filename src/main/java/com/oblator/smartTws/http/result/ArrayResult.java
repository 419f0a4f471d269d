package com.oblator.smartTws.http.result;

import java.util.List;

/**
 * The server's reply: resultCode (1 = success), resultMsg and a list of data items.
 */
public class ArrayResult<T> {
    private int resultCode;
    private String resultMsg;
    private List<T> data;

    public boolean success() {
        return resultCode == 1;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ArrayResult{resultCode=" + resultCode + ", resultMsg='" + resultMsg + "', data=" + data + '}';
    }
}
