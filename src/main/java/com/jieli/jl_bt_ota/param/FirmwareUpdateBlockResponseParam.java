/*
 * Carries raw block bytes and sends them unchanged as the parameter data, ignoring the offset and
 * length fields inherited from FirmwareUpdateBlockParam.
 */
package com.jieli.jl_bt_ota.param;

import java.util.Arrays;

public class FirmwareUpdateBlockResponseParam extends FirmwareUpdateBlockParam{

    private byte[] blockData;

    public FirmwareUpdateBlockResponseParam(byte[] blockData) {
        this.blockData = blockData;
    }

    @Override
    public byte[] getParamData() {
        // The stored reference is returned as given, so later changes to that array show up in the
        // data sent.
        return blockData;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateBlockResponseParam{" +
                "blockData=" + Arrays.toString(blockData) +
                '}';
    }
}
