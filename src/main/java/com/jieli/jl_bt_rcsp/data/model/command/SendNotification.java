/*
 * Sends a NotificationParam under opcode 0xC2. As a CommandWithParam it has type 1 and holds no
 * response.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotificationParam;

/**
 * 发送通知
 *
 */
public class SendNotification extends CommandWithParam<NotificationParam> {

    public SendNotification(NotificationParam param) {
        super(0xC2, SendNotification.class.getSimpleName(), param);
    }
}
