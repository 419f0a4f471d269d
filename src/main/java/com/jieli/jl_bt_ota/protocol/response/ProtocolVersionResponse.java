package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 2: the device's protocol version.
 */
public class ProtocolVersionResponse extends PacketPayload {
    /**
     * Stays 0 until setValue is called.
     */
    private int value;

    public void setValue(int value) {
        this.value = value;
    }
}
