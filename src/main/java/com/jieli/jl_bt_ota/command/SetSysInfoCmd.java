/*
 * Extended command with code 8 that sends a SubCommandListParam, one id byte followed by
 * concatenated SysItem bytes, with a plain PacketPayload reply.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.SubCommandListParam;

public class SetSysInfoCmd extends ExtendedCommand<SubCommandListParam, PacketPayload> {
    public SetSysInfoCmd(SubCommandListParam params) {
        super(8, SetSysInfoCmd.class.getSimpleName(), params);
    }
}
