package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 231: the device's answer to the reboot request.
 */
public class RebootDeviceResponse extends PacketPayload {
    /**
     * The manager never reads this; any reply to 231 with status 0 finishes the update.
     */
    private final byte result;

    public RebootDeviceResponse(byte result) {
        this.result = result;
    }
}
