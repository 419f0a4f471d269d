package com.jieli.jl_bt_rcsp.util;

/**
 * Byte helpers of the module.
 */
public class ByteUtil {
    /** The first len bytes as upper-case hex pairs separated by spaces, e.g. "FE DC BA". */
    public static String bytesToHexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < len && i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    /** 4 bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** The int of 4 big-endian bytes from offset. */
    public static int bytesToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
