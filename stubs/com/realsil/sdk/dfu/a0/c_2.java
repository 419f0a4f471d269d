package com.realsil.sdk.dfu.a0;

/**
 * Stand-in for the Realtek DFU SDK's image load exception (the SDK is not served).
 */
public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
