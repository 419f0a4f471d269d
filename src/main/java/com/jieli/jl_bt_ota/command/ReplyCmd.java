/*
 * Extended command with code 226 that sends the raw byte array held by InquireUpdateParam and
 * types its reply as InquireUpdateResponse.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.param.InquireUpdateParam;
import com.jieli.jl_bt_ota.protocol.response.InquireUpdateResponse;

public class ReplyCmd extends ExtendedCommand<InquireUpdateParam, InquireUpdateResponse>{

    public ReplyCmd(InquireUpdateParam params) {
        super(226, ReplyCmd.class.getSimpleName(), params);
    }
}
