/*
 * Holds one byte array; setData keeps the caller's array, not a copy, and it is null until set.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 原始数据
 *
 */
public class RawData {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
