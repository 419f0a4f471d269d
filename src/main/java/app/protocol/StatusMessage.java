/*
 * Holds two values that arrive under different commands, work mode and state value, each updated
 * by its own parse method without touching the other. The constructor flag picks which one the
 * first body fills; any other flag parses nothing.
 */
package app.protocol;

public class StatusMessage extends Message {

    private int stateValue;

    private int workMode;

    public boolean parseWorkMode(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        workMode = data[0];
        return true;
    }

    public boolean parseStateValue(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        stateValue = data[0];
        return true;
    }

    public StatusMessage(int flag, byte[] data) {
        super(data);
        if (flag == 0) {
            parseWorkMode(data);
        } else if (flag == 1) {
            parseStateValue(data);
        }
    }

    /**
     * Builds a type 0xc, length 1 entry, the code Message.create routes to parseStateValue.
     */
    public static byte[] buildPacket(byte mode) {
        return new byte[]{0xc, 1, mode};
    }

    public int getStateValue() {
        return stateValue;
    }

    public int getWorkMode() {
        return workMode;
    }
}
