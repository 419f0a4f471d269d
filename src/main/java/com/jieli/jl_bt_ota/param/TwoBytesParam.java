/*
 * Sends its two bytes in constructor order, first then second, as the parameter data.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class TwoBytesParam extends CommandParams {

    private byte firstValue;
    private byte secondValue;

    public TwoBytesParam(byte firstValue, byte secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public byte[] getParamData() {
        return new byte[]{firstValue, secondValue};
    }
}
