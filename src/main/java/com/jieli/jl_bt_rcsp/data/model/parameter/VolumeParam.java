package com.jieli.jl_bt_rcsp.data.model.parameter;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Parameter of SetVolume (0x08, set sys info): a function and the attributes to set in it.
 */
public class VolumeParam extends BaseParameter {
    public VolumeParam(byte function, List<AttrBean> attrs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The function byte goes first, then each attribute's packet back to back. Empty attrs
        // send the function byte alone.
        out.write(function);
        for (AttrBean attr : attrs) {
            byte[] packet = attr.toPacket();
            out.write(packet, 0, packet.length);
        }
        setParamData(out.toByteArray());
    }
}
