package com.jieli.jl_bt_ota.protocol.base;

/**
 * 系统属性: one [len][type][data] record; len counts the type byte and the data.
 */
public class SysItem {
    private final byte type;
    private final byte[] data;

    public SysItem(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte[] toBytes() {
        // Data of 3 bytes gives 5 bytes with a first byte of 4. Data over 254 bytes does not fit
        // the one-byte len.
        byte[] bytes = new byte[data.length + 2];
        bytes[0] = (byte) (data.length + 1);
        bytes[1] = type;
        System.arraycopy(data, 0, bytes, 2, data.length);
        return bytes;
    }
}
