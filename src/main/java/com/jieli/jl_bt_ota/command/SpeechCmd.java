/*
 * Extended command with code 4 that sends the two bytes of a TwoBytesParam and types its reply as
 * LinkInfoResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.TwoBytesParam;
import com.jieli.jl_bt_ota.protocol.response.LinkInfoResponse;

public class SpeechCmd extends ExtendedCommand<TwoBytesParam, LinkInfoResponse> {
    public SpeechCmd(TwoBytesParam params) {
        super(4, SpeechCmd.class.getSimpleName(), params);
    }
}
