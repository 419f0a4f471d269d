package app.headset.core;

import android.bluetooth.BluetoothDevice;

import app.device.DeviceInfo;

/**
 * What a headset client's scan reports: its start, each advert heard and its end.
 */
public interface ScanListener {
    /**
     * type is the model id the earbuds advertise (0 when the advert carries none, and then info is
     * null); adv is the whole advert.
     */
    void onDeviceFound(int type, String bleMac, String classicMac, String name, byte[] adv, DeviceInfo info, BluetoothDevice device);

    void onStartScan();

    /**
     * It is heard once per scan, also when the scan times out or a newer scan replaces it.
     */
    void onStopSan();
}
