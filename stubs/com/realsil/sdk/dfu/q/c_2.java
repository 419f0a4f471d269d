package com.realsil.sdk.dfu.q;

import android.content.Context;

import com.realsil.sdk.dfu.v.e_2;

/**
 * Stand-in for the Realtek DFU SDK's bin load parameters and their builder (the SDK is not
 * served), under the names its callers use; e() builds. The loader reads the file (d).
 */
public class c_2 {
    String filePath;

    public void b(Context context) {
    }

    public void k(int channelType) {
    }

    public void i(int icType) {
    }

    public void d(String filePath) {
        this.filePath = filePath;
    }

    public void g(String suffix) {
    }

    public void c(e_2 deviceInfo) {
    }

    public void h(boolean flag) {
    }

    public void j(boolean flag) {
    }

    public void l(boolean flag) {
    }

    public c_2 e() {
        return this;
    }
}
