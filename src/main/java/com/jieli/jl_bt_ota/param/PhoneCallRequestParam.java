/*
 * Encodes an optional phone number as a presence byte followed by the number's bytes.
 */
package com.jieli.jl_bt_ota.param;

import android.text.TextUtils;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class PhoneCallRequestParam extends CommandParams {

    private int type;
    private String number;

    public PhoneCallRequestParam(String number) {
        this.number = number;
    }

    @Override
    public byte[] getParamData() {
        byte[] data;
        // TextUtils.isEmpty treats both null and an empty string as empty, and either yields the
        // single byte 0.
        if (TextUtils.isEmpty(number)) {
            data = new byte[1];
            data[0] = 0;
            return data;
        }
        // getBytes uses the platform default charset; e.g. "123" gives the flag 1 followed by
        // three bytes, four in total.
        byte[] value = number.getBytes();
        data = new byte[value.length + 1];
        data[0] = 1;
        System.arraycopy(value, 0, data, 1, value.length);
        return data;
    }

    @Override
    public String toString() {
        return "PhoneCallRequestParam{" +
                "type=" + type +
                ", number='" + number + '\'' +
                '}';
    }
}
