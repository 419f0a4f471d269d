/*
 * Extended command with code 14 that sends two leading bytes plus optional extra data from
 * ByteAndDataParam, with a plain PacketPayload reply.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.ByteAndDataParam;

public class FunctionCmd extends ExtendedCommand<ByteAndDataParam, PacketPayload> {
    public FunctionCmd(ByteAndDataParam params) {
        super(14, FunctionCmd.class.getSimpleName(), params);
    }
}
