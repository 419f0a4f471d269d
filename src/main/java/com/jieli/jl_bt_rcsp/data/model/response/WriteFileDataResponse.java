package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of WriteFileData (0xC3): its raw data.
 */
public class WriteFileDataResponse extends CommonResponse {
}
