/*
 * Holds the sys info reply (0x07) that PacketConverter.setResponse builds: the first data byte
 * becomes the function (0 when the data is empty) and the rest is parsed as attributes, both kept
 * as given.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.util.List;

/**
 * Reply of GetDeviceStatus (0x07, sys info): the function and its attributes.
 */
public class DeviceStatusResponse extends CommonResponse {
    private final byte function;
    private final List<AttrBean> attrList;

    public DeviceStatusResponse(byte function, List<AttrBean> attrList) {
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
