/*
 * Wraps DfuImageBase either with no file and 65536 (0x1 << 16), or with a given path.
 */
package com.realsil.sdk.dfu.header;

import com.realsil.sdk.dfu.DfuImageBase;

public class HeaderTypeB extends DfuImageBase {
    public HeaderTypeB(int resType) {
        super(null, 0x1 << 16, resType);
    }

    public HeaderTypeB(String filePath, int resType) {
        super(filePath, resType);
    }
}
