package app.bytes;

import java.util.zip.CRC32;

/**
 * The checksums of the newer image format (header version 5) and of the newer chips. No caller
 * pins the variants; crc16 is CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF)
 * and crc32 the common CRC-32 (IEEE 802.3, as java.util.zip.CRC32).
 */
public class Crc16Ext {

    public static short crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // In the reflected variant the byte enters the low bits and the register shifts
                // right. The unsigned shift keeps it within 16 bits, so no mask is needed.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return (short) crc;
    }

    public static int crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue holds an unsigned 32-bit value in a long. The cast keeps its bits, so the int
        // may be negative.
        return (int) crc.getValue();
    }
}
