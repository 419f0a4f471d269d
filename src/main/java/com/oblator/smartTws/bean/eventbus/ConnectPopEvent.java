/*
 * Bundles a scanned device with its broadcast info into one Serializable object. Both fields are
 * public and also have accessors, so callers can read or replace them either way. The no-arg
 * constructor leaves both null. Serializing succeeds only if each referenced object that is
 * non-null is serializable too.
 */
package com.oblator.smartTws.bean.eventbus;

import com.oblator.smartTws.bean.BroadcastInfo;
import com.oblator.smartTws.bean.ScanDevice;

import java.io.Serializable;

public class ConnectPopEvent implements Serializable {
    public ScanDevice scanDevice;
    public BroadcastInfo broadcastInfo;

    public BroadcastInfo getBroadcastInfo() {
        return broadcastInfo;
    }

    public ScanDevice getScanDevice() {
        return scanDevice;
    }

    public void setBroadcastInfo(BroadcastInfo broadcastInfo) {
        this.broadcastInfo = broadcastInfo;
    }

    public void setScanDevice(ScanDevice scanDevice) {
        this.scanDevice = scanDevice;
    }

    public ConnectPopEvent() {
    }

    public ConnectPopEvent(ScanDevice scanDevice, BroadcastInfo broadcastInfo) {
        this.scanDevice = scanDevice;
        this.broadcastInfo = broadcastInfo;
    }
}
