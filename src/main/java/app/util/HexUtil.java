/*
 * Renders bytes as space-separated two-digit lowercase hex, e.g. {0x0A,(byte)0xFF} gives "0a ff";
 * null gives an empty string.
 */
package app.util;

public class HexUtil {

    public static String toHex(byte[] arr) {
        if (arr == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < arr.length; i++) {
            sb.append(String.format("%02x ", arr[i]));
        }
        return sb.toString().toLowerCase().trim();
    }

}
