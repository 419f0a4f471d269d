/*
 * Converts between ints or shorts and little-endian byte arrays through ByteBuffer, and renders
 * bytes as uppercase dash-separated hex; intToHex chains intToBytes into toHexString.
 */
package app.bytes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteConverter {

    public static String intToHex(int v){
        // Little-endian order puts the low byte first, so 0x12345678 yields "78-56-34-12".
        byte[] bs = intToBytes(v);
        return toHexString(bs,0);
    }

    public static short readShort(byte[] ary, int offset){
        // Reads the two bytes starting at offset, low byte first; ByteBuffer.wrap throws if fewer
        // than two bytes remain there.
        ByteBuffer buffer = ByteBuffer.wrap(ary,offset,2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort();
    }

    public static int readInt(byte[] ary, int offset){
        ByteBuffer buffer = ByteBuffer.wrap(ary,offset,4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public static byte[] intToBytes( int v ) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(v);
        return buffer.array();
    }

    public static byte[] shortToBytes( short v ){
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(v);
        return buffer.array();
    }

    public static String toHexString(byte bytes[], int sum) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // A non-positive sum means every byte is formatted; otherwise at most sum bytes are.
        if (sum <= 0) {
            sum = bytes.length;
        }
        for (int i = 0; i < sum && i < bytes.length; i++) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            String tmp = String.format("%02x", bytes[i]);
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }


}
