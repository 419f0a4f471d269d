package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.protocol.base.SysItem;

import java.util.List;

/**
 * Reply to op 7: a status byte and the system items.
 */
public class SysInfoPayload extends PacketPayload {
    private byte status;
    /**
     * Null until set. Each item is one [len][type][data] record.
     */
    private List<SysItem> sysItems;

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setSysItems(List<SysItem> sysItems) {
        this.sysItems = sysItems;
    }
}
