package com.jieli.jl_bt_rcsp.data.model.event;

import java.util.Arrays;

/**
 * The music play state changed (function 1, attribute 1): the attribute's bytes.
 */
public class NotifyInfo {
    private final byte[] data;

    public NotifyInfo(byte[] data) {
        // Keeps the array it is given, so changes to it show here.
        this.data = data;
    }

    @Override
    public String toString() {
        return "NotifyInfo{data=" + Arrays.toString(data) + '}';
    }
}
