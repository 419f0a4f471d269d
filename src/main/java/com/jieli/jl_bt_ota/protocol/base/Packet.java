/*
 * Carries one frame's header fields and payload as plain mutable values with no validation, so the
 * code that fills a Packet decides what each field holds.
 */
package com.jieli.jl_bt_ota.protocol.base;

/**
 * 数据包: one frame between FE DC BA and EF. Packet type 1 is a command, 0 a response; a response
 * carries its status in seq.
 */
public class Packet {
    private int packetType;
    private int ack;
    private int opCode;
    private int opCodeSn;
    /**
     * Stored apart from data; nothing here checks that it equals data.length.
     */
    private int paramLen;
    private int seq;
    /**
     * Meaningful only for opcode 1, where the ext byte follows opCodeSn, as CommandParams.extByte
     * does.
     */
    private int extByte;
    private byte[] data;

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getParamLen() {
        return paramLen;
    }

    public void setParamLen(int paramLen) {
        this.paramLen = paramLen;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getExtByte() {
        return extByte;
    }

    public void setExtByte(int extByte) {
        this.extByte = extByte;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the array passed in rather than a copy, so later writes to it show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
