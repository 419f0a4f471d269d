package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.util.ByteUtil;

/**
 * Parameter of GetDeviceStatus (0x07, sys info): the function (-1 the public one) and the mask of
 * its attributes to read (bit n asks for type n; -1 all).
 */
public class DeviceStatusParam extends BaseParameter {
    public DeviceStatusParam(byte function, int mask) {
        // Laid out as [function][mask in four bytes, as ByteUtil.intToBytes orders them]. A mask
        // of -1 sets every bit.
        byte[] data = new byte[5];
        data[0] = function;
        System.arraycopy(ByteUtil.intToBytes(mask), 0, data, 1, 4);
        setParamData(data);
    }
}
