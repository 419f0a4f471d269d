/*
 * Extended command with code 232 that sends a NotifyUpdateContentSizeParam, four or eight bytes
 * depending on progress, and expects a plain PacketPayload reply.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.NotifyUpdateContentSizeParam;

public class CallCmd extends ExtendedCommand<NotifyUpdateContentSizeParam, PacketPayload> {
    public CallCmd(NotifyUpdateContentSizeParam params) {
        super(232, CallCmd.class.getSimpleName(), params);
    }
}
