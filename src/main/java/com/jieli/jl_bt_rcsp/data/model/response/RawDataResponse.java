package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of SendRawData (0xFF): the custom opcode (xmOpCode) and its data.
 */
public class RawDataResponse extends CommonResponse {
}
