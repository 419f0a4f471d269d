package com.jieli.jl_bt_rcsp.data.model.event;

import java.util.Arrays;

/**
 * The music play mode changed (function 1, attribute 2): the attribute's bytes.
 */
public class FunctionChangeEvent {
    private final byte[] data;

    public FunctionChangeEvent(byte[] data) {
        // Keeps the array it is given, so later changes to that array show here.
        this.data = data;
    }

    @Override
    public String toString() {
        return "FunctionChangeEvent{data=" + Arrays.toString(data) + '}';
    }
}
