package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of SetEqualizer (0xD1).
 */
public class EqualizerParam extends BaseParameter {
}
