package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of GetBatteryInfo (0x0E).
 */
public class BatteryInfoParam extends BaseParameter {
}
