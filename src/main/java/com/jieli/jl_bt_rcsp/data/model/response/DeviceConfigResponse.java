package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of SetDeviceConfig (0xC5): its raw data.
 */
public class DeviceConfigResponse extends CommonResponse {
}
