/*
 * Converts between bytes and hex text for logging and parsing.
 */
package com.oblator.smartTws.utils;

public class BytesLogUtil {
    /**
     * Writes two lowercase digits: 0x0A gives "0a" and -1 gives "ff".
     */
    public static String byte2Hex(byte bt) {
        String str = Integer.toHexString(bt & 0xFF);
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Writes uppercase pairs, each followed by a space: {0x0A, 0xFF} gives "0A FF ". Null or empty
     * input gives "".
     */
    public static String byte2String(byte[] bytes) {
        StringBuilder sb = null;
        if (bytes != null && bytes.length > 0) {
            sb = new StringBuilder(bytes.length);
            for (byte byteChar : bytes) {
                sb.append(String.format("%02X ", byteChar));
            }
        }
        return sb != null ? sb.toString() : "";
    }

    /**
     * byte 数组转16进制字符串
     */
    public static String bytes2Hex(byte[] bts) {
        // Writes lowercase pairs without separators. Null input gives "".
        String des = "";
        String tmp = null;
        if (bts != null) {
            for (int i = 0; i < bts.length; i++) {
                tmp = (Integer.toHexString(bts[i] & 0xFF));
                if (tmp.length() == 1) {
                    des += "0";
                }
                des += tmp;
            }
        }
        return des;
    }

    /**
     * Spaces are removed first, then each pair of characters becomes one byte with the high nibble
     * first: "0a ff" gives {0x0A, (byte)0xFF}. An odd count drops the last character, because the
     * length is halved with floor division.
     */
    public static byte[] toByteArray(String hexString) {
        if (hexString == null)
            return null;

        hexString = hexString.replaceAll(" ", "");
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }
}
