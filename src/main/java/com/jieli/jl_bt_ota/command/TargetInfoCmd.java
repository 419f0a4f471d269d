/*
 * Extended command with code 3 that sends the five bytes of a GetTargetInfoParam, mask first and
 * flag last, and types its reply as TargetInfoPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.GetTargetInfoParam;
import com.jieli.jl_bt_ota.protocol.response.TargetInfoPayload;

/**
 * OTA获取相关信息命令
 */
public class TargetInfoCmd extends ExtendedCommand<GetTargetInfoParam, TargetInfoPayload> {

    public TargetInfoCmd(GetTargetInfoParam params) {
        super(3, TargetInfoCmd.class.getSimpleName(), params);
    }
}
