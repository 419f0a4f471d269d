package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.ByteUtil;

/**
 * Parameter of ReadFileInfo (0xC1): the mask of the ADV info attributes to read (bit n asks for type n; -1 all).
 */
public class ReadFileInfoParam extends BaseParameter {
    public ReadFileInfoParam(int mask) {
        // Four bytes from ByteUtil.intToBytes; -1 sets every bit and so asks for all types.
        setParamData(ByteUtil.intToBytes(mask));
    }
}
