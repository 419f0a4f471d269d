package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of SetPlaybackMode (0xC4), a request of the device: 0 read the ADV info again, 1
 * reboot, 2 sync the time.
 */
public class PlaybackModeParam extends BaseParameter {
    private final int mode;

    public PlaybackModeParam(int mode) {
        // The mode is -1 when the 0xC4 packet had no data; only the low byte goes into the
        // parameter bytes.
        this.mode = mode;
        setParamData(new byte[]{(byte) mode});
    }

    public int getMode() {
        return mode;
    }
}
