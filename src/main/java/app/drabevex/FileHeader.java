/*
 * Reads the header at the start of a firmware file in one of two layouts, chosen by its first four
 * bytes. A plain tag means the file opens with a full image header, which is parsed with its
 * version payload and kept privately. A CRC tag means a 16-byte header whose fields are copied
 * into this object. Any other tag throws. getFormatVersion returns the version from whichever
 * layout was read.
 */
package app.drabevex;

import app.bytes.ByteArrays;
import app.bytes.ByteConverter;
import app.bytes.StreamReader;
import app.imagetype.ImageKindResolver;

public class FileHeader {

    public int signature;
    public short formatVersion;
    public short crc16;
    public short imageSignature;
    /**
     * Two bytes: toString labels them PRJ and VERSION, and getVersionString joins them with a dot.
     */
    public byte[] versionBytes = new byte[2];
    public int imageLength;
    /** The length the body CRC covers after the first 8 header bytes, less those 8: imageLength. */
    public int bodyLength;
    /**
     * 16 is the size of the CRC layout read by parse: 4 + 2 + 2 + 2 + 1 + 1 + 4 bytes.
     */
    public int headerLength = 16;

    private ImageHeader imageHeader;

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        try {
            text.append("signature=" + new String(ByteConverter.intToBytes(signature), "UTF-8"));
            text.append("\n");
            text.append("format_version=" + formatVersion);
            text.append("\n");
            text.append("crc16=" + ByteConverter.toHexString(ByteConverter.shortToBytes(crc16), 0));
            text.append("\n");
            text.append("image_signature=" + new String(ByteConverter.shortToBytes(imageSignature), "UTF-8"));
            text.append("\n");
            text.append("PRJ=" + versionBytes[0]);
            text.append("\n");
            text.append("VERSION=" + versionBytes[1]);
            text.append("\n");
            text.append("image_length=" + imageLength);
            text.append("\n");

        } catch (Exception ex) {
            ex.printStackTrace();
            text.append(ex.getMessage());
        }
        return text.toString();
    }

    public static FileHeader parse(StreamReader reader) throws Exception {

        // The first four bytes are only peeked to pick the layout. The reset then rewinds, so each
        // branch reads its header from the start. For a ByteArrayInputStream with no mark set, as
        // built by CustomerDataReader, reset returns to the buffer's first byte.
        int tag = reader.readInt32();
        reader.stream.reset();
        FileHeader header = new FileHeader();
        if (ImageKindResolver.isPlainTag(tag)) {
            // In the plain layout the other fields of this object stay zero, and getFormatVersion
            // reads the image header instead.
            header.imageHeader = ImageHeader.parse(reader, true);
            return header;
        }

        if (ImageKindResolver.isCrcTag(tag)) {
            header.signature = reader.readInt32();
            header.formatVersion = reader.readInt16();
            header.crc16 = reader.readInt16();
            header.imageSignature = reader.readInt16();
            header.versionBytes[0] = reader.readByte();
            header.versionBytes[1] = reader.readByte();
            header.imageLength = reader.readInt32();
            header.bodyLength = header.imageLength;
            return header;
        }

        throw new Exception("unknow signature=" + ByteArrays.toHexLiteral(tag));

    }

    /**
     * Bytes print as signed decimals, so values 1 and 3 give "1.3", and a stored 200 prints as
     * -56.
     */
    public String getVersionString() {
        String buffer = "";
        buffer += versionBytes[0] + "." +
                versionBytes[1];

        return buffer.toString();
    }

    public short getFormatVersion() {
        if (imageHeader == null)
            return formatVersion;
        else
            return imageHeader.version;
    }
}
