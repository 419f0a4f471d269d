package standin.earbud;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Stand-in for a pair of real earbuds (a device cannot be had here). It keeps the device's own state;
 * each protocol the app speaks to earbuds has its own peer class in this package that answers the
 * app's requests from this state and pushes what real buds push:
 * RCSP over BLE, Jieli OTA over SPP, the message codec over GATT, HyPods GATT, advertising for scans.
 */
public class Earbud {
    public String name = "Earbuds";
    public String bleMac = "11:22:33:44:55:66";
    public String classicMac = "11:22:33:44:55:67";
    /** the model id it advertises */
    public int model = 1;
    /** HY buds (HyPodsPeer): the vendor and product ids their advert carries, one byte each; 0 for other buds */
    public int vendorId, productId;

    /** the charging case's own BLE address (HY buds report it; HyPodsPeer.forCase answers there), null for none */
    public String boxMac;

    public int leftBattery = 80, rightBattery = 70, caseBattery = 60;
    public boolean leftCharging, rightCharging, caseCharging;
    public boolean inEar = true, sleep;
    public boolean lidOpen = true;
    public int ancMode = 1, ancLevel = 1;
    public int eqMode;
    public byte[] eq = new byte[10];
    public boolean gameMode;
    /** key slot ("1".."n") to function id */
    public HashMap<String, Integer> keys = new HashMap<>();
    public String version = "1.0.0";
    /** the firmware the app sent in an update */
    public final ByteArrayOutputStream receivedFirmware = new ByteArrayOutputStream();

    /** left, right and case battery as the buds send them: each its level, bit 7 while charging */
    byte[] batteries() {
        return new byte[]{battery(leftBattery, leftCharging), battery(rightBattery, rightCharging), battery(caseBattery, caseCharging)};
    }

    private static byte battery(int level, boolean charging) {
        return (byte) (level | (charging ? 0x80 : 0));
    }

    /** the six bytes of a Bluetooth address "AA:BB:CC:DD:EE:FF", in its order */
    static byte[] addressBytes(String address) {
        return numbers(address, ":", 16);
    }

    /** the version, a byte for each dotted part */
    byte[] versionBytes() {
        return numbers(version, "\\.", 10);
    }

    /** a byte for each part of text between the separators, read in the radix */
    private static byte[] numbers(String text, String separator, int radix) {
        String[] parts = text.split(separator);
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], radix);
        }
        return bytes;
    }
}
