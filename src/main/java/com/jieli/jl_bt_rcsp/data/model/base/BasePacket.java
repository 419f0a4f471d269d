/*
 * Carries one packet of the device protocol as plain fields: type, response flag, opcode, sequence
 * number, status, an extra opcode, and the parameter bytes with their length. Every setter returns
 * this, so a packet can be filled in one chained expression. Nothing here checks the values or
 * ties the fields to each other.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

import java.util.Arrays;

/**
 * 设备协议通信的数据包
 *
 */
public class BasePacket {

    private int type;
    private int hasResponse;
    /**
     * No setter or other code assigns this field, so toString always reports 0 for it.
     */
    private int unused; //默认是0
    private int opCode;
    private int paramLen;
    private int status;
    /**
     * Starts at -1 rather than 0, so a packet whose sequence number was never set differs from one
     * numbered 0.
     */
    private int opCodeSn = -1;
    private int xmOpCode;
    private byte[] paramData;

    public BasePacket() {
    }

    public int getHasResponse() {
        return hasResponse;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public int getParamLen() {
        return paramLen;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    /**
     * Keeps the caller's array itself, not a copy, and leaves paramLen alone. Set both so they
     * agree, for example 4 bytes with setParamLen(4).
     */
    public BasePacket setParamData(byte[] paramData) {
        this.paramData = paramData;
        return this;
    }

    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    /**
     * Arrays.toString lists the bytes one by one, or prints null when no parameter data was set.
     */
    @Override
    public String toString() {
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + unused +
                ", opCode=" + opCode +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + Arrays.toString(paramData) +
                '}';
    }
}
