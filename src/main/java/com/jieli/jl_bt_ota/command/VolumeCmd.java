/*
 * Extended command with code 209 that sends a BlockSizeParam's size bytes and types its reply as
 * BlockSizeResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.BlockSizeParam;
import com.jieli.jl_bt_ota.protocol.response.BlockSizeResponse;

public class VolumeCmd extends ExtendedCommand<BlockSizeParam, BlockSizeResponse> {
    public VolumeCmd(BlockSizeParam params) {
        super(209, VolumeCmd.class.getSimpleName(), params);
    }
}
