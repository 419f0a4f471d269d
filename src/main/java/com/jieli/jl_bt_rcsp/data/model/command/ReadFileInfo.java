/*
 * Sends a ReadFileInfoParam under opcode 0xC1 and expects a ReadFileInfoResponse, so it ends as a
 * type 2 command named after its class.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.ReadFileInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;

/**
 * 读取文件信息
 *
 */
public class ReadFileInfo extends CommandWithParamAndResponse<ReadFileInfoParam, ReadFileInfoResponse> {
    public ReadFileInfo(ReadFileInfoParam param) {
        super(0xC1, ReadFileInfo.class.getSimpleName(), param);
    }
}
