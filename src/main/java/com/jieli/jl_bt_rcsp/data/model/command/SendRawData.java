/*
 * Sends a RawDataParam under opcode 0xFF and expects a RawDataResponse, so it is a type 2 command
 * named after its class.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.RawDataParam;
import com.jieli.jl_bt_rcsp.data.model.response.RawDataResponse;

/**
 * 发送原始数据
 *
 */
public class SendRawData extends CommandWithParamAndResponse<RawDataParam, RawDataResponse> {
    public SendRawData(RawDataParam param) {
        super(0xFF, SendRawData.class.getSimpleName(), param);
    }
}
