package com.jieli.jl_bt_rcsp.util;

/**
 * Byte helpers of the module.
 */
public class ByteUtil {
    /** The first len bytes as upper-case hex pairs separated by spaces, e.g. "FE DC BA". */
    public static String bytesToHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        // Stops at len or at the array's end, whichever comes first; null data or a len of 0 or
        // less gives an empty string.
        for (int i = 0; data != null && i < len && i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    /** 4 bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        // Each cast keeps the low 8 bits, e.g. 0x12345678 gives 12 34 56 78.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
