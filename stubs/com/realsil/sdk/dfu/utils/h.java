package com.realsil.sdk.dfu.utils;

/**
 * Stand-in for the Realtek DFU SDK's connect parameters and their builder (the SDK is not served),
 * under the names its callers use: b(address), a(retries), c() builds.
 */
public class h {
    String address;
    int retries;

    public h b(String address) {
        this.address = address;
        return this;
    }

    public h a(int retries) {
        this.retries = retries;
        return this;
    }

    public h c() {
        return this;
    }
}
