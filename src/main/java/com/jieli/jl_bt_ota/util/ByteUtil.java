package com.jieli.jl_bt_ota.util;

/**
 * Byte helpers for the OTA protocol; multi-byte values are big-endian.
 */
public class ByteUtil {

    public static byte[] intToBytes(int value) {
        // 0x01020304 gives 01 02 03 04.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The low 16 bits, high byte first.
     */
    public static byte[] intToShortBytes(int value) {
        // Higher bits are dropped, so 0x12345 gives 23 45.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intToTwoBytes(int value) {
        return intToShortBytes(value);
    }

    /**
     * Entry i is bit i, so entry 7 is the top bit (0x80).
     */
    public static byte[] byteToBitArray(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // 0x01 gives bits[0] = 1 and the rest 0. Sign extension does not reach bits 0..7.
            bits[i] = (byte) ((b >> i) & 1);
        }
        return bits;
    }

    /**
     * The bits of a byte, top bit first.
     */
    public static byte[] byteToBits(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // 0x80 gives bits[0] = 1 and the rest 0.
            bits[i] = (byte) ((b >> (7 - i)) & 1);
        }
        return bits;
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static int twoBytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * The first four bytes as a big-endian int.
     */
    public static int bytesToInt(byte[] bytes) {
        // Needs at least four bytes; any after the fourth are ignored.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public static String maskToString(int mask) {
        // No leading zeros, and a negative mask gives all 32 digits.
        return Integer.toBinaryString(mask);
    }

    public static byte hexCharsToByte(char high, char low) {
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    public static String bytesToHexString(byte[] bytes, int length) {
        // Null gives an empty string, and a length beyond the array stops at its end.
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
