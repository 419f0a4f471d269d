package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of ReadDeviceInfo (0xC0): its raw data.
 */
public class ReadDeviceInfoResponse extends CommonResponse {
}
