/*
 * Sends a LedModeParam under opcode 0x09 as a type 1 command that holds no response.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.LedModeParam;

/**
 * 设置LED模式
 *
 */
public class SetLedMode extends CommandWithParam<LedModeParam> {
    public SetLedMode(LedModeParam param) {
        super(0x09, SetLedMode.class.getSimpleName(), param);
    }
}
