/*
 * Extended command with code 11 that sends the one-byte way value from NotifyCommunicationWayParam
 * and types its reply as a plain PacketPayload.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.NotifyCommunicationWayParam;

/**
 * OTA通知当前升级的通道命令
 */
public class NotifyCommCmd extends ExtendedCommand<NotifyCommunicationWayParam, PacketPayload> {

    public NotifyCommCmd(NotifyCommunicationWayParam params) {
        super(11, NotifyCommCmd.class.getSimpleName(), params);
    }
}
