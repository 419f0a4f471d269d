package com.jieli.jl_bt_ota.util;

import com.jieli.jl_bt_ota.protocol.base.SysItem;

import java.util.ArrayList;
import java.util.List;

public class SysInfoUtil {

    /**
     * Reads [len][type][len-1 data bytes] records (the inverse of SysItem.toBytes); a record that
     * runs past the end stops the parse.
     */
    public static List<SysItem> parseSysItems(byte[] data) {
        List<SysItem> items = new ArrayList<>();
        int index = 0;
        while (data != null && index + 2 <= data.length) {
            int len = ByteUtil.byteToInt(data[index]);
            // A len of 0 would size the value array at -1. E.g. 03 05 AA BB gives type 5, data AA
            // BB, and the next record at index 4.
            if (len < 1 || index + 1 + len > data.length) break;
            byte[] value = new byte[len - 1];
            System.arraycopy(data, index + 2, value, 0, value.length);
            items.add(new SysItem(data[index + 1], value));
            index += len + 1;
        }
        return items;
    }
}
