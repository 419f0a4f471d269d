/*
 * Extended command with code 5 that sends the one byte of a SingleByteParam and expects a plain
 * PacketPayload reply.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.param.SingleByteParam;

public class SpeechStopCmd extends ExtendedCommand<SingleByteParam, PacketPayload> {
    public SpeechStopCmd(SingleByteParam params) {
        super(5, SpeechStopCmd.class.getSimpleName(), params);
    }
}
