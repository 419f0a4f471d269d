/*
 * Serializes two fixed bytes followed by an optional trailing data array into one parameter.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class ByteAndDataParam extends CommandParams{
    private byte firstByte;
    private byte secondByte;
    private byte[] extraData;

    public ByteAndDataParam(byte firstByte, byte secondByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public byte[] getParamData() {
        byte[] data;
        // A null or empty extra array both yield just the two leading bytes.
        if (null == extraData || extraData.length == 0) {
            data = new byte[]{firstByte, secondByte};
        } else {
            // Otherwise the result is two bytes longer than the extra data, e.g. 3 extra bytes
            // give a 5-byte array with them starting at index 2.
            data = new byte[2 + extraData.length];
            data[0] = firstByte;
            data[1] = secondByte;
            System.arraycopy(extraData, 0, data, 2, extraData.length);
        }
        return data;
    }
}
