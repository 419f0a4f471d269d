/*
 * Builds a DfuImageBase from a file path and resource type, nothing more.
 */
package com.realsil.sdk.dfu.header;

import com.realsil.sdk.dfu.DfuImageBase;

public class HeaderTypeC extends DfuImageBase {

    public HeaderTypeC(String filePath, int resType) {
        super(filePath, resType);
    }
}
