package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.v.c_2;
import com.realsil.sdk.dfu.v.f_2;

/**
 * Stand-in for the Realtek DFU SDK's update callback (the SDK is not served), under the name its
 * callers use. Called on the SDK's thread.
 */
public abstract class b_2 {
    /** The link's state changed; 1024 = connected and ready for an update. */
    public void a(int state) {
    }

    /** An error: its code and a detail. */
    public void b(int error, int detail) {
    }

    /** The update's process state changed; 258 = the image was sent and the update is done. */
    public void c(int state, f_2 throughput) {
    }

    /** Progress of the image being sent. */
    public void d(c_2 progress) {
    }
}
