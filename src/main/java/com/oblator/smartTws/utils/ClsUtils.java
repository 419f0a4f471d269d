package com.oblator.smartTws.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {
    /**
     * Starts bonding through the device class's createBond, as older platforms only had it
     * hidden.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        // Reflection errors and exceptions thrown by createBond reach the caller. The Boolean
        // result is unboxed.
        return (Boolean) createBond.invoke(device);
    }
}
