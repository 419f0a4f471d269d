/*
 * Collects the target device's info in one mutable bean, filled one setter at a time as records
 * are read. Any field whose setter is never called keeps Java's default of null, 0 or false, so
 * getters such as getName can return null.
 */
package com.jieli.jl_bt_ota.protocol.response;

import com.jieli.jl_bt_ota.protocol.base.PacketPayload;

/**
 * Reply to op 3 (目标设备信息): the fields PacketParser reads from the device's [len][type][info] records.
 */
public class TargetInfoPayload extends PacketPayload {
    private String versionName;
    private int powerUpMode;
    private int volume;
    private int maxVolume;
    private String edrAddress;
    /**
     * profile, edrConnectStatus, platform and functionFlag keep the raw signed byte, so 0x80 reads
     * here as -128; ByteUtil.byteToInt turns it back into 128 before a range comparison.
     */
    private byte profile;
    private byte edrConnectStatus;
    private byte platform;
    private String license;
    /**
     * A bit mask held in an int; ByteUtil.maskToString renders it in binary, for example 5 as
     * "101".
     */
    private int functionMask;
    private byte functionFlag;
    private String hardwareVersion;
    /**
     * statusFlag, flagOne and flagTwo are booleans, so whoever sets them must already have reduced
     * the device's value to true or false.
     */
    private boolean statusFlag;
    private String ubootName;
    private int ubootVersion;
    private boolean flagOne;
    private boolean flagTwo;
    private int speechType;
    private int productId;
    private int hardwareId;
    private String deviceName;
    private String description;
    private String bleName;

    /** The device's name (record type 11). */
    public String getName() {
        // Reads deviceName only; bleName is a separate field and is never used as a fallback, so
        // if only setBleName was called this returns null.
        return deviceName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPowerUpMode(int powerUpMode) {
        this.powerUpMode = powerUpMode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setEdrAddress(String edrAddress) {
        this.edrAddress = edrAddress;
    }

    public void setProfile(byte profile) {
        this.profile = profile;
    }

    public void setEdrConnectStatus(byte edrConnectStatus) {
        this.edrConnectStatus = edrConnectStatus;
    }

    /**
     * Returns the signed byte as stored; mask it with 0xFF before comparing it with values above
     * 127.
     */
    public byte getPlatform() {
        return platform;
    }

    public void setPlatform(byte platform) {
        this.platform = platform;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getFunctionMask() {
        return functionMask;
    }

    public void setFunctionMask(int functionMask) {
        this.functionMask = functionMask;
    }

    public void setFunctionFlag(byte functionFlag) {
        this.functionFlag = functionFlag;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getUbootName() {
        return ubootName;
    }

    public void setUbootName(String ubootName) {
        this.ubootName = ubootName;
    }

    public int getUbootVersion() {
        return ubootVersion;
    }

    public void setUbootVersion(int ubootVersion) {
        this.ubootVersion = ubootVersion;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public void setSpeechType(int speechType) {
        this.speechType = speechType;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setHardwareId(int hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }
}
