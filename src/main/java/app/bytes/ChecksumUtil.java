package app.bytes;

/**
 * The CRC-16 stored in firmware headers (front and body CRC, file system table) and compared with
 * the device's load-region CRC. No caller pins the variant; this is CRC-16/CCITT-FALSE
 * (polynomial 0x1021, initial value 0xFFFF, no reflection, no final xor).
 */
public class ChecksumUtil {

    public static short crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // The byte enters the top eight bits, because this variant shifts left, most
            // significant bit first.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // crc is never masked. Bits above 15 pile up but never reach the 0x8000 test, and
                // the cast on return drops them.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
