/*
 * Splits each of three bytes into a flag from the high bit and a value from the low seven bits,
 * e.g. 0x85 gives flag true, value 5. Shorter input changes nothing yet returns true; out-of-range
 * indexes give false or 0.
 */
package app.protocol;

public class TripleFlagMessage extends Message {

    private boolean[] flags = new boolean[3];

    private int[] values = new int[3];

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 3) {
            return true;
        }
        for (int i = 0; i < 3; ++i) {
            flags[i] = (((this.data[i] & 0x80) > 0));
            values[i] = (this.data[i] & 0x7f);
        }
        return true;
    }

    public TripleFlagMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public int getValue(int i) {
        if (i >= 0 && i < 3) {
            return values[i];
        }
        return 0;
    }

    public boolean getFlag(int i) {
        if (i >= 0 && i < 3) {
            return flags[i];
        }
        return false;
    }
}
