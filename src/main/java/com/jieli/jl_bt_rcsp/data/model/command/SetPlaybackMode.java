/*
 * Sends a PlaybackModeParam under opcode 0xC4 and expects a CommonResponse, so it ends as a type 2
 * command. getModeParam is a typed shortcut that returns the same object as getParam.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.PlaybackModeParam;

/**
 * 设置音乐播放模式
 *
 */
public class SetPlaybackMode extends CommandWithParamAndResponse<PlaybackModeParam, CommonResponse> {
    public SetPlaybackMode(PlaybackModeParam param) {
        super(0xC4, SetPlaybackMode.class.getSimpleName(), param);
    }

    /** the device's request */
    public PlaybackModeParam getModeParam() {
        return getParam();
    }
}
