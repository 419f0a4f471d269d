/*
 * Sends a ReadDeviceInfoParam under opcode 0xC0. The ReadDeviceInfoResponse reply is kept through
 * the overridden setResponse of CommandWithParamAndResponse.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.ReadDeviceInfoParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadDeviceInfoResponse;

/**
 * 读取设备信息
 *
 */
public class ReadDeviceInfo extends CommandWithParamAndResponse<ReadDeviceInfoParam, ReadDeviceInfoResponse> {
    public ReadDeviceInfo(ReadDeviceInfoParam param) {
        super(0xC0, ReadDeviceInfo.class.getSimpleName(), param);
    }
}
