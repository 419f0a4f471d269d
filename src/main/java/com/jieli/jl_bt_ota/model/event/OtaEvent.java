package com.jieli.jl_bt_ota.model.event;

/**
 * An event or error of the SDK for one device: a kind, a code and the device's address.
 */
public class OtaEvent {
    private final int code;
    private final int subCode;
    private final String address;

    /**
     * Fixed at construction; the class has no setters.
     */
    public OtaEvent(int code, int subCode, String address) {
        this.code = code;
        this.subCode = subCode;
        this.address = address;
    }

    @Override
    public String toString() {
        return "OtaEvent{code=" + code + ", subCode=" + subCode + ", address='" + address + "'}";
    }
}
