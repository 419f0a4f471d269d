package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of ReadDeviceInfo (0xC0): what to read (1 info, 2 state).
 */
public class ReadDeviceInfoParam extends BaseParameter {
    public ReadDeviceInfoParam(int type) {
        // One byte, so only the low eight bits of type are sent.
        setParamData(new byte[]{(byte) type});
    }
}
