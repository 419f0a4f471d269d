/*
 * Sends a DeviceStatusParam under opcode 0x07. The reply is typed as DeviceStatusResponse and is
 * kept in the response2 field of CommandWithParamAndResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.DeviceStatusParam;
import com.jieli.jl_bt_rcsp.data.model.response.DeviceStatusResponse;

/**
 * 获取设备状态信息
 *
 */
public class GetDeviceStatus extends CommandWithParamAndResponse<DeviceStatusParam, DeviceStatusResponse> {
    public GetDeviceStatus(DeviceStatusParam param) {
        super(0x07, GetDeviceStatus.class.getSimpleName(), param);
    }
}
