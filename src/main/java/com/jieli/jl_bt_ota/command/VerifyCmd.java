/*
 * Status command with code 225 that sends no parameters and whose reply is typed as
 * QueryStateResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.response.QueryStateResponse;

public class VerifyCmd extends StatusCommand<QueryStateResponse>{
    public VerifyCmd() {
        super(225, VerifyCmd.class.getSimpleName());
    }
}
