/*
 * Sends a FileListParam under opcode 0xE7 and expects a FileListResponse, so it is a type 2
 * command with its class name as name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.FileListParam;
import com.jieli.jl_bt_rcsp.data.model.response.FileListResponse;

/**
 * 获取文件列表
 *
 */
public class GetFileList extends CommandWithParamAndResponse<FileListParam, FileListResponse> {
    public GetFileList(FileListParam param) {
        super(0xE7, GetFileList.class.getSimpleName(), param);
    }
}
