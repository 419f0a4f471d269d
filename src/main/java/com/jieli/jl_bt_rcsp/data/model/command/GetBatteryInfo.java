/*
 * Sends a BatteryInfoParam under opcode 0x0E and expects a plain CommonResponse, naming itself by
 * its simple class name.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.BatteryInfoParam;

/**
 * 获取电池信息
 *
 */
public class GetBatteryInfo extends CommandWithParamAndResponse<BatteryInfoParam, CommonResponse> {
    public GetBatteryInfo(BatteryInfoParam param) {
        super(0x0E, GetBatteryInfo.class.getSimpleName(), param);
    }
}
