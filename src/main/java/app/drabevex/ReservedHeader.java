/*
 * Reads the 8-byte header that opens a file system table: a four-byte signature, a two-byte
 * version and a two-byte reserved field, in that order. parse stores these values without checking
 * any of them. toString shows the signature bytes as UTF-8 text and the reserved field as hex.
 */
package app.drabevex;

import app.bytes.ByteConverter;
import app.bytes.StreamReader;

public class ReservedHeader {
    int signature;
    short version;
    short reserved0;

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        try {
            text = text.append("_signature=" + new String(ByteConverter.intToBytes(signature), "UTF-8"));
            text = text.append(",_version=" + version);
            text = text.append(",_reserved_0=" + ByteConverter.toHexString(ByteConverter.shortToBytes(reserved0), 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text.toString();
    }

    public static ReservedHeader parse(StreamReader reader) throws Exception {
        ReservedHeader header = new ReservedHeader();
        header.signature = reader.readInt32();
        header.version = reader.readInt16();
        header.reserved0 = reader.readInt16();
        return header;
    }
}
