/*
 * Sends an EqualizerParam under opcode 0xD1 and expects an EqualizerResponse, so it is a type 2
 * command named after its class.
 */
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.parameter.EqualizerParam;
import com.jieli.jl_bt_rcsp.data.model.response.EqualizerResponse;

/**
 * 设置均衡器配置
 *
 */
public class SetEqualizer extends CommandWithParamAndResponse<EqualizerParam, EqualizerResponse> {
    public SetEqualizer(EqualizerParam param) {
        super(0xD1, SetEqualizer.class.getSimpleName(), param);
    }
}
