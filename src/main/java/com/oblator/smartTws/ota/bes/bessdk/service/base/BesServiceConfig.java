package com.oblator.smartTws.ota.bes.bessdk.service.base;

import com.oblator.smartTws.ota.bes.sdk.device.HmDevice;
import com.oblator.smartTws.ota.bes.sdk.utils.DeviceProtocol;

/**
 * How a BES update runs: to which device, over which link, the upgrade type and user flag it
 * sends, and whether each data packet waits for the device's acknowledgement.
 */
public class BesServiceConfig {
    private HmDevice device;
    private boolean totaConnect;
    private DeviceProtocol deviceProtocol = DeviceProtocol.PROTOCOL_SPP;
    private int USER_FLAG;
    private int curUpgateType = 1;
    private boolean curAckType;

    public HmDevice getDevice() {
        return device;
    }

    public void setDevice(HmDevice device) {
        this.device = device;
    }

    public boolean getTotaConnect() {
        return totaConnect;
    }

    public void setTotaConnect(boolean totaConnect) {
        this.totaConnect = totaConnect;
    }

    public DeviceProtocol getDeviceProtocol() {
        return deviceProtocol;
    }

    public void setDeviceProtocol(DeviceProtocol deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    public int getUSER_FLAG() {
        return USER_FLAG;
    }

    public void setUSER_FLAG(int USER_FLAG) {
        this.USER_FLAG = USER_FLAG;
    }

    public int getCurUpgateType() {
        return curUpgateType;
    }

    public void setCurUpgateType(int curUpgateType) {
        this.curUpgateType = curUpgateType;
    }

    public boolean getCurAckType() {
        return curAckType;
    }

    public void setCurAckType(boolean curAckType) {
        this.curAckType = curAckType;
    }
}
