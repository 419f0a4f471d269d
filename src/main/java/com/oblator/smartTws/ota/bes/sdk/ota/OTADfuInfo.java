/*
 * Holds what an OTA firmware update reports about itself: a version string and an integer
 * breakpoint. Both are set once in the constructor, are read only through the getters, and are
 * printed on separate lines by toString.
 */
package com.oblator.smartTws.ota.bes.sdk.ota;

public class OTADfuInfo {
    private String mVer;
    private int mBp;            // 断点位置

    public OTADfuInfo(String ver, int bp) {
        mVer = ver;
        mBp = bp;
    }

    public int getBreakpoint() { return mBp; }
    public String getVersion() { return mVer; }

    @Override
    public String toString() {
        return "OTADfuInfo{" +
                "\nmVer='" + mVer + '\'' +
                "\nmBp=" + mBp +
                '}';
    }
}
