/*
 * Mutable record for one outgoing packet: the packet itself, its type, timeout, resend count, sent
 * flag and send time, the listener for the reply, and any data received. Every setter returns
 * this, so values can be chained on one expression.
 */
package com.jieli.jl_bt_rcsp.model;

import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.callback.ResponseListener;

import java.util.Arrays;

/**
 * 发送数据管理体
 */
public class DataInfo {
    private int type;                                         //数据类型
    private byte[] recvData;                                  //接收到的数据

    private BasePacket basePacket;
    /**
     * Per-packet timeout in milliseconds; getTimeoutMs returns it unchanged.
     */
    private int timeoutMs;                             //超时时间
    private ResponseListener callback;
    /**
     * Resend count, stored and returned as set; nothing here changes it.
     */
    private int reSendCount; // 重发次数
    /**
     * isSend and sendTime are set by callers through setSend and setSendTime; this class does not
     * update them itself.
     */
    private boolean isSend;
    private long sendTime;


    public BasePacket getBasePacket() {
        return basePacket;
    }

    public ResponseListener getCallback() {
        return callback;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public byte[] getRecvData() {
        return recvData;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getType() {
        return type;
    }

    public boolean isSend() {
        return isSend;
    }

    //==============================================================================================
    public DataInfo setBasePacket(BasePacket basePacket) {
        this.basePacket = basePacket;
        return this;
    }

    public DataInfo setCallback(ResponseListener callback) {
        this.callback = callback;
        return this;
    }

    public DataInfo setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
        return this;
    }

    public DataInfo setRecvData(byte[] recvData) {
        this.recvData = recvData;
        return this;
    }

    public DataInfo setSend(boolean send) {
        isSend = send;
        return this;
    }

    public DataInfo setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public DataInfo setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public DataInfo setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * recvData is printed with Arrays.toString, so a null array shows as "null" and bytes appear
     * as signed decimals.
     */
    @Override
    public String toString() {
        return "DataInfo{" +
                "type=" + type +
                ", recvData=" + Arrays.toString(recvData) +
                ", basePacket=" + basePacket +
                ", timeoutMs=" + timeoutMs +
                ", callback=" + callback +
                ", reSendCount=" + reSendCount +
                ", isSend=" + isSend +
                ", sendTime=" + sendTime +
                '}';
    }
}
