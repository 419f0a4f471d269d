/*
 * Encodes a block size as the short-sized parameter bytes produced by ByteUtil.intToShortBytes.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class BlockSizeParam extends CommandParams {

    private int blockSize;

    public BlockSizeParam(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public byte[] getParamData() {
        // The same helper supplies the two length bytes in FirmwareUpdateBlockParam's six-byte
        // layout.
        return ByteUtil.intToShortBytes(blockSize);
    }
}
