/*
 * Static helpers for raw byte arrays: chunking a buffer, converting boxed byte lists back to
 * arrays, comparing, reversing, draining an InputStream and rendering bytes as text. split builds
 * each chunk as a List<Byte> and converts it with toByteArray. The methods keep no state and
 * return new arrays or strings.
 */
package app.bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 字节数组的处理函数
 *
 */
public class ByteArrays {

    /**
     * Integer.toHexString gives lowercase digits with no leading zeros and treats negatives as
     * unsigned, so 255 gives 0xff.
     */
    public static String toHexLiteral(int addr) {
        return "0x" + Integer.toHexString(addr);
    }

    /**
     * A chunk is emitted as soon as it holds chunkSize bytes, so 5 bytes with chunkSize 2 give
     * chunks of 2, 2 and 1. Empty data gives an empty list, and a chunkSize of 0 or less puts all
     * bytes in one chunk.
     */
    public static List split(byte[] data, int chunkSize, boolean zeroFill) {
        List<byte[]> result = new ArrayList<>();
        List<Byte> chunk = new ArrayList<>();
        for (byte b : data) {
            chunk.add(b);
            if (chunk.size() == chunkSize) {
                result.add(toByteArray(chunk));
                chunk.clear();
            }
        }

        if (chunk.size() > 0) {
            if (zeroFill) {
                // 末块用0xFF补齐到chunkSize
                int fillNumer = chunkSize - chunk.size();
                for (int i = 0; i < fillNumer; i++) {
                    chunk.add((byte) 0xFF);
                }
            }
            result.add(toByteArray(chunk));
            chunk.clear();
        }

        return result;
    }


    public static byte[] toByteArray(List<Byte> chunk) {
        int size = chunk.size();
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[i] = chunk.get(i);
        }
        return result;
    }

    /**
     *比对两个byte数组是否相等
     */
    public static boolean arraysEqual(byte[] left, byte[] right) {

        // Two nulls count as equal and one null as unequal; otherwise the lengths are compared,
        // then each byte, stopping at the first difference.
        if (left == null && right == null) {
            return true;
        }

        if (left == null) {
            return false;
        }

        if (right == null) {
            return false;
        }

        if (left.length != right.length) {
            return false;
        }

        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 全部读入
     * @param is 输入流
     * @return 读到的全部字节
     * @throws IOException
     */
    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int read;
        while (true) {
            // Only the count actually read is copied each time, and the stream is not closed here.
            read = is.read(buff);
            if (read == -1) {
                break;
            }
            bao.write(buff, 0, read);
        }

        return bao.toByteArray();
    }


    /**
     * 反转字节码顺序
     * @param in 输入数组，原内容不变
     * @return 反转后的新数组
     */
    public static byte[] reverse(byte[] in) {
        if (in == null) {
            return null;
        }

        byte[] out = new byte[in.length];

        for (int i = 0; i < in.length; i++) {
            out[in.length - i - 1] = in[i];
        }

        return out;
    }

    public static String toDotString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            if (sb.length() > 0) {
                sb.append(".");
            }
            // Bytes print as signed decimals, so {1,(byte)0xC0} becomes "1.-64".
            sb.append(aByte);
        }
        return sb.toString();
    }

    public static String toDashedHex(byte bytes[], int sum) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // A non-positive sum means all bytes, and a larger sum is capped by the loop bound.
        if (sum <= 0) {
            sum = bytes.length;
        }
        for (int i = 0; i < sum && i < bytes.length; i++) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            // %02x prints a byte as two unsigned hex digits, so {0x0A,(byte)0xFF} gives "0A-FF".
            String tmp = String.format("%02x", bytes[i]);
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }
}
