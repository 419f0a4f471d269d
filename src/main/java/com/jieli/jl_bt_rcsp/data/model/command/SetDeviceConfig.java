/*
 * Sends a DeviceConfigParam under opcode 0xC5. The DeviceConfigResponse reply is stored through
 * the setResponse of CommandWithParamAndResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.DeviceConfigParam;
import com.jieli.jl_bt_rcsp.data.model.response.DeviceConfigResponse;

/**
 * 设置设备配置
 *
 */
public class SetDeviceConfig extends CommandWithParamAndResponse<DeviceConfigParam, DeviceConfigResponse> {
    public SetDeviceConfig(DeviceConfigParam param) {
        super(0xC5, SetDeviceConfig.class.getSimpleName(), param);
    }
}
