/*
 * Sends a VolumeParam under opcode 0x08 and expects a plain CommonResponse, so it is a type 2
 * command named after its class.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.VolumeParam;

/**
 * 设置音量
 *
 */
public class SetVolume extends CommandWithParamAndResponse<VolumeParam, CommonResponse> {
    public SetVolume(VolumeParam param) {
        super(0x08, SetVolume.class.getSimpleName(), param);
    }
}
