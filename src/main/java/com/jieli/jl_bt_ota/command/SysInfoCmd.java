/*
 * Extended command with code 7 that sends a five-byte GetSysInfoParam, function byte then mask,
 * and types its reply as SysInfoPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.GetSysInfoParam;
import com.jieli.jl_bt_ota.protocol.response.SysInfoPayload;

public class SysInfoCmd extends ExtendedCommand<GetSysInfoParam, SysInfoPayload> {

    public SysInfoCmd(GetSysInfoParam params) {
        super(7, SysInfoCmd.class.getSimpleName(), params);
    }
}
