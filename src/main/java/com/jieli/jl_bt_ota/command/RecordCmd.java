/*
 * Status command with code 230 that sends no parameters and whose reply is typed as
 * FileChecksumResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.response.FileChecksumResponse;

public class RecordCmd extends StatusCommand<FileChecksumResponse> {
    public RecordCmd() {
        super(230, RecordCmd.class.getSimpleName());
    }
}
