/*
 * The raw reply bytes inherited from RawData, plus the extra opcode that came with them, both null
 * or 0 until set.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

import java.util.Arrays;

/**
 * 获取返回的原始数据
 *
 */
public class CommonResponse extends RawData {

    private int xmOpCode;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    /**
     * Arrays.toString prints null when no data was set.
     */
    @Override
    public String toString() {
        return "CommonResponse{" +
                "rawData=" + Arrays.toString(getData()) +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
