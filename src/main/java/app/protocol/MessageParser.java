/*
 * Splits a frame of header byte, length byte, then type-length-body entries into decoded messages,
 * and builds such frames from entry parts.
 */
package app.protocol;

import java.util.ArrayList;

public class MessageParser {

    private static byte header = (byte) 0xFF;

    public static ArrayList parseMessages(byte[] data) {
        ArrayList r = new ArrayList();
        // Byte 1 must equal the total size minus 2, e.g. {FF,3,6,1,1} passes and yields one power
        // message with powerOn true.
        if (data == null || data.length < (1 + 2 + 1) || data.length != data[1] + 2) {
            return r;
        }
        int pos = 2;
        int type;
        int len;
        byte[] subData;
        while (pos < data.length) {
            type = data[pos++];
            if (pos >= data.length) {
                break;
            }
            len = data[pos++];
            subData = null;
            if (len > data.length - pos) {
                break;
            }
            // A zero-length entry passes a null body, so that message keeps its earlier values.
            if (len > 0) {
                subData = new byte[len];
                System.arraycopy(data, pos, subData, 0, len);
                pos += len;
            }
            Message message = Message.create(type, subData);
            if (message == null) {
                continue;
            }
            // Since create returns cached instances, a repeated kind, or 0x7 with 0xc, is listed
            // once with the last parsed values.
            if (!r.contains(message)) {
                r.add(message);
            }
        }
        return r;
    }

    /**
     * Parts follow two reserved bytes, e.g. buildPacket(Message.buildPingPacket()) gives
     * {FF,2,1,0}.
     */
    public static byte[] buildPacket(byte[]... parts) {
        byte[] buffer = new byte[256];
        int pos = 2;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, buffer, pos, part.length);
            pos += part.length;
        }
        byte[] r = new byte[pos];
        System.arraycopy(buffer, 0, r, 0, r.length);
        r[0] = header;
        r[1] = (byte) (r.length - 2);
        return r;
    }
}
