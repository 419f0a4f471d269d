/*
 * Extended command with code 208 whose single parameter byte comes from ChangeModeParam; the reply
 * is typed as a plain PacketPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.ChangeModeParam;

public class DeviceCmd extends ExtendedCommand<ChangeModeParam, PacketPayload> {

    public DeviceCmd(ChangeModeParam params) {
        super(208, DeviceCmd.class.getSimpleName(), params);
    }
}
