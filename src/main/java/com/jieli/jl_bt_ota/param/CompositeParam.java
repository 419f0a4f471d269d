/*
 * Concatenates the byte form of each SysItem, in list order, into one parameter array with no
 * separators or length prefix.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.protocol.base.SysItem;

import java.util.ArrayList;
import java.util.List;

public class CompositeParam extends CommandParams {

    private List<SysItem> params;

    public CompositeParam(byte function, List<SysItem> params) {
        this.params = params;
    }

    @Override
    public byte[] getParamData() {
        // The first pass converts each item once and sums the lengths so the result can be
        // allocated at its exact size.
        List<byte[]> tmpList = new ArrayList<>();
        int totalLength = 0;
        for(SysItem item : params) {
            byte[] data = item.toBytes();
            tmpList.add(data);
            totalLength += data.length;
        }
        // An empty list yields a zero-length array, while a null list throws when the loop above
        // iterates it.
        byte[] params = new byte[totalLength];
        // Running write offset; e.g. items of 2 and 3 bytes land at offsets 0 and 2 in a 5-byte
        // array.
        int enumLength = 0;
        for(byte[] tmp : tmpList){
            System.arraycopy(tmp, 0, params, enumLength, tmp.length);
            enumLength += tmp.length;
        }
        return params;
    }
}
