/*
 * Holds one typed attribute and serializes it as a length-type-value record.
 */
package com.jieli.jl_bt_rcsp.model;

import com.jieli.jl_bt_rcsp.util.ByteUtil;

public class AttrBean {
    private byte type;
    private byte[] attrData;

    public byte[] getAttrData() {
        return attrData;
    }

    /**
     * 打包属性数据，第一个字节为长度，第二个字节为类型，第三个字节开始为属性数据。
     */
    public byte[] toPacket() {
        // Example: 3 data bytes give a 5-byte packet with data[0] = 4, which counts the type byte
        // plus the data bytes. attrData must be set before this is called.
        int dataLen = attrData.length + 2;
        byte[] data = new byte[dataLen];
        data[0] = (byte) (dataLen - 1);
        data[1] = type;
        System.arraycopy(attrData, 0, data, 2, attrData.length);
        return data;
    }

    public byte getType() {
        return type;
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AttrBean{" +
                "type=" + type +
                ", attrData=" + (null == attrData ? "" : ByteUtil.bytesToHexString(attrData, attrData.length)) +
                '}';
    }
}
