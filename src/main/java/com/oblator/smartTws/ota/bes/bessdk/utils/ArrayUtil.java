package com.oblator.smartTws.ota.bes.bessdk.utils;

import com.oblator.smartTws.utils.BytesLogUtil;

/**
 * Byte arrays as text for the update log.
 */
public class ArrayUtil {
    /** "01 8E FF", or "" for null. */
    public static String toHex(byte[] data) {
        return BytesLogUtil.byte2String(data).trim();
    }
}
