package com.jieli.jl_bt_rcsp.constant;

import java.util.Arrays;
import java.util.Collection;

/**
 * The commands the device sends that the module hands to its listeners: 0x09 attribute push,
 * 0xC2 ADV info push, 0xC4 device request.
 */
public class SupportedCommands {
    private static final Collection<Integer> CODES = Arrays.asList(0x09, 0xC2, 0xC4);

    /**
     * Returns the shared fixed-size list; adding to it or removing from it throws
     * UnsupportedOperationException.
     */
    public static Collection<Integer> getCodes() {
        return CODES;
    }
}
