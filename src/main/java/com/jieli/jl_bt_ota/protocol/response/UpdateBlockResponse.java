package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 229: the block's bytes.
 */
public class UpdateBlockResponse extends PacketPayload {
    /**
     * Null until set.
     */
    private byte[] blockData;

    public void setBlockData(byte[] blockData) {
        this.blockData = blockData;
    }
}
