package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of ControlPlayback (0x0B): the communication way to switch to (0 BLE, 1 SPP).
 */
public class ControlPlaybackParam extends BaseParameter {
    public ControlPlaybackParam(int way) {
        // Only the low byte of way is sent.
        setParamData(new byte[]{(byte) way});
    }
}
