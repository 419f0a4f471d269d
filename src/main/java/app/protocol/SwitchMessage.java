/*
 * Decodes an enable flag: enabled is true only when the first byte is 1; null or empty data
 * returns false and keeps the last value.
 */
package app.protocol;

public class SwitchMessage extends Message {

    private boolean enabled;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        enabled = (data[0] == 0x1);
        return true;
    }

    public SwitchMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public boolean getEnabled() {
        return enabled;
    }

}
