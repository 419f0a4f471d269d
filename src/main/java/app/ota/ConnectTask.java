/*
 * Runs one connection attempt off the main thread for BluetoothSppManager and writes the results
 * straight into the manager's fields. On success it starts a ReadLoopTask thread and posts
 * onConnected to the main looper. On any exception it sets state 1 and posts onConnectFailed.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

class ConnectTask implements Runnable {
    final BluetoothSppManager manager;
    final BluetoothDevice device;
    ConnectTask(BluetoothSppManager bluetoothSppManager, BluetoothDevice bluetoothDevice) {
        this.manager = bluetoothSppManager;
        this.device = bluetoothDevice;
    }

    public void run() {
        try {
            // Waits one second before connecting. An interrupt is only printed, and the attempt
            // still goes ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.manager.device = this.device;
        try {
            // Uses the first service UUID the device reports. A null or empty list throws here and
            // takes the failure path.
            UUID uuid = UUID.fromString(this.device.getUuids()[0].toString());
            this.manager.socket = this.device.createRfcommSocketToServiceRecord(uuid);
            Log.e(this.manager.TAG, "socket created");
            this.manager.socket.connect();
            this.manager.input = this.manager.socket.getInputStream();
            this.manager.output = this.manager.socket.getOutputStream();
            // Must be true before the read loop starts, because ReadLoopTask exits as soon as it
            // sees it false.
            this.manager.connected = true;
            Log.i(this.manager.TAG, "socket open stream ok");
            if (this.manager.listener != null) {
                new Handler(Looper.getMainLooper()).post(new OnConnectedTask(this));
            }
            this.manager.state = 2;
            new Thread(new ReadLoopTask(this)).start();
        } catch (Exception e) {
            this.manager.state = 1;
            Log.i(this.manager.TAG, "SPP socket closed" + e.getLocalizedMessage());
            if (this.manager.listener != null) {
                new Handler(Looper.getMainLooper()).post(new OnConnectFailedTask(this));
            }
        }
    }
}
