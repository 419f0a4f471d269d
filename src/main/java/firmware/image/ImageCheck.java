/*
 * Checks and repairs the 16-bit checksums stored in firmware image buffers and cuts the buffers to
 * the length their headers declare. Each method parses a header at the start of a stream, rewinds,
 * skips the first 0x10 bytes, then checksums a front region and the body right after it, comparing
 * against the stored values. extractImage checks two images that sit back to back and returns the
 * prefix covering both. patchCrcAndTrim and patchBodyCrc can instead write recomputed checksums
 * into fixed byte offsets of the caller's array.
 */
package firmware.image;

import app.bytes.ByteConverter;
import app.bytes.ChecksumUtil;
import app.bytes.Crc16Ext;
import app.bytes.StreamReader;
import app.drabevex.FileHeader;
import app.drabevex.ImageHeader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageCheck {


    /**
     * The stream must support mark and reset, because the header is parsed and then re-read from
     * its start. Throws on the first mismatch and leaves the stream just past the body, which is
     * where extractImage relies on it being.
     */
    public static ImageHeader verifyHeader(StreamReader reader) throws Exception {
        reader.stream.mark(0);
        ImageHeader header = ImageHeader.parse(reader, false);
        reader.stream.reset();
        reader.stream.skip(0x10);
        // The front region starts at 0x10 and ends where the body begins. For example, size 0x30
        // and imageOffset 0x100 read 0x120 bytes, from 0x10 to 0x130.
        byte[] frontData = reader.readBytes(header.size - 0x10+header.imageOffset);
        short expected = ChecksumUtil.crc16(frontData);
        System.out.println("code_front_crc_old="+ByteConverter.toHexString(ByteConverter.shortToBytes(header.crc16),0));
        System.out.println("code_front_crc_new="+ByteConverter.toHexString(ByteConverter.shortToBytes(expected),0));
        if (expected != header.crc16) throw new Exception("CRC Error");
        byte[] bodyData = reader.readBytes(header.imageLength);
        expected = ChecksumUtil.crc16(bodyData);
        System.out.println("code_body_crc_old="+ByteConverter.toHexString(ByteConverter.shortToBytes(header.encryptCrc16),0));
        System.out.println("code_body_crc_new="+ByteConverter.toHexString(ByteConverter.shortToBytes(expected),0));
        if (expected != header.encryptCrc16) throw new Exception("Image Encrypt CRC Error");
        return header;
    }

    public static byte[] extractImage(byte[] raw) throws Exception {
        InputStream stream = new ByteArrayInputStream(raw);

        StreamReader reader = new StreamReader(stream);
        ImageHeader header = verifyHeader(reader);
        System.out.println("fs_code_image_header_t_2nd,uuid="+header.getUuidString());

        // The first image is header plus offset plus body, rounded up to a multiple of 16. For
        // example, imageLength 1000 leaves remainder 8, so 8 bytes are added and the body counts
        // as 1008.
        int size = header.size + header.imageOffset + header.imageLength;
        if (header.imageLength %16>0) {
            size += (16-(header.imageLength %16));
            System.out.println("2nd_boot_loader_padding16="+(header.imageLength %16));
        }

        // The first verifyHeader call set the mark at position 0, so this rewinds to the buffer
        // start before jumping to the second header.
        reader.stream.reset();
        reader.stream.skip(size);
        header = verifyHeader(reader);
        System.out.println("fs_code_image_header_t_mcu,uuid="+header.getUuidString());
        // The second image is counted as 0x30 header bytes plus its offset and body, with no
        // padding.
        size += 0x30;
        size += header.imageOffset + header.imageLength;

        if (size > raw.length) throw new Exception("image length error");
        System.out.println("\t*********raw_len="+raw.length);
        System.out.println("\t*********get_len="+size);
        System.out.println("\t*********percent="+Math.round(100.0*size/raw.length)+"%");
        // A fresh stream is used so the copy starts at byte 0, whatever the old stream's mark.
        stream = new ByteArrayInputStream(raw);
        byte[] result = new byte[size];
        if (size != stream.read(result)) throw new Exception("read_bytes_fail");
        return result;
    }


    public static byte[] patchCrcAndTrim(byte[] raw, boolean fix) throws Exception {
        InputStream stream = new ByteArrayInputStream(raw);
        StreamReader reader = new StreamReader(stream);
        ImageHeader header = ImageHeader.parse(reader, false);
        // Version 0x05 switches both checksums to Crc16Ext.crc16; every other version uses
        // ChecksumUtil.crc16.
        boolean crc32Mode = header.version == 0x05;
        reader.stream.reset();
        reader.stream.skip(0x10);


        // This first pass treats the header as 0x30 bytes, so the front region runs from 0x10 to
        // 0x30 plus imageOffset.
        int frontLength = 0x20 + header.imageOffset;

        // Rejects a front region over 1 MiB before allocating it, since imageOffset comes straight
        // from the input.
        if (frontLength > 1024*1024) {
            throw new Exception("[error]image_offset="+header.imageOffset+",size="+header.size);
        }

        byte[] frontData = reader.readBytes(frontLength);
        short expectedCRC = crc32Mode ? Crc16Ext.crc16(frontData) : ChecksumUtil.crc16(frontData);
        System.out.println("code_front_crc_old="+ByteConverter.toHexString(ByteConverter.shortToBytes(header.crc16),0));
        System.out.println("code_front_crc_new="+ByteConverter.toHexString(ByteConverter.shortToBytes(expectedCRC),0));
        // In fix mode the stored front checksum is expected to be stale, so it is not checked
        // here; it is recomputed below.
        if (!fix) {
            if (expectedCRC != header.crc16) throw new Exception("CRC Error");
        }

        byte[] bodyData = reader.readBytes(header.imageLength);
        expectedCRC = crc32Mode ? Crc16Ext.crc16(bodyData) : ChecksumUtil.crc16(bodyData);
        System.out.println("code_body_crc_old="+ByteConverter.toHexString(ByteConverter.shortToBytes(header.encryptCrc16),0));
        System.out.println("code_body_crc_new="+ByteConverter.toHexString(ByteConverter.shortToBytes(expectedCRC),0));

        if (fix) {
            byte[] bCrc = ByteConverter.shortToBytes(expectedCRC);
            // The body checksum lives at bytes 46–47, in the byte order produced by shortToBytes,
            // and the input array is changed in place.
            raw[46] = bCrc[0];
            raw[47] = bCrc[1];
        } else {
            if (expectedCRC != header.encryptCrc16) throw new Exception("Image Encrypt CRC Error");
        }

        if (fix) {
            // the front CRC covers the patched body CRC, so it is computed again afterwards
            stream = new ByteArrayInputStream(raw);
            reader = new StreamReader(stream);
            // The header is parsed again so its fields reflect the patched bytes; this pass sizes
            // the front region from header.size.
            header = ImageHeader.parse(reader, false);
            reader.stream.reset();
            reader.stream.skip(0x10);
            frontData = reader.readBytes(header.size - 0x10 + header.imageOffset);
            expectedCRC = crc32Mode ? Crc16Ext.crc16(frontData) : ChecksumUtil.crc16(frontData);
            byte[] bCrc = ByteConverter.shortToBytes(expectedCRC);
            System.out.println("code_front_crc_new="+ByteConverter.toHexString(bCrc,0));
            // The front checksum sits at bytes 14–15, inside the first 0x10 bytes that no checksum
            // covers, so writing it cannot invalidate either checksum.
            raw[14] = bCrc[0];
            raw[15] = bCrc[1];
        }

        int newSize = 0x30 + header.imageOffset + header.imageLength;
        if (newSize > raw.length) throw new Exception("image length error");
        System.out.println("\t*********percent="+Math.round(100.0*newSize/raw.length)+"%");

        // The same array is returned when no trim is needed; in fix mode the caller's array has
        // been modified either way.
        if (raw.length == newSize) return raw;
        byte[] result = new byte[newSize];
        System.arraycopy(raw,0,result,0,result.length);

        System.out.println("\t[data_trim]"+raw.length+"->"+result.length);
        return result;
    }

    /**
     * The checksum covers bodyLength + 8 bytes starting at offset 8, and is stored at bytes 6–7,
     * just outside that range.
     */
    public static void patchBodyCrc(byte[] raw, boolean fix) throws Exception {

        try {
            InputStream stream = new ByteArrayInputStream(raw);
            FileHeader header = FileHeader.parse(new StreamReader(stream));

            byte[] bodyAndHeader = new byte[header.bodyLength + 8];
            stream.reset();
            stream.skip(8);

            // A short read means the buffer is smaller than the header claims.
            if (stream.read(bodyAndHeader) != bodyAndHeader.length) throw new Exception("read_crc_body_fail");


            short expectedCRC = ChecksumUtil.crc16(bodyAndHeader);
            System.out.println("" + ByteConverter.toHexString(ByteConverter.shortToBytes(header.crc16), 0));
            System.out.println("" + ByteConverter.toHexString(ByteConverter.shortToBytes(expectedCRC), 0));

            if (fix) {
                byte[] bCrc = ByteConverter.shortToBytes(expectedCRC);
                raw[6] = bCrc[0];
                raw[7] = bCrc[1];
            } else {
                if (expectedCRC != header.crc16) throw new Exception("CRC Error");
            }


        } catch (Exception e) {
            // Every failure, including a plain mismatch, is printed and rethrown as a new
            // exception whose message is prefixed with "CRC Error : ", so callers see only that
            // type.
            e.printStackTrace();
            throw new Exception("CRC Error : "+e.getMessage());
        }
    }

}
