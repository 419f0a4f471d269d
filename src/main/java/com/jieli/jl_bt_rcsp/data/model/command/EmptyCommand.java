/*
 * A command with opcode 0x00, no name and a null parameter. Its constructor is protected, so only
 * this package or a subclass can create one.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;

/**
 * 空包命令
 *
 */
public class EmptyCommand extends CommandWithParam<BaseParameter> {
    protected EmptyCommand() {
        super(0x00, null, null);
    }
}
