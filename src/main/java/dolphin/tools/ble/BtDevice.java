package dolphin.tools.ble;

/**
 * The device BleServer scans for and connects to: matched by mac or by name.
 */
public class BtDevice {
    /**
     * Plain fields without checks; their format is whatever the caller sets.
     */
    public String mac;
    public String name;
}
