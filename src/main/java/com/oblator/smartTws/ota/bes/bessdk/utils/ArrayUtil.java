package com.oblator.smartTws.ota.bes.bessdk.utils;

/**
 * Byte arrays as text for the update log.
 */
public class ArrayUtil {
    /** "01 8E FF", or "" for null. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X ", b & 0xff));
        }
        return builder.toString().trim();
    }
}
