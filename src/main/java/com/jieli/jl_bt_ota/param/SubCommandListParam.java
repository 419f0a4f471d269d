/*
 * Serializes a command id byte followed by the concatenated bytes of each SysItem, in list order,
 * into one parameter array.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.protocol.base.SysItem;

import java.util.ArrayList;
import java.util.List;

public class SubCommandListParam extends CommandParams {

    private byte commandId;

    private List<SysItem> subParams;

    public SubCommandListParam(byte commandId, List<SysItem> subParams){
        this.subParams = subParams;
        this.commandId = commandId;
    }

    @Override
    public byte[] getParamData() {
        // The first pass converts each item once and totals the lengths so the result array can be
        // sized exactly.
        List<byte[]> tmpList = new ArrayList<>();
        int totalLength = 0;
        for(SysItem item : subParams) {
            byte[] data = item.toBytes();
            tmpList.add(data);
            totalLength += data.length;
        }
        // One extra byte holds the id at index 0; an empty list yields just that byte, while a
        // null list throws in the loop above.
        byte[] params = new byte[totalLength + 1];
        params[0] = commandId;
        // Item bytes start after the id, e.g. items of 2 and 3 bytes land at offsets 1 and 3 in a
        // 6-byte array.
        int enumLength = 1;
        for(byte[] tmp : tmpList){
            System.arraycopy(tmp, 0, params, enumLength, tmp.length);
            enumLength += tmp.length;
        }
        return params;
    }
}
