/*
 * Decodes a lock flag: locked becomes true only when the first byte is 1, and null or empty data
 * returns false without changing it.
 */
package app.protocol;

public class LockMessage extends Message {

    private boolean locked;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        locked = (data[0] == 0x1);
        return true;
    }

    public LockMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public boolean getLocked() {
        return locked;
    }

}
