/*
 * Keeps one DeviceStatus per Bluetooth address in a process-wide singleton that holds each
 * device's target info and ADV info. Each map access runs inside a synchronized method of the
 * instance, and an entry is created on the first store for that address.
 */
package com.jieli.jl_bt_rcsp.dispatch;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;
import com.jieli.jl_bt_rcsp.model.DeviceStatus;

import java.util.HashMap;

/**
 * What the module knows of each device, by address: its target info and ADV info. A device is
 * connected once its target info came.
 */
public class DeviceManager {
    private static volatile DeviceManager instance;
    private final HashMap<String, DeviceStatus> statuses = new HashMap<>();

    public static DeviceManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check stops two threads that both saw null from each
        // creating one.
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    public synchronized DeviceStatus getDeviceStatus(BluetoothDevice device) {
        return device == null ? null : statuses.get(device.getAddress());
    }

    /**
     * True only once target info has been stored for the address; the Bluetooth link itself is not
     * checked.
     */
    public boolean isConnected(BluetoothDevice device) {
        return getDeviceInfo(device) != null;
    }

    public TimeResponse getDeviceInfo(BluetoothDevice device) {
        DeviceStatus status = getDeviceStatus(device);
        return status == null ? null : status.getTargetInfo();
    }

    public synchronized void updateDeviceInfo(BluetoothDevice device, TimeResponse info) {
        // The device must be non-null, since statusOf reads its address without a check.
        statusOf(device).setTargetInfo(info);
    }

    public synchronized void saveFileInfo(BluetoothDevice device, ReadFileInfoResponse info) {
        statusOf(device).setAdvInfo(info);
    }

    public synchronized void removeDevice(BluetoothDevice device) {
        if (device != null) statuses.remove(device.getAddress());
    }

    public synchronized void release() {
        statuses.clear();
        // Clearing the singleton makes the next getInstance build an empty manager, while callers
        // still holding this one keep a cleared map.
        instance = null;
    }

    /**
     * Not synchronized itself; it relies on being called only from the synchronized update
     * methods, so the get-then-put cannot interleave.
     */
    private DeviceStatus statusOf(BluetoothDevice device) {
        DeviceStatus status = statuses.get(device.getAddress());
        if (status == null) {
            status = new DeviceStatus();
            statuses.put(device.getAddress(), status);
        }
        return status;
    }
}
