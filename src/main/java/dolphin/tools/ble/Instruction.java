package dolphin.tools.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * One GATT operation for BleUtil.executeInstruction: what to do and on which service,
 * characteristic or descriptor (the characteristic's value is the data to write).
 */
public class Instruction {
    /**
     * Characteristic reads, writes and notify toggles, descriptor reads and writes, and an RSSI
     * read.
     */
    public enum Type {
        characteristicRead, characteristicWrite, characteristicNotify,
        descriptorRead, descriptorWrite, readRemoteRssi
    }

    public Type type;
    public BluetoothGattService gattService;
    public BluetoothGattCharacteristic characteristic;
    public BluetoothGattDescriptor descriptor;
    public boolean notificationToggle;
}
