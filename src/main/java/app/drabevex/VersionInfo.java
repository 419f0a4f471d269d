/*
 * Decodes a version block made of records, each a one-byte type, a one-byte length and that many
 * data bytes. Every record is stored by type, and a later record replaces an earlier one of the
 * same type. Its text also goes to one of two builders: type 1 and unknown types to the first,
 * types 2 to 7 as key=value lines to the second. text holds the first builder followed by the
 * second. getCustomerVersion reads the raw type-7 bytes as an int.
 */
package app.drabevex;

import app.bytes.ByteArrays;
import app.bytes.ByteConverter;
import app.bytes.StreamReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VersionInfo {
    /**
     * entryTypes keeps each type once, in first-seen order. The keys in entries are boxed Byte
     * values.
     */
    List entryTypes = new ArrayList();
    HashMap entries = new HashMap();
    public String text = "";


    public void parseRecords(StreamReader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        while (true) {
            if (reader.atEnd())
                break;
            byte type = reader.readByte();
            // A zero type that is the final byte ends the walk, which allows one trailing pad
            // byte; a zero type earlier in the data is read as an ordinary record.
            if (type == 0 && reader.atEnd())
                break;

            // The length is a signed byte, so a stored length above 127 arrives negative.
            byte len = reader.readByte();
            // A zero-length record consumes only its type and length bytes, and it is neither
            // stored nor printed.
            if (len == 0)
                continue;
            byte[] data = reader.readBytes(len);
            putEntry(type, data);
            String str = new String(data, StandardCharsets.UTF_8);
            if (type == 1) {
                sb.append(str);
                sb.append("\r\n");
            } else if (type == 2) {
                sb2.append("commit_date=");
                sb2.append(str);
                sb2.append("\r\n");
            } else if (type == 3) {
                sb2.append("commit_hash=");
                sb2.append(str);
                sb2.append("\r\n");
            } else if (type == 4) {
                // The reversal happens after putEntry, so only the printed text shows the last
                // stored byte first; dashes from the hex formatting are removed.
                data = ByteArrays.reverse(data);
                sb2.append("commit_version=");
                String hash = ByteConverter.toHexString(data, 0).replace("-", "");
                sb2.append(hash);
                sb2.append("\r\n");
            } else if (type == 5) {
                sb2.append("sdk_name=");
                sb2.append(str);
                sb2.append("\r\n");
            } else if (type == 6) {
                sb2.append("sdk_version=");
                sb2.append(str);
                sb2.append("\r\n");
            } else if (type == 7) {
                // As with type 4, the stored entry keeps the original byte order, and only the
                // dotted text is reversed.
                data = ByteArrays.reverse(data);
                sb2.append("customer_version=");
                String verstr = ByteArrays.toDotString(data);
                sb2.append(verstr);
                sb2.append("\r\n");
            } else {
                // Unknown types print as their signed decimal type, "=", and the data decoded as
                // UTF-8.
                sb.append(type).append("=").append(str);
                sb.append("\r\n");
            }

        }
        String s1 = sb.toString();
        String s2 = sb2.toString();
        text = s1 + s2;
    }

    /**
     * The whole array is parsed in the constructor, so text and the entries are complete once it
     * returns.
     */
    public VersionInfo(final byte[] data) throws Exception {
        ByteArrayInputStream ms = new ByteArrayInputStream(data);
        StreamReader reader = new StreamReader(ms);
        parseRecords(reader);
    }


    public int getCustomerVersion() {
        // The tag is declared as a byte so that it autoboxes to Byte and matches the keys putEntry
        // stores; an int literal would box to Integer and never be found.
        byte tag = 7;
        if (entries.containsKey(tag)) {
            byte[] data = (byte[]) (entries.get(tag));
            // The int is read from the type-7 bytes in their stored, unreversed order; with no
            // type-7 record the method returns 0.
            int verCode = ByteConverter.readInt(data, 0);
            return verCode;
        } else {
            return 0;
        }
    }

    public void putEntry(byte type, byte[] data) {
        if (!entryTypes.contains(type))
            entryTypes.add(type);
        entries.put(type, data);
    }
}
