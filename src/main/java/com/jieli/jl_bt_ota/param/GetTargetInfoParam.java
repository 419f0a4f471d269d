/*
 * Encodes a four-byte mask followed by one flag byte; the flag stays 0 unless setFlag is called
 * before getParamData.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class GetTargetInfoParam extends CommandParams {

    private int mask;
    private byte flag;

    public GetTargetInfoParam(int mask) {
        this.mask = mask;
    }

    @Override
    public byte[] getParamData() {
        byte[] params = new byte[5];
        byte[] maskArr = ByteUtil.intToBytes(mask);
        // The copy length follows the mask array, so it must be at most four bytes to fit before
        // the flag at index 4; more would throw.
        System.arraycopy(maskArr, 0, params, 0, maskArr.length);
        params[4] = flag;
        return params;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "GetTargetInfoParam{" +
                "mask=" + mask +
                '}';
    }
}
