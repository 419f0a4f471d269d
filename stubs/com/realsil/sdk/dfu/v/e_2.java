package com.realsil.sdk.dfu.v;

/**
 * Stand-in for the Realtek DFU SDK's info on the linked device (the SDK is not served): its address.
 */
public class e_2 {
    public final String address;

    public e_2(String address) {
        this.address = address;
    }
}
