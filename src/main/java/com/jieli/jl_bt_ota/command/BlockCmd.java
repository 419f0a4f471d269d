/*
 * Extended command with code 229 whose parameters are a FirmwareUpdateBlockParam and whose reply
 * is typed as UpdateBlockResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.FirmwareUpdateBlockParam;
import com.jieli.jl_bt_ota.protocol.response.UpdateBlockResponse;

public class BlockCmd extends ExtendedCommand<FirmwareUpdateBlockParam, UpdateBlockResponse> {
    public BlockCmd(FirmwareUpdateBlockParam params) {
        // The class's simple name is passed as the command name, so renaming the class changes
        // that name.
        super(229, BlockCmd.class.getSimpleName(), params);
    }
}
