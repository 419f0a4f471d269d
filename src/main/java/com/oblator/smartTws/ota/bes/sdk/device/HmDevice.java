package com.oblator.smartTws.ota.bes.sdk.device;

import java.io.Serializable;

/**
 * A headset as the BES update code knows it: name, classic MAC and signal strength.
 */
public class HmDevice implements Serializable {
    private String deviceName;
    private String deviceMAC;
    private int rssi;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "HmDevice{deviceName='" + deviceName + "', deviceMAC='" + deviceMAC + "', rssi=" + rssi + '}';
    }
}
