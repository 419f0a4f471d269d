package com.oblator.smartTws.ota.bes.sdk.utils;

/**
 * The link a firmware update runs over.
 */
public enum DeviceProtocol {
    PROTOCOL_BLE,
    PROTOCOL_SPP
}
