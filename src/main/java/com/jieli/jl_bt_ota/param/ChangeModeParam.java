/*
 * Encodes a mode value as a single parameter byte.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class ChangeModeParam extends CommandParams {

    private int mode;

    public ChangeModeParam(int mode) {
        this.mode = mode;
    }

    @Override
    public byte[] getParamData() {
        byte[] params = new byte[1];
        // The cast keeps only the low eight bits, so 0x1FF is sent as 0xFF.
        params[0] = (byte) mode;
        return params;
    }
}
