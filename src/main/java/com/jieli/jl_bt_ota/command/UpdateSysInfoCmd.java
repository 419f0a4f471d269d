/*
 * Data command with code 9 whose payload is the concatenated SysItem bytes built by
 * CompositeParam.
 */
package com.jieli.jl_bt_ota.command;

import com.jieli.jl_bt_ota.protocol.base.DataCommand;
import com.jieli.jl_bt_ota.param.CompositeParam;

public class UpdateSysInfoCmd extends DataCommand<CompositeParam> {
    public UpdateSysInfoCmd(CompositeParam params) {
        super(9, UpdateSysInfoCmd.class.getSimpleName(), params);
    }
}
