package com.inuker_qcy.bluetooth.library.o;

/** Stand-in (see {@link com.inuker_qcy.bluetooth.library.h}): byte helpers of the BLE client. */
public class b_2 {
    /** The bytes as hex, for logs: {1, -1} gives "01FF"; null gives "". */
    public static String a(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte x : bytes) {
                sb.append(String.format("%02X", x));
            }
        }
        return sb.toString();
    }
}
