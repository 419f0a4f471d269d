package com.realsil.sdk.dfu.v;

import java.util.List;

/**
 * Stand-in for the Realtek DFU SDK's info on a loaded bin (the SDK is not served): h is the load
 * status (0 = fine), n the images' headers.
 */
public class j {
    public int h;
    public List n;
}
