/*
 * Helpers to compare and print Bluetooth devices by their address.
 */
package com.jieli.jl_bt_ota.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtil {

    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        // Equal only when both are non-null and their address strings match, so two nulls compare
        // unequal.
        return a != null && b != null && a.getAddress().equals(b.getAddress());
    }

    @SuppressLint("MissingPermission")
    public static String printBtDeviceInfo(BluetoothDevice device) {
        if (device == null) return "null";
        return "[" + device.getName() + ", " + device.getAddress() + "]";
    }
}
