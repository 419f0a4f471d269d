/*
 * Holds a command's parameter bytes and an optional extra opcode. toBytes joins them into one
 * payload: the opcode as a single leading byte when it is positive, followed by the parameter
 * bytes.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

import java.util.Arrays;

/**
 * 设备通信协议的命令参数
 *
 */
public class BaseParameter {

    private int xmOpCode;

    private byte[] paramData;


    public byte[] toBytes() {
        byte[] data = null;
        // With no parameter data the result is null, even when xmOpCode is set.
        if (paramData != null) {
            int len = paramData.length;
            int index = 0;
            // Only a positive xmOpCode takes a byte; 0 or a negative value adds nothing. The cast
            // keeps only the low byte, so 0x1A2 is written as 0xA2.
            if (xmOpCode > 0) {
                len += 1;
            }
            data = new byte[len];
            if (xmOpCode > 0) {
                index = 1;
                byte[] xm = new byte[]{(byte) xmOpCode};
                System.arraycopy(xm, 0, data, 0, index);
            }
            // Example: xmOpCode 5 and paramData {1, 2} give {5, 1, 2}; with xmOpCode 0 they give
            // {1, 2}.
            System.arraycopy(paramData, 0, data, index, paramData.length);
        }
        return data;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setParamData(byte[] paramData) {
        this.paramData = paramData;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                ", paramData=" + Arrays.toString(paramData) +
                '}';
    }
}
