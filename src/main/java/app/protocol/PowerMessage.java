/*
 * Decodes a power flag: powerOn is true only when the first byte is 1; null or empty data returns
 * false and keeps the last value.
 */
package app.protocol;

public class PowerMessage extends Message {

    private boolean powerOn;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        powerOn = (data[0] == 0x1);
        return true;
    }

    public PowerMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public boolean getPowerOn() {
        return powerOn;
    }

}
