/*
 * Encodes an integer parameter as a single byte.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class RebootDeviceParam extends CommandParams {
    private int param;

    public RebootDeviceParam(int param) {
        this.param = param;
    }

    @Override
    public byte[] getParamData() {
        byte[] params = new byte[1];
        // The cast drops all but the low eight bits, so larger values wrap, e.g. 257 is sent as 1.
        params[0] = (byte) param;
        return params;
    }

    @Override
    public String toString() {
        return "RebootDeviceParam{" +
                "param=" + param +
                '}';
    }
}
