package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.util.List;

/**
 * Parameter of SetLedMode (0x09), the attributes that the device pushes when they change: a
 * function (-1 the public one, 1 music) and its attributes.
 */
public class LedModeParam extends BaseParameter {
    private final byte function;
    private final List<AttrBean> attrList;

    /**
     * toCommand builds this from a 0x09 packet: the function from the first byte (0 when empty),
     * the attributes parsed from offset 1.
     */
    public LedModeParam(byte function, List<AttrBean> attrList) {
        this.function = function;
        this.attrList = attrList;
    }

    public byte getFunction() {
        return function;
    }

    public List<AttrBean> getAttrList() {
        return attrList;
    }
}
