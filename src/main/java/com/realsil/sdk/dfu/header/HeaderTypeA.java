/*
 * Creates a DfuImageBase with no file, 65536 (0x1 << 16), and writeMode 0.
 */
package com.realsil.sdk.dfu.header;

import com.realsil.sdk.dfu.DfuImageBase;

public class HeaderTypeA extends DfuImageBase {

    public HeaderTypeA(int resType) {
        super(null, 0x1 << 16, resType);
        writeMode = 0;
    }
}
