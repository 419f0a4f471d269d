/*
 * Holds a block offset and length and encodes them as a six-byte parameter, four offset bytes
 * followed by two length bytes. Both values are filled through setters after construction, since
 * the only constructor is the implicit one. FirmwareUpdateBlockResponseParam extends this type but
 * replaces its encoding.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.util.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FirmwareUpdateBlockParam extends CommandParams {

    private int nextUpdateBlockOffsetAddr;
    private int nextUpdateBlockLen;

    @Override
    public byte[] getParamData() {
        // Six bytes fit the four from intToBytes plus the two from intToShortBytes; a longer
        // result from either would make put throw a BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        // Byte order only affects typed puts such as putInt; the arrays put below are copied in
        // whatever order ByteUtil produced them.
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(ByteUtil.intToBytes(nextUpdateBlockOffsetAddr));
        buffer.put(ByteUtil.intToShortBytes(nextUpdateBlockLen));
        // array() returns the whole backing array, which is fully written once both puts have
        // filled all six bytes.
        return buffer.array();
    }

    public int getNextUpdateBlockLen() {
        return nextUpdateBlockLen;
    }

    public int getNextUpdateBlockOffsetAddr() {
        return nextUpdateBlockOffsetAddr;
    }

    public void setNextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr) {
        this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
    }

    public void setNextUpdateBlockLen(int nextUpdateBlockLen) {
        this.nextUpdateBlockLen = nextUpdateBlockLen;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateBlockParam{" +
                "nextUpdateBlockOffsetAddr=" + nextUpdateBlockOffsetAddr +
                ", nextUpdateBlockLen=" + nextUpdateBlockLen +
                '}';
    }
}
