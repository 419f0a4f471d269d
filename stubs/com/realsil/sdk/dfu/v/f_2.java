package com.realsil.sdk.dfu.v;

/**
 * Stand-in for the Realtek DFU SDK's throughput report (the SDK is not served); its callers read
 * nothing from it.
 */
public class f_2 {
}
