package com.jieli.jl_bt_rcsp.util;

import com.jieli.jl_bt_rcsp.data.model.parameter.NotificationParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parsing of attribute lists: each attribute is [len][type][data], len counting type and data (the
 * layout of AttrBean.toPacket). Parsing stops at a length that runs past the end.
 */
public class ParamUtil {
    public static List<AttrBean> parseAttrs(byte[] data, int offset) {
        List<AttrBean> list = new ArrayList<>();
        int i = offset;
        // i + 1 < length makes sure both the length byte and the type byte exist before an
        // attribute is read.
        while (data != null && i + 1 < data.length) {
            int len = data[i] & 0xFF;
            // A zero length leaves no room for the type, so it ends parsing, as does a length past
            // the end; attributes read so far are kept.
            if (len < 1 || i + 1 + len > data.length) break;
            AttrBean attr = new AttrBean();
            attr.setType(data[i + 1]);
            // For example, bytes 03 04 AA BB give type 4 with data AA BB; a len of 1 gives empty
            // data.
            attr.setAttrData(Arrays.copyOfRange(data, i + 2, i + 1 + len));
            list.add(attr);
            i += 1 + len;
        }
        return list;
    }

    /** the ADV info that the device pushed */
    public static ReadFileInfoResponse parseFileInfo(NotificationParam param) {
        // A null param gives null, not an empty response.
        return param == null ? null : new ReadFileInfoResponse(parseAttrs(param.toBytes(), 0));
    }
}
