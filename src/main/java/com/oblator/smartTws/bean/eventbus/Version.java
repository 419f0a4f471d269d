/*
 * Records version strings for a device's left and right units, a general version and a hardware
 * version, plus an integer upgrade type, all tied to a MAC string. String fields start empty
 * rather than null. The three-argument constructor sets only mac, left and right. It leaves
 * version and versionHard empty and versionType at 0.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;

public class Version implements Serializable {
    String mac = "";
    String leftVersion = "";
    String rightVersion = "";
    /**
     * Defaults to 0, and its setter accepts any int without a range check.
     */
    int versionType;//升级方式
    String version = "";
    String versionHard = "";

    public String getLeftVersion() {
        return leftVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getRightVersion() {
        return rightVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionHard() {
        return versionHard;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setLeftVersion(String leftVersion) {
        this.leftVersion = leftVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setRightVersion(String rightVersion) {
        this.rightVersion = rightVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionHard(String versionHard) {
        this.versionHard = versionHard;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    @Override
    public String toString() {
        // Quotes each string field, so an empty version prints as '' and a null one as 'null'.
        return "Version{" +
                "mac='" + mac + '\'' +
                ", leftVersion='" + leftVersion + '\'' +
                ", rightVersion='" + rightVersion + '\'' +
                ", versionType=" + versionType +
                ", version='" + version + '\'' +
                ", versionHard='" + versionHard + '\'' +
                '}';
    }

    public Version() {
    }

    /**
     * Stores the arguments as given, so a null here replaces the empty-string default for that
     * field.
     */
    public Version(String mac, String leftVersion, String rightVersion) {
        this.mac = mac;
        this.leftVersion = leftVersion;
        this.rightVersion = rightVersion;
    }
}
