package com.oblator.hypods.blecenter;

/**
 * Told the GATT status of each characteristic write.
 */
public interface BleWriteListener {
    /**
     * Status 0, BluetoothGatt.GATT_SUCCESS, means the write succeeded.
     */
    void notifyWrite(int status);
}
