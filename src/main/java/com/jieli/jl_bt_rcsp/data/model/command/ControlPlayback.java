/*
 * Sends a ControlPlaybackParam under opcode 0x0B and expects a CommonResponse, so its type ends up
 * 2. Its command name is the simple class name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.ControlPlaybackParam;

/**
 * 控制音乐播放
 *
 */
public class ControlPlayback extends CommandWithParamAndResponse<ControlPlaybackParam, CommonResponse> {
    public ControlPlayback(ControlPlaybackParam param) {
        super(0x0B, ControlPlayback.class.getSimpleName(), param);
    }
}
