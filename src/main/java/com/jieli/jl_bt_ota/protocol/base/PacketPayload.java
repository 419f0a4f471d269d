package com.jieli.jl_bt_ota.protocol.base;

/**
 * 回复数据: the raw bytes of a reply; subclasses add the fields decoded from them.
 */
public class PacketPayload {
    /**
     * The undecoded bytes, kept beside any fields a subclass decodes.
     */
    private byte[] rawData;
    private int extByte;

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public int getExtByte() {
        return extByte;
    }

    public void setExtByte(int extByte) {
        this.extByte = extByte;
    }
}
