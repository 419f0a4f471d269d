package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of SetEqualizer (0xD1, data length): the packet size the device takes.
 */
public class EqualizerResponse extends CommonResponse {
    private final int config;

    public EqualizerResponse(int config) {
        // Two bytes, big-endian: e.g. 02 08 gives 520. It is 0 when fewer came, which applyConfig
        // ignores.
        this.config = config;
    }

    public int getConfig() {
        return config;
    }
}
