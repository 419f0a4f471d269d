package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 225: where in the update file the device's identifying bytes lie.
 */
public class QueryStateResponse extends PacketPayload {
    /**
     * The manager clamps offset and length to the file: offset 900, length 200 of a 1000-byte file
     * yields 100 bytes.
     */
    private int offset;
    private int length;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
