/*
 * Status command with code 227 that sends no parameters and whose reply is typed as
 * DeviceStateResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.response.DeviceStateResponse;

public class SwitchCmd extends StatusCommand<DeviceStateResponse> {
    public SwitchCmd() {
        super(227, SwitchCmd.class.getSimpleName());
    }
}
