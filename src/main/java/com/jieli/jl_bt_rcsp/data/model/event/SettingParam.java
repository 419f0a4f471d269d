package com.jieli.jl_bt_rcsp.data.model.event;

import java.util.Arrays;

/**
 * The EQ setting (public function, attribute 4): its mode (-1 custom, else a preset) and its band
 * values. The device reports it, and writeSetting sends it.
 */
public class SettingParam {
    private final byte type;
    private final byte[] value;

    /**
     * The type is signed, so -1 means custom. From toSettingParam, the value is the bytes after
     * the mode byte, empty when only the mode came.
     */
    public SettingParam(byte type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SettingParam{type=" + type + ", value=" + Arrays.toString(value) + '}';
    }
}
