/*
 * Extended command with code 231 that sends the single byte from RebootDeviceParam and types its
 * reply as RebootDeviceResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.RebootDeviceParam;
import com.jieli.jl_bt_ota.protocol.response.RebootDeviceResponse;

public class SimpleCmd extends ExtendedCommand<RebootDeviceParam, RebootDeviceResponse> {
    public SimpleCmd(RebootDeviceParam params) {
        super(231, SimpleCmd.class.getSimpleName(), params);
    }

}
