/*
 * Sends a TimeParam under opcode 0x03 and expects a TimeResponse, so it is a type 2 command named
 * after its class.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.TimeParam;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;

/**
 * 设置时间
 *
 */
public class SetTimeCommand extends CommandWithParamAndResponse<TimeParam, TimeResponse> {
    public SetTimeCommand(TimeParam param) {
        super(0x03, SetTimeCommand.class.getSimpleName(), param);
    }
}
