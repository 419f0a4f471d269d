/*
 * Base of the SDK's Bluetooth layer: it stores the app context through AppContextHolder when
 * built, reads and cancels classic discovery on the default adapter, and leaves connection state
 * and disconnect to subclasses. Its event and bond-status hooks only log.
 */
package com.jieli.jl_bt_ota.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_ota.model.event.OtaEvent;
import com.jieli.jl_bt_ota.util.AppContextHolder;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.jl_bt_ota.util.LogUtil;

/**
 * 设备发现: classic discovery on the default adapter, and the events of the SDK's Bluetooth layer.
 */
public abstract class BluetoothDiscovery {
    /**
     * Simple name of the runtime class, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    public BluetoothDiscovery(Context context) {
        AppContextHolder.init(context);
    }

    @SuppressLint("MissingPermission")
    public boolean isScanning() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False when the phone has no Bluetooth adapter, as well as when discovery is idle.
        return adapter != null && adapter.isDiscovering();
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
    }

    public abstract boolean isConnected();

    public abstract void disconnect();

    protected void dispatchEvent(OtaEvent event) {
        // Logged at warn level only; a subclass that needs the event must override this.
        LogUtil.warn(TAG, "-dispatchEvent- " + event);
    }

    protected void notifyBondStatus(BluetoothDevice device, int status) {
        LogUtil.info(TAG, "-notifyBondStatus- " + BluetoothUtil.printBtDeviceInfo(device) + ", status : " + status);
    }
}
