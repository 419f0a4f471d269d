package com.realsil.sdk.dfu.q;

import com.realsil.sdk.dfu.v.e_2;
import com.realsil.sdk.dfu.v.j;

/**
 * Stand-in for the Realtek DFU SDK's image check (the SDK is not served): 0 when there is a linked
 * device to update and the bin holds an image.
 */
public class b_2 {

    public static int a(e_2 deviceInfo, j binInfo) {
        return deviceInfo != null && binInfo.n != null && !binInfo.n.isEmpty() ? 0 : 1;
    }
}
