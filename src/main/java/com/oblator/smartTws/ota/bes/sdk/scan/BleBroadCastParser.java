/*
 * Contract for turning an Android BLE scan record into string key/value pairs.
 */
package com.oblator.smartTws.ota.bes.sdk.scan;

import android.bluetooth.le.ScanRecord;

import java.util.Map;

public abstract interface BleBroadCastParser {
    public abstract Map<String,String> parseBleScanRecordData(ScanRecord paramScanRecord);
}
