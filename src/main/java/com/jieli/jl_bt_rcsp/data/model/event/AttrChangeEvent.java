package com.jieli.jl_bt_rcsp.data.model.event;

import java.util.Arrays;

/**
 * The music now playing changed (function 1, attribute 0): the attribute's bytes.
 */
public class AttrChangeEvent {
    private final byte[] data;

    public AttrChangeEvent(byte[] data) {
        // Keeps the array it is given, so later changes to that array show here.
        this.data = data;
    }

    @Override
    public String toString() {
        return "AttrChangeEvent{data=" + Arrays.toString(data) + '}';
    }
}
