package com.oblator.smartTws.http.response;

import java.io.Serializable;

/**
 * The server's firmware record for a product (data of /devicever/download): file name and URL,
 * MD5, version and release notes in Chinese and English.
 */
public class OtaInfo implements Serializable {
    /**
     * There are no setters or constructor: Gson fills these by field name, so renaming a field
     * leaves it null after parsing.
     */
    private String upgradeName;
    private String upgradeUrl;
    private String md5;
    private String version;
    private String explains;
    private String explainsEN;

    public String getUpgradeName() {
        return upgradeName;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public String getExplains() {
        return explains;
    }

    public String getExplainsEN() {
        return explainsEN;
    }

    @Override
    public String toString() {
        return "OtaInfo{upgradeName='" + upgradeName + "', upgradeUrl='" + upgradeUrl + "', md5='" + md5
                + "', version='" + version + "', explains='" + explains + "', explainsEN='" + explainsEN + "'}";
    }
}
