/*
 * Status command with code 6 that sends no parameters and whose reply is typed as a plain
 * PacketPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.protocol.base.StatusCommand;

public class ConfigCmd extends StatusCommand<PacketPayload> {

    public ConfigCmd() {
        super(6, ConfigCmd.class.getSimpleName());
    }
}
