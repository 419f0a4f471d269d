package com.jieli.jl_bt_rcsp.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

/**
 * Device helpers: the BLE link state, the command sequence numbers, and a device's log text.
 */
public class DeviceUtil {
    /**
     * Starts at -1 so that the first nextSequence call returns 0.
     */
    private static int sequence = -1;

    /** Whether the device has a BLE (GATT) link, the transport of the module's commands. */
    public static boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager manager = (BluetoothManager) AppHelper.getContext().getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager counts as not connected.
        return manager != null && manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /** 0, 1, ... 255, then 0 again. */
    public static synchronized int nextSequence() {
        // Synchronized so that two threads never get the same step; after 255 the remainder wraps
        // back to 0.
        sequence = (sequence + 1) % 256;
        return sequence;
    }

    public static String deviceToString(BluetoothDevice device) {
        return device == null ? "null" : device.getAddress();
    }
}
