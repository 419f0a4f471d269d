/*
 * Status command with code 2 that sends no parameters and whose reply is typed as
 * ProtocolVersionResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.response.ProtocolVersionResponse;

public class StateCmd extends StatusCommand<ProtocolVersionResponse> {

    public StateCmd() {
        super(2, StateCmd.class.getSimpleName());
    }
}
