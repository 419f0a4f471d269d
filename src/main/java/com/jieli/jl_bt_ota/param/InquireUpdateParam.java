/*
 * Wraps a caller-supplied byte array that is sent unchanged as the parameter data.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

import java.util.Arrays;

public class InquireUpdateParam extends CommandParams {

    private byte[] updateFileFlagData;

    @Override
    public byte[] getParamData() {
        // Returns null until setUpdateFileFlagData is called, and afterwards the same array
        // reference that was set.
        return updateFileFlagData;
    }

    public void setUpdateFileFlagData(byte[] updateFileFlagData) {
        this.updateFileFlagData = updateFileFlagData;
    }

    @Override
    public String toString() {
        return "InquireUpdateParam{" +
                "updateFileFlagData=" + Arrays.toString(updateFileFlagData) +
                '}';
    }
}
