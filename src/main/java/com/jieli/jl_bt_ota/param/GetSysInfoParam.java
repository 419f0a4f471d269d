/*
 * Encodes a function byte followed by a four-byte mask into a five-byte parameter.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class GetSysInfoParam extends CommandParams {
    private byte function;
    private int mask;

    public GetSysInfoParam(byte function, int mask) {
        this.mask = mask;
        this.function = function;
    }

    @Override
    public byte[] getParamData() {
        byte[] params = new byte[5];
        params[0] = function;
        // Exactly four bytes of the mask's encoding are copied into indexes 1 through 4, after the
        // function byte.
        System.arraycopy(ByteUtil.intToBytes(mask), 0, params, 1, 4);
        return params;
    }

    @Override
    public String toString() {
        return "GetSysInfoParam{" + "function=" + function +
                "mask=" + mask +
                '}';
    }
}
