package com.oblator.smartTws.ota.bes.sdk.utils;

/**
 * Stages of a firmware transfer.
 */
public enum OTAStatus {
    STATUS_STARTED,
    STATUS_UPDATING,
    STATUS_SUCCEED,
    STATUS_FAILED,
    STATUS_CANCELED
}
