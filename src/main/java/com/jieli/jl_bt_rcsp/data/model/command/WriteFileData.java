/*
 * Sends a WriteFileDataParam under opcode 0xC3. The WriteFileDataResponse reply is kept in the
 * response2 field of CommandWithParamAndResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.WriteFileDataParam;
import com.jieli.jl_bt_rcsp.data.model.response.WriteFileDataResponse;

/**
 * 写文件信息
 *
 */
public class WriteFileData extends CommandWithParamAndResponse<WriteFileDataParam, WriteFileDataResponse> {
    public WriteFileData(WriteFileDataParam param) {
        super(0xC3, WriteFileData.class.getSimpleName(), param);
    }
}
