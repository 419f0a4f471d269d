/*
 * Holds an error from protocol communication: a code, a sub-code, an opcode and a message. The
 * constructor fills code, subCode and message. The setters return this, so calls can be chained.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 错误响应数据包
 *
 */
public class BaseError {

    private int code;

    private int subCode;

    /**
     * The constructor does not set this field, so it reads 0 and toString prints 0 unless
     * setOpCode was called first.
     */
    private int opCode;

    private String message;

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public BaseError setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
