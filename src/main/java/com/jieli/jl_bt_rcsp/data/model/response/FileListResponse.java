package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of GetFileList (0xE7): its raw data.
 */
public class FileListResponse extends CommonResponse {
}
