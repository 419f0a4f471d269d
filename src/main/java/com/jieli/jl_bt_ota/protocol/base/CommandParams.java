package com.jieli.jl_bt_ota.protocol.base;

/**
 * 命令参数: the bytes a command carries after its opcodeSn (and ext byte for opcode 1).
 * Subclasses build their bytes in getParamData; a plain instance carries the data set on it.
 */
public class CommandParams {
    private byte[] data;
    private int extByte;

    /**
     * Subclasses override this. Data set through setData is sent only when it is not overridden.
     */
    public byte[] getParamData() {
        return data;
    }

    /**
     * The bytes put on the wire, whatever the subclass builds.
     */
    public byte[] getData() {
        // Always goes through getParamData, so an override is what gets sent.
        return getParamData();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getExtByte() {
        return extByte;
    }

    public void setExtByte(int extByte) {
        this.extByte = extByte;
    }
}
