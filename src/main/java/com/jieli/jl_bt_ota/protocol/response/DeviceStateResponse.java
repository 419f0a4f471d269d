package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 227: 0 when the device entered update mode.
 */
public class DeviceStateResponse extends PacketPayload {
    private final byte result;

    public DeviceStateResponse(byte result) {
        this.result = result;
    }

    /**
     * BluetoothOTAManager fails the update on any value but 0.
     */
    public byte getResult() {
        return result;
    }
}
