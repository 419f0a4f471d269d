package com.oblator.smartTws.bean;

import java.io.Serializable;

/**
 * An earbud seen in a scan (or a bound one shown as if seen). Vendor and product id come from the
 * advert's manufacturer record (bytes 10 and 11 as decimal text, as BleTools reads them) and stay
 * empty without one.
 */
public class ScanDevice implements Serializable {
    public String name;
    public String bleMac;
    public String classicMac;
    public int type;
    public int rssi;
    public byte[] scanRecord;
    public String vendorId = "";
    public String productId = "";

    public ScanDevice(String name, String bleMac, String classicMac, int type, int rssi, byte[] scanRecord) {
        this.name = name;
        this.bleMac = bleMac;
        this.classicMac = classicMac;
        this.type = type;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        // Walks the advert's AD structures, each [len][type][data] with len counting type and
        // data. A zero length ends the walk, and so does a length over 127, which is negative as a
        // signed byte.
        for (int index = 0; scanRecord != null && index + 1 < scanRecord.length && scanRecord[index] > 0; index += scanRecord[index] + 1) {
            // 0xFF is the manufacturer-specific data type. The record needs at least 11 bytes
            // after its length, and index + 11 must lie inside the array. For example, a record at
            // index 0 with length 11 gives the vendor from byte 10 and the product from byte 11.
            if (scanRecord[index + 1] == (byte) 0xFF && scanRecord[index] >= 11 && index + 11 < scanRecord.length) {
                // With several manufacturer records, the last one wins.
                vendorId = String.valueOf(scanRecord[index + 10] & 0xFF);
                productId = String.valueOf(scanRecord[index + 11] & 0xFF);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getClassicMac() {
        return classicMac;
    }

    public void setClassicMac(String classicMac) {
        this.classicMac = classicMac;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "ScanDevice{name='" + name + "', bleMac='" + bleMac + "', classicMac='" + classicMac
                + "', type=" + type + ", vendorId='" + vendorId + "', productId='" + productId + "'}";
    }
}
