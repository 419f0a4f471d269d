package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.ByteUtil;

/**
 * Parameter of SetTimeCommand (0x03, target info): the mask of the target info attributes to read (-1 all).
 */
public class TimeParam extends BaseParameter {
    public TimeParam(int mask) {
        // Four bytes from ByteUtil.intToBytes; -1 sets every bit, asking for all attributes.
        setParamData(ByteUtil.intToBytes(mask));
    }
}
