package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * SPP link events; onData runs on the reading thread, the others on the main thread.
 */
public interface BluetoothSppListener {
    void onConnectFailed(BluetoothDevice bluetoothDevice);

    void onConnected(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket);

    void onData(byte[] data);

    void onDisconnected(BluetoothDevice bluetoothDevice);
}
