/*
 * Decodes a body made of a type byte and a payload, optionally followed by two parameter bytes,
 * and builds bodies of the same shape. It is not among the kinds Message.create returns, so it is
 * constructed directly. For types 1 to 6, buildPacket writes fixed bytes instead of the caller's
 * data.
 */
package app.protocol;

public class ProtocolMessage extends Message {

    // 消息类型
    private int type;

    // 有效数据
    private byte[] payload;

    /**
     * paramA and paramB are set only from 13-byte input and otherwise keep their earlier values,
     * zero for a new object.
     */
    private int paramA;

    private int paramB;

    public boolean parse(byte[] data) {
        this.data = data;
        // Input under 11 bytes leaves type and payload as they were and still reports success.
        if (data == null || data.length < 11) {
            return true;
        }
        // Data是 Type(1) + Payload(n)
        type = data[0];
        int len = data.length - 1;
        // With 13 bytes the payload is bytes 1 to 10, and bytes 11 and 12 become paramA and
        // paramB; any other length of 11 or more copies everything after the type byte, e.g. 11
        // bytes give a 10-byte payload.
        if (len == 12) {
            len = 10;
            paramA = data[11];
            paramB = data[12];
        }
        payload = new byte[len];
        // For type 1 nothing is copied, so the payload stays all zeros, as a new byte array starts
        // zeroed.
        if (type == 0x1) {
            for (int i = 0; i < payload.length - 1; ++i) {
                payload[i] = 0;
            }
        } else {
            System.arraycopy(data, 1, payload, 0, payload.length);
        }
        return true;
    }

    public int getParamA() {
        return paramA;
    }

    public int getParamB() {
        return paramB;
    }

    public ProtocolMessage(byte[] data) {
        super(data);
        parse(data);
    }

    /**
     * Output length is 1 plus data.length; for types 1 to 6, bytes 1 to 10 are overwritten and
     * data's contents are ignored, so data must hold at least 10 bytes or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] buildPacket(int type, byte[] data) {
        byte[] r = new byte[1 + data.length];
        r[0] = (byte) type;
        switch (type) {
            case 0x1: {
                r[1] = 0x0;
                r[2] = 0x0;
                r[3] = 0x0;
                r[4] = 0x0;
                r[5] = (byte) 0x0;
                r[6] = (byte) 0x0;
                r[7] = (byte) 0x0;
                r[8] = (byte) 0x0;
                r[9] = (byte) 0x0;
                r[10] = (byte) 0x0;
            }
            break;
            case 0x2: {
                r[1] = (byte) 0xFA;
                r[2] = (byte) 0x5;
                r[3] = (byte) 0xFD;
                r[4] = (byte) 0xFE;
                r[5] = (byte) 0x5;
                r[6] = (byte) 0x4;
                r[7] = (byte) 0xFC;
                r[8] = (byte) 0xFD;
                r[9] = (byte) 0x6;
                r[10] = (byte) 0x4;
            }
            break;
            case 0x3: {
                r[1] = (byte) 0x8;
                r[2] = (byte) 0x7;
                r[3] = (byte) 0x5;
                r[4] = (byte) 0x4;
                r[5] = (byte) 0x0;
                r[6] = (byte) 0x0;
                r[7] = (byte) 0x0;
                r[8] = (byte) 0x0;
                r[9] = (byte) 0x0;
                r[10] = (byte) 0x0;
            }
            break;
            case 0x4: {
                r[1] = (byte) 0x7;
                r[2] = (byte) 0x6;
                r[3] = (byte) 0x2;
                r[4] = (byte) 0x1;
                r[5] = (byte) 0xFD;
                r[6] = (byte) 0xFC;
                r[7] = (byte) 0x2;
                r[8] = (byte) 0x1;
                r[9] = (byte) 0x4;
                r[10] = (byte) 0x5;
            }
            break;
            case 0x5: {
                r[1] = (byte) 0x5;
                r[2] = (byte) 0xFB;
                r[3] = (byte) 0xFC;
                r[4] = (byte) 0xFC;
                r[5] = (byte) 0x3;
                r[6] = (byte) 0x2;
                r[7] = (byte) 0x4;
                r[8] = (byte) 0x4;
                r[9] = (byte) 0x0;
                r[10] = (byte) 0x0;
            }
            break;
            case 0x6: {
                r[1] = (byte) 0x6;
                r[2] = (byte) 0x7;
                r[3] = (byte) 0x1;
                r[4] = (byte) 0x2;
                r[5] = (byte) 0xFF;
                r[6] = (byte) 0x1;
                r[7] = (byte) 0xFC;
                r[8] = (byte) 0xFA;
                r[9] = (byte) 0xF9;
                r[10] = (byte) 0xF8;
            }
            break;
            // Any other type copies data verbatim after the type byte, e.g. type 7 with {1,2}
            // gives {7,1,2}.
            default: {
                System.arraycopy(data, 0, r, 1, data.length);
            }
        }
        return r;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }

}
