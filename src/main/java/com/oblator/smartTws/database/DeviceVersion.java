/*
 * Holds a version as view version, numeric update code and product code. The setters are private,
 * so values are fixed once built. Two static methods convert between this object and dotted text
 * in view.update.product order.
 */
package com.oblator.smartTws.database;

public class DeviceVersion {

    private String productCode;
    private int updateCode;
    private String viewVersions;

    public DeviceVersion(String viewVersions, int update_code, String productCode) {
        setProductCode(productCode);
        setUpdateCode(update_code);
        setViewVersions(viewVersions);
    }

    private void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    private void setUpdateCode(int updateCode) {
        this.updateCode = updateCode;
    }

    private void setViewVersions(String viewVersions) {
        this.viewVersions = viewVersions;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getUpdateCode() {
        return updateCode;
    }

    public String getViewVersions() {
        return viewVersions;
    }

    public static DeviceVersion getDeviceVersionFromString(String s) {
        // Kept when the text is null, has no dot, or splits into fewer than three parts.
        DeviceVersion deviceVersion = new DeviceVersion("0", 0, "1");
        if (s != null && s.contains(".")) {
            String[] strings = s.split("\\.");
            if (strings.length >= 3) {
                deviceVersion = new DeviceVersion(strings[0],
                        Integer.parseInt(strings[1]),
                        strings[2]);
            }
        }
        return deviceVersion;
    }

    public static String getVersionStringFromDeviceVersion(DeviceVersion deviceVersion) {
        if (deviceVersion != null) {
            String s = deviceVersion.getViewVersions()
                    + "." + deviceVersion.getUpdateCode()
                    + "." + deviceVersion.getProductCode();
            return s;
        } else {
            // A null input gives "1.0.0", while parsing bad text gives the default that formats as
            // "0.0.1".
            return "1.0.0";
        }

    }

}
