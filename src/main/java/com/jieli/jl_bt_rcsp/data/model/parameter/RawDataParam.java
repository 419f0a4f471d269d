package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of SendRawData (0xFF): a custom opcode (sent as xmOpCode) and its data.
 */
public class RawDataParam extends BaseParameter {
    public RawDataParam(int op, byte[] data) {
        // The opcode travels as xmOpCode, not in the parameter data.
        setXmOpCode(op);
        setParamData(data);
    }
}
