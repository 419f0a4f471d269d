/*
 * Assembles firmware images byte by byte, each with CRC16 values from ChecksumUtil, and feeds them
 * to FirmwareBundle alone or inside a flash dump with a file system table. The tests check the
 * kinds and versions reported and the total length. They also check which side the customer data
 * names, verify's part and version check, and the messages thrown when a CRC is wrong.
 */
package firmware.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.bytes.ChecksumUtil;
import app.drabevex.ImageInfo;
import app.drabevex.ImageKind;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FirmwareBundleTest {

    /**
     * Written into the dump's first byte; verify accepts this part number and refuses one more.
     */
    private static final int PART_NO = 7;
    /**
     * verify accepts ECO_1_2 for the code built here and refuses ECO_1_3 with a version message.
     */
    private static final int ECO_1_2 = 40309009;
    private static final int ECO_1_3 = 40309282;

    /** A file-header image ("PXDC") whose body CRC covers bytes 8..16+length. */
    static byte[] dataImage(String tag, byte[] body) {
        // Sixteen little-endian header bytes: magic, a short 1, a zero CRC placeholder at 6, the
        // tag at 8, bytes 1 and 2 at 10 (reported as version 1.2), and the body length at 12.
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("PXDC")).putShort((short) 1).putShort((short) 0).put(ascii(tag)).put(new byte[]{1, 2})
                .putInt(body.length).put(body);
        byte[] a = b.array();
        // Computed last because it covers the tag, the length and the body; any later change makes
        // the bundle refuse the image.
        putShort(a, 6, ChecksumUtil.crc16(Arrays.copyOfRange(a, 8, a.length)));
        return a;
    }

    /** Customer data: a record 0x01, then the side record 0x0F (bit 1 set means right). */
    static byte[] customerData(boolean right) {
        // The side value is 2 for right and 0 for left. sideNeedsTheCustomerRecord uses the same
        // body with the side record left out.
        return dataImage("CT", new byte[]{0x01, 4, 0, 1, 2, 3, 4, 0x0F, 1, 0, (byte) (right ? 2 : 0), (byte) 0xFF});
    }

    /** A code image ("PXAT", 0x30-byte header): body CRC at 46, front CRC (bytes 16..48) at 14. */
    static byte[] codeImage(String tag, int major, int minor, byte[] body) {
        // Offsets: size 0x30 at 4, four zero shorts at 8 to 15, name at 16, tag at 24, six version
        // bytes at 26 (reported as 1.2.0.0.0.0), body length at 40, and body CRC at 46.
        ByteBuffer b = ByteBuffer.allocate(0x30 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("PXAT")).putInt(0x30).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .put(ascii("image\0\0\0")).put(ascii(tag)).put(new byte[]{(byte) major, (byte) minor, 0, 0, 0, 0})
                .putInt(0).putInt(0).putInt(body.length).putShort((short) 0).putShort(ChecksumUtil.crc16(body)).put(body);
        byte[] a = b.array();
        // The front CRC covers bytes 16 to 47, including the body CRC at 46, so it has to be
        // written after that one.
        putShort(a, 14, ChecksumUtil.crc16(Arrays.copyOfRange(a, 16, 0x30)));
        return a;
    }

    /**
     * A 1 MB flash dump after a 32-byte header (part number, ECO): a flag, then the file system
     * table with the MCU code (second boot loader and MCU image, 16-aligned) and the customer data.
     */
    static byte[] flashDump(byte[] mcu, byte[] cust) {
        // Thirty-two header bytes, then 0x100000 bytes of 0xFF, except where the table and images
        // are written.
        byte[] dump = new byte[32 + 0x100000];
        Arrays.fill(dump, (byte) 0xFF);
        dump[0] = PART_NO;
        // The table starts after the header and a 4-byte flag. Its 8-byte entries (offset, length)
        // begin 8 bytes in, so the customer entry at +40 is the sixth.
        int fst = 32 + 4;
        ByteBuffer t = ByteBuffer.wrap(dump, fst + 8, 128).order(ByteOrder.LITTLE_ENDIAN);
        t.putInt(0x1000).putInt(mcu.length);                        // MCU_CODE
        t.position(fst + 8 + 5 * 8);
        t.putInt(0x8000).putInt(cust.length);                       // CUST_DEFAULT
        // The table CRC covers its first 136 bytes and sits right after them, at dump index 36 +
        // 136 = 172.
        putShort(dump, fst + 136, ChecksumUtil.crc16(Arrays.copyOfRange(dump, fst, fst + 136)));
        // Entry offsets count from the end of the 32-byte header, so 0x1000 lands at index 32 +
        // 0x1000.
        System.arraycopy(mcu, 0, dump, 32 + 0x1000, mcu.length);
        System.arraycopy(cust, 0, dump, 32 + 0x8000, cust.length);
        return dump;
    }

    static byte[] mcuCode() {
        byte[] boot = codeImage("MC", 1, 2, new byte[20]);
        byte[] mcu = codeImage("MC", 1, 2, "mcu code".getBytes(StandardCharsets.US_ASCII));
        // The boot image is 0x30 + 20 = 68 bytes; the 12-byte gap moves the MCU image to 80, a
        // multiple of 16.
        byte[] all = new byte[boot.length + 12 + mcu.length];
        System.arraycopy(boot, 0, all, 0, boot.length);
        System.arraycopy(mcu, 0, all, boot.length + 12, mcu.length);
        return all;
    }

    /**
     * A lone customer-data image is the whole bundle: its checksum field equals the full image
     * bytes, and side value 0 means left.
     */
    @Test
    public void singleImageGivesItsSide() throws Exception {
        byte[] cust = customerData(false);
        FirmwareBundle bundle = new FirmwareBundle(cust);
        List<?> images = bundle.getImages();
        assertEquals(1, images.size());
        ImageInfo image = (ImageInfo) images.get(0);
        assertEquals(ImageKind.CUST_DEFAULT, image.kind);
        assertEquals("1.2", image.imageVersion);
        assertArrayEquals(cust, image.checksum);
        assertEquals(cust.length, bundle.totalLength());
        assertTrue(bundle.isLeft());
    }

    @Test
    public void flashDumpIsSplitByItsTableAndVerified() throws Exception {
        byte[] mcu = mcuCode();
        byte[] cust = customerData(true);
        FirmwareBundle bundle = new FirmwareBundle(flashDump(mcu, cust));

        List<?> images = bundle.getImages();
        assertEquals(2, images.size());
        assertEquals(ImageKind.CUST_DEFAULT, ((ImageInfo) images.get(0)).kind);
        ImageInfo code = (ImageInfo) images.get(1);
        assertEquals(ImageKind.MCU_CODE, code.kind);
        assertEquals("1.2.0.0.0.0", code.imageVersion);
        assertArrayEquals(mcu, code.checksum);
        assertEquals(mcu.length + cust.length, bundle.totalLength());
        assertFalse(bundle.isLeft());

        // verify returns normally for the matching part and version; a wrong part and the other
        // ECO value throw different messages.
        bundle.verify(PART_NO, ECO_1_2);
        Exception part = assertThrows(Exception.class, () -> bundle.verify(PART_NO + 1, ECO_1_2));
        assertEquals("Part No not match", part.getMessage());
        Exception version = assertThrows(Exception.class, () -> bundle.verify(PART_NO, ECO_1_3));
        assertTrue(version.getMessage().startsWith("image_version_not_match"));
    }

    @Test
    public void corruptCrcIsRefused() {
        byte[] cust = customerData(false);
        cust[16] ^= 1;
        assertThrows(Exception.class, () -> new FirmwareBundle(cust));

        byte[] mcu = mcuCode();
        // The last MCU body byte is covered by its body CRC, which gives the message asserted.
        mcu[mcu.length - 1] ^= 1;
        Exception body = assertThrows(Exception.class, () -> new FirmwareBundle(flashDump(mcu, customerData(false))));
        assertEquals("Image Encrypt CRC Error", body.getMessage());

        byte[] dump = flashDump(mcuCode(), customerData(false));
        // Index 44 is the first byte of the MCU table entry, inside the range covered by the table
        // CRC.
        dump[32 + 4 + 8] ^= 1;
        Exception table = assertThrows(Exception.class, () -> new FirmwareBundle(dump));
        assertEquals("File System Table CRC Error", table.getMessage());
    }

    @Test
    public void sideNeedsTheCustomerRecord() throws Exception {
        FirmwareBundle noSide = new FirmwareBundle(dataImage("CT", new byte[]{0x01, 4, 0, 1, 2, 3, 4, (byte) 0xFF, 0, 0}));
        assertThrows(Exception.class, noSide::isLeft);
        FirmwareBundle codeOnly = new FirmwareBundle(codeImage("DC", 1, 2, new byte[8]));
        assertEquals(ImageKind.DSP_CODE, ((ImageInfo) codeOnly.getImages().get(0)).kind);
        Exception none = assertThrows(Exception.class, codeOnly::isLeft);
        assertEquals("no_cust_data_image", none.getMessage());
    }

    private static byte[] ascii(String s) {
        // ISO-8859-1 turns each character below 256 into one byte, so the \0 padding stays one
        // byte apiece.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void putShort(byte[] a, int at, short v) {
        // Low byte first, matching the buffers' little-endian order; used to patch CRCs once the
        // arrays are built.
        a[at] = (byte) v;
        a[at + 1] = (byte) (v >> 8);
    }
}
