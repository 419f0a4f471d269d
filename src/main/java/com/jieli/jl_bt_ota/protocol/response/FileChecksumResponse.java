package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 230: the update's result, 0 when the received file checked out.
 */
public class FileChecksumResponse extends PacketPayload {
    private final int result;

    public FileChecksumResponse(int result) {
        this.result = result;
    }

    /**
     * BluetoothOTAManager fails the update on any value but 0 and puts the value in the error
     * message.
     */
    public int getResult() {
        return result;
    }
}
