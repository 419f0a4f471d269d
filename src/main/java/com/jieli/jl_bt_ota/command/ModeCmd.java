/*
 * Status command with code 228 that sends no parameters and types its reply as TargetInfoResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.response.TargetInfoResponse;

public class ModeCmd extends StatusCommand<TargetInfoResponse> {
    public ModeCmd() {
        super(228, ModeCmd.class.getSimpleName());
    }
}
