package com.oblator.hypods.beans.util;

/**
 * Hex dump of a frame for the logs, e.g. {0x0A, 0xFF} gives "0A FF".
 */
public class ByteHexFormatter {
    public static String format(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        // Three characters per byte: two hex digits and a separator. An empty array gives an empty
        // string.
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
