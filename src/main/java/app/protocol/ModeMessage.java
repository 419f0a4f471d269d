/*
 * Decodes a mode entry: active is true when the first byte is 0 or 1, and buildPacket makes a type
 * 9, length 1 entry whose value is 1 when first is true, else 2.
 */
package app.protocol;

public class ModeMessage extends Message {

    private boolean active;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        active = (data[0] == 0x0 || data[0] == 0x1);
        return true;
    }

    public ModeMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public boolean getActive() {
        return active;
    }

    public static byte[] buildPacket(boolean first) {
        return new byte[]{9, 1, (byte) (first ? 1 : 2)};
    }

}
