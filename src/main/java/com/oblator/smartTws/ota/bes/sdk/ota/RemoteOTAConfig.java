package com.oblator.smartTws.ota.bes.sdk.ota;

/**
 * Where the firmware image to send lies.
 */
public class RemoteOTAConfig {
    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
