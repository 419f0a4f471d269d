/*
 * Formats bytes 0 to 2 as the firmware version and bytes 3 to 5 as the hardware version, read
 * unsigned and dot-joined, so {1,2,0xFF} gives "1.2.255". Shorter input fills only what it covers,
 * and getters return an empty string for an unset version.
 */
package app.protocol;

public class VersionMessage extends Message {

    String firmwareVersion;

    String hardwareVersion;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data != null) {
            if (data.length >= 3) {
                firmwareVersion = String.format("%s.%s.%s", (data[0] & 0xff), (data[1] & 0xff), (data[2] & 0xff));
            }
            if (data.length >= 6) {
                hardwareVersion = String.format("%s.%s.%s", (data[3] & 0xff), (data[4] & 0xff), (data[5] & 0xff));
            }
        }
        return true;
    }

    public VersionMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public String getFirmwareVersion() {
        return firmwareVersion == null ? "" : firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion == null ? "" : hardwareVersion;
    }
}
