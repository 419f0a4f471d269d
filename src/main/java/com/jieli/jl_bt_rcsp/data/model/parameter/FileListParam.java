package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;

/**
 * Parameter of GetFileList (0xE7).
 */
public class FileListParam extends BaseParameter {
}
