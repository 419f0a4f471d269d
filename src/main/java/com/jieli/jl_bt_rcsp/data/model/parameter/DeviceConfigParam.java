package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of SetDeviceConfig (0xC5).
 */
public class DeviceConfigParam extends BaseParameter {
}
