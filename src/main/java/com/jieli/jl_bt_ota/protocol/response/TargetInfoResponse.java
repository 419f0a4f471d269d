package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 228: 0 when the device left update mode.
 */
public class TargetInfoResponse extends PacketPayload {
    /**
     * Fixed at construction; 0 means the device left update mode.
     */
    private final byte result;

    public TargetInfoResponse(byte result) {
        this.result = result;
    }
}
