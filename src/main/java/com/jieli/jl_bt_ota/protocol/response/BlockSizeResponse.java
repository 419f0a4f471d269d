package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 209: the block size the device accepts.
 */
public class BlockSizeResponse extends PacketPayload {
    /**
     * Fixed at construction.
     */
    private final int blockSize;

    public BlockSizeResponse(int blockSize) {
        this.blockSize = blockSize;
    }
}
