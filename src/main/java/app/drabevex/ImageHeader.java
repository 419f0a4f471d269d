/*
 * Parses an image header. The header begins with a four-byte signature, which must be a plain tag,
 * followed by a fixed run of fields totalling 48 bytes. When asked to, it then reads a version
 * block whose size is given by imageOffset and hands it to VersionInfo, which fills customerInfo
 * and customerVersion. In every other case payload is an empty array, so it is never null after
 * parse. toString and the getters only format the parsed fields.
 */
package app.drabevex;

import app.bytes.ByteConverter;
import app.bytes.StreamReader;
import app.imagetype.ImageKindResolver;

import java.io.UnsupportedEncodingException;

public class ImageHeader {

    public int signature;
    public int size;
    public short version;
    public short reserved16;
    public byte otaFlag;
    public byte reserved8;
    public short crc16;
    /**
     * The initial 8-byte array is replaced by the array returned from readBytes(8) in parse.
     */
    public byte[] uuid = new byte[8];
    public short imageSignature;
    public byte imageVersion0;
    public byte imageVersion1;
    public byte imageVersion2;
    public byte imageVersion3;
    public byte imageVersion4;
    public byte imageVersion5;
    public int destAddr;
    public int imageOffset;
    public int imageLength;
    public short encryptConfig;
    public short encryptCrc16;


    /**
     * This stays 0 unless a decoded version block contains a type-7 record.
     */
    public int customerVersion;
    public String customerInfo = "";
    public byte[] payload;


    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        try {
            text.append("_signature=" + new String(ByteConverter.intToBytes(signature), "UTF-8"));
            text.append("\n");
            text.append("_size=" + size);
            text.append("\n");
            text.append("_version=" + version);
            text.append("\n");
            text.append("_rsvd16=" + reserved16);
            text.append("\n");
            text.append("_ota_flag=" + otaFlag);
            text.append("\n");
            text.append("_rsvd8=" + reserved8);
            text.append("\n");
            text.append("_crc16=" + ByteConverter.toHexString(ByteConverter.shortToBytes(crc16), 0));
            text.append("\n");
            text.append("_uuid=" + ByteConverter.toHexString(uuid, 0));
            text.append("\n");
            text.append("_uuid=" + getUuidString());
            text.append("\n");
            text.append("_image_signature=" + new String(ByteConverter.shortToBytes(imageSignature), "UTF-8"));
            text.append("\n");
            text.append("_image_version=[" + imageVersion0 + "][" + imageVersion1 + "][" + imageVersion2 + "][" + imageVersion3 + "][" + imageVersion4 + "][" + imageVersion5 + "]");
            text.append("\n");
            text.append("_image_dest_addr=" + destAddr);
            text.append("\n");
            text.append("_image_offset=0x" + imageOffset);
            text.append("\n");
            text.append("_image_length=" + imageLength);
            text.append("\n");
            text.append("_image_encrypt_config=" + encryptConfig);
            text.append("\n");
            text.append("_image_encrypt_crc16=" + ByteConverter.toHexString(ByteConverter.shortToBytes(encryptCrc16), 0));
            text.append("\n");

        } catch (Exception ex) {
            ex.printStackTrace();
            text.append(ex.getMessage());
        }
        return text.toString();
    }

    public static ImageHeader parse(StreamReader reader, boolean parseVersionInfo) throws Exception {
        ImageHeader header = new ImageHeader();
        header.signature = reader.readInt32();
        // The four signature bytes are already consumed when this throws, so the reader cannot be
        // reused from the header's start.
        if (!ImageKindResolver.isPlainTag(header.signature))
            throw new Exception("not_code_image");

        // The fields are read strictly in this order, 4 + 4 + 2 + 2 + 1 + 1 + 2 + 8 + 2 + 6 + 4 +
        // 4 + 4 + 2 + 2 = 48 bytes in all, so adding or reordering a read shifts every later
        // field.
        header.size = reader.readInt32();
        header.version = reader.readInt16();
        header.reserved16 = reader.readInt16();
        header.otaFlag = reader.readByte();
        header.reserved8 = reader.readByte();
        header.crc16 = reader.readInt16();
        header.uuid = reader.readBytes(8);
        header.imageSignature = reader.readInt16();
        header.imageVersion0 = reader.readByte();
        header.imageVersion1 = reader.readByte();
        header.imageVersion2 = reader.readByte();
        header.imageVersion3 = reader.readByte();
        header.imageVersion4 = reader.readByte();
        header.imageVersion5 = reader.readByte();
        header.destAddr = reader.readInt32();


        header.imageOffset = reader.readInt32();
        header.imageLength = reader.readInt32();
        header.encryptConfig = reader.readInt16();
        header.encryptCrc16 = reader.readInt16();
        if (parseVersionInfo) {
            // imageOffset is used as the length of the version block that follows the 48 fixed
            // bytes. For example, 64 reads 64 bytes, 5000 throws, and 0 or a negative value yields
            // an empty payload.
            if (header.imageOffset > 0) {
                if (header.imageOffset > 4096)
                    throw new Exception("image_offset error : " + header.imageOffset);

                header.payload = reader.readBytes(header.imageOffset);
                VersionInfo ver = new VersionInfo(header.payload);
                header.customerInfo = ver.text;
                header.customerVersion = ver.getCustomerVersion();
            } else {
                header.payload = new byte[0];
            }
        } else {
            header.payload = new byte[0];
        }
        return header;
    }

    /**
     * Each of the six signed bytes prints in decimal, so bytes 1, 2, 0, 0, 3, 4 give
     * "1.2.0.0.3.4".
     */
    public String getImageVersion() {
        String buffer = "";
        buffer += imageVersion0 + "." +
                imageVersion1 + "." +
                imageVersion2 + "." +
                imageVersion3 + "." +
                imageVersion4 + "." +
                imageVersion5;
        return buffer.toString();
    }

    /**
     * The eight raw bytes are decoded as UTF-8, so any invalid sequences come out as replacement
     * characters.
     */
    public String getUuidString() throws UnsupportedEncodingException {
        return new String(uuid, "UTF-8");
    }
}
