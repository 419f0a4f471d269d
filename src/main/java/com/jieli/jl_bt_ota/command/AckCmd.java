/*
 * Status command with code 210 that sends no parameters and whose reply is typed as a plain
 * PacketPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.protocol.base.StatusCommand;

public class AckCmd extends StatusCommand<PacketPayload>{

    public AckCmd() {
        super(210, AckCmd.class.getSimpleName());
    }
}
