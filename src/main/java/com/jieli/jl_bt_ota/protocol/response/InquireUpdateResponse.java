package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 226: 0 when the device can take the update file, else why not.
 */
public class InquireUpdateResponse extends PacketPayload {
    private final byte result;

    public InquireUpdateResponse(byte result) {
        this.result = result;
    }

    /**
     * Any value but 0 fails the update, and the value goes into the error message.
     */
    public byte getResult() {
        return result;
    }
}
