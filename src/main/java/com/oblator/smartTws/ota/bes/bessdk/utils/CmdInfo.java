/*
 * Holds one custom device command (its code, payload and payload length) and turns it into a
 * little-endian frame: a two-byte code, a two-byte length, then the payload. The constructor takes
 * the length from the payload, setters can change any field later, and toBytes builds the frame
 * from the current values.
 */
package com.oblator.smartTws.ota.bes.bessdk.utils;

import java.nio.ByteBuffer;

public class CmdInfo {
    short cmdType; //自定义命令编码：每个自定义命令在协议文档中都有对应
    short dataLen; //向设备发送的自定义命令数据，其长度
    byte[] extData; //向设备发送的自定义命令数据

    public CmdInfo(short cmdType, byte[] extData) {
        // With a null payload dataLen stays 0, so toBytes produces a header-only frame.
        if (null != extData) {
            this.dataLen = (short)extData.length;
        }
        this.extData = extData;
        this.cmdType = cmdType;
    }

    public short getCmdType() {
        return cmdType;
    }

    public short getDataLen() {
        return this.dataLen;
    }

    public byte[] getExtData() {
        return extData;
    }

    public void setCmdType(short cmdType) {
        this.cmdType = cmdType;
    }

    public void setDataLen(short dataLen) {
        this.dataLen = dataLen;
    }

    public void setExtData(byte[] extData) {
        this.extData = extData;
    }

    /**
     * Returns null when cmdType is 0, or when dataLen is nonzero but extData is null. Example:
     * cmdType 0x0102 with a 3-byte payload gives 02 01 03 00 followed by the payload; the length
     * bytes come from extData.length, not the stored dataLen.
     */
    public byte[] toBytes() {
        if (cmdType != 0 && dataLen != 0 && null != extData) {
            ByteBuffer buffer = ByteBuffer.allocate(4 + extData.length);
            buffer.put((byte) (this.cmdType & 0xFF));
            buffer.put((byte) ((this.cmdType >> 8) & 0xFF));

            buffer.put((byte) (extData.length & 0xFF));
            buffer.put((byte) ((extData.length >> 8) & 0xFF));
            buffer.put(extData);

            return buffer.array();
        } else if (cmdType != 0 && dataLen == 0) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put((byte) (cmdType & 0xFF));
            buffer.put((byte) ((this.cmdType >> 8) & 0xFF));

            buffer.put((byte) (dataLen & 0xFF));
            buffer.put((byte) ((dataLen >> 8) & 0xFF));

            return buffer.array();
        }
        return null;
    }
}
