package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of SendNotification (0xC2), the ADV info that the device pushes: its attributes.
 */
public class NotificationParam extends BaseParameter {
    public NotificationParam(byte[] data) {
        // The 0xC2 packet's data, kept whole as the parameter bytes.
        setParamData(data);
    }
}
