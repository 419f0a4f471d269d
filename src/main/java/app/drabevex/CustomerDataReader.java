/*
 * Finds one customer's data block in a byte buffer. It first reads past the file header, then
 * walks records made of a one-byte tag, a two-byte length and that many bytes. It skips each
 * record whose tag differs from the requested id and returns the payload of the first match. The
 * walk stops at a 0xFF tag or when no bytes remain, and it throws if nothing matched.
 */
package app.drabevex;

import app.bytes.StreamReader;

import java.io.ByteArrayInputStream;

public class CustomerDataReader {

    public static byte[] readCustomerData(byte customerId, byte[] buffer) throws Exception {

        ByteArrayInputStream ms = new ByteArrayInputStream(buffer);
        StreamReader reader = new StreamReader(ms);
        // The parsed header is discarded; the call is needed only to move the stream to the first
        // record.
        FileHeader.parse(reader);
        byte[] result = null;
        while (true) {

            byte tag = reader.readByte();
            // 0xFF marks the end of the records
            if (tag == (byte) 0xFF) {
                System.out.println("read_end_abnormal");
                break;
            }
            // The length is read as a signed short, so a stored length above 32767 arrives
            // negative.
            short len = reader.readInt16();
            if (tag == customerId) {
                result = reader.readBytes(len);
                break;
            } else {
                reader.readBytes(len);
            }
            // This check runs only after a record was skipped, so running out of bytes ends the
            // loop without a result and leads to the exception below.
            if (reader.stream.available() <= 0) {
                System.out.println("read_end_normal1");
                break;
            }
        }
        if (result == null)
            throw new Exception("data_not_found, cust_id=" + customerId);
        return result;
    }
}
