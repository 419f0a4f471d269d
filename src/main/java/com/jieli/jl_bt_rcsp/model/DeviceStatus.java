/*
 * Plain holder for the state of a connected device, with fields for status, authentication,
 * low-power mode, a reconnect address, a mandatory-upgrade flag, target info and broadcast info.
 * Only the mandatory-upgrade flag, target info and broadcast info have accessors here, and
 * toString prints every field.
 */
package com.jieli.jl_bt_rcsp.model;

import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;

/**
 * 设备状态
 */
public class DeviceStatus {
    private int status;
    private boolean isAuthDevice;
    private boolean isAuthProgressResult;
    private boolean isEnterLowPowerMode;
    private boolean isMandatoryUpgrade;
    private String reconnectEdrAddress;
    private TimeResponse targetInfo;            // 目标信息
    private ReadFileInfoResponse advInfo;      // 广播信息

    public ReadFileInfoResponse getAdvInfo() {
        return advInfo;
    }

    public TimeResponse getTargetInfo() {
        return targetInfo;
    }

    /**
     * Returns the same flag that setMandatoryUpgrade stores.
     */
    public boolean isMandatoryUpgradeFlag() {
        return isMandatoryUpgrade;
    }

    public void setAdvInfo(ReadFileInfoResponse advInfo) {
        this.advInfo = advInfo;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        isMandatoryUpgrade = mandatoryUpgrade;
    }

    public void setTargetInfo(TimeResponse targetInfo) {
        this.targetInfo = targetInfo;
    }

    @Override
    public String toString() {
        return "DeviceStatus{" +
                "status=" + status +
                ", isAuthDevice=" + isAuthDevice +
                ", isAuthProgressResult=" + isAuthProgressResult +
                ", isEnterLowPowerMode=" + isEnterLowPowerMode +
                ", isMandatoryUpgrade=" + isMandatoryUpgrade +
                ", reconnectEdrAddress=" + reconnectEdrAddress +
                ", mTargetInfo=" + targetInfo +
                ", mADVInfo=" + advInfo +
                '}';
    }
}
