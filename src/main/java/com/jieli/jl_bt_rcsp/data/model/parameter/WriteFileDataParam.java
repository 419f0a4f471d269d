package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of WriteFileData (0xC3).
 */
public class WriteFileDataParam extends BaseParameter {
}
