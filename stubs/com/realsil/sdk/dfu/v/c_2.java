package com.realsil.sdk.dfu.v;

/**
 * Stand-in for the Realtek DFU SDK's progress info (the SDK is not served): d() is the percent sent.
 */
public class c_2 {
    private final int progress;

    public c_2(int progress) {
        this.progress = progress;
    }

    public int d() {
        return progress;
    }
}
