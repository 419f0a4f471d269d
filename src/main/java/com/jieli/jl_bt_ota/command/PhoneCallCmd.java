/*
 * Extended command with code 10 that sends a PhoneCallRequestParam, a flag byte optionally
 * followed by the number's bytes, with a plain PacketPayload reply.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.PhoneCallRequestParam;

public class PhoneCallCmd extends ExtendedCommand<PhoneCallRequestParam, PacketPayload> {

    public PhoneCallCmd(PhoneCallRequestParam params) {
        super(10, PhoneCallCmd.class.getSimpleName(), params);
    }
}
