package com.jieli.jl_bt_ota.b.e;

/**
 * An OTA error (the SDK names it only in this obfuscated form): a() is the message, b() the code
 * (12295 = no reply in time).
 */
public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public int b() {
        return code;
    }

    @Override
    public String toString() {
        // Only the message is quoted. A null message prints as 'null'.
        return "BaseError{code=" + code + ", message='" + message + "'}";
    }
}
