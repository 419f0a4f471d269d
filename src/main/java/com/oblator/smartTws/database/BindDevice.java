/*
 * Holds four text fields of a bound device: address, name, version text and serial number. The
 * version is kept as raw text and parsed anew on each getDeviceVersion call through
 * DeviceVersion.getDeviceVersionFromString, so malformed text falls back to that method's default.
 */
package com.oblator.smartTws.database;

public class BindDevice {

    private String device_address = "";
    private String device_name = "";
    private String device_version = "";
    private String device_sn = "";

    /**
     * Arguments come in name, address, version, serial order, unlike the field order. Each
     * argument, null included, replaces the empty-string default.
     */
    public BindDevice(String device_name, String device_address, String device_version, String device_sn) {
        setDeviceAddress(device_address);
        setDeviceName(device_name);
        setDeviceVersion(device_version);
        setDeviceSn(device_sn);
    }

    public String getDeviceAddress() {
        return device_address;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getDeviceSn() {
        return device_sn;
    }

    /**
     * For "2.15.7" this returns view version "2", update code 15 and product code "7".
     */
    public DeviceVersion getDeviceVersion() {
        return DeviceVersion.getDeviceVersionFromString(device_version);
    }

    public String getDeviceVersionString() {
        return device_version;
    }

    public void setDeviceAddress(String device_address) {
        this.device_address = device_address;
    }

    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    public void setDeviceSn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDeviceVersion(String device_version) {
        this.device_version = device_version;
    }

    @Override
    public String toString() {
        return "BindDevice{" +
                "device_address='" + device_address + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_version='" + device_version + '\'' +
                ", device_sn='" + device_sn + '\'' +
                '}';
    }
}
