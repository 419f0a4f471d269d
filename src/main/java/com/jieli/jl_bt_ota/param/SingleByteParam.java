/*
 * Sends one byte, which stays 0 until setValue is called.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class SingleByteParam extends CommandParams {

    private byte value;

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{value};
    }
}
