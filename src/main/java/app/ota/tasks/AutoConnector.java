/*
 * Polls once a second on a background thread for a bonded Bluetooth device that reports itself
 * connected, and hands the first one found to the session's connect method. Reflection reaches
 * both the adapter's connection state and each device's connection flag. start2 launches the
 * polling thread only when the default adapter exists, is enabled and connected is still false.
 * The session sets that flag from connect, which ends the loop, and later reads back the adapter
 * stored here through getAdapter.
 */
package app.ota.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class AutoConnector implements Runnable {
    OtaSession presenter;
    String logTag = "aw_ota";
    /**
     * Set true by the session's connect as soon as an attempt begins, even one that then fails,
     * which ends the loop in run and stops start2 from launching another thread.
     */
    public boolean connected = false;
    BluetoothAdapter adapter;

    public AutoConnector(OtaSession presenter) {
        this.presenter = presenter;
    }

    /**
     * Leaves device null, and so does nothing, when the adapter is not connected, no bonded device
     * reports connected, or a reflective call throws; the exception is only printed.
     */
    private void tryConnectBonded() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = null;
        try {
            // Hidden API, reached via reflection
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            //打开权限
            method.setAccessible(true);
            int state = (Integer) method.invoke(adapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("LXOTA", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                Log.i("LXOTA", "devices:" + devices.size());
                // Only the first connected device in the adapter's bonded set is used.
                for (BluetoothDevice d : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(d);
                    if (isConnected) {
                        Log.e("LXOTA", "connected: " + d.getName());
                        device = d;
                        break;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (device != null) {
            try {
                // connect catches its own failures, and its first step sets connected, so polling
                // stops after this call either way.
                this.presenter.connect(device);
            } catch (Exception e) {

            }
        }
    }

    public void start2() {
        // Stored in the field so getAdapter can supply it when the session opens its SPP
        // connection.
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Log.d("ConnectActivity", "...Bluetooth ON...");

            if (!connected) {
                new Thread(this).start();
            }
        }
    }

    public BluetoothAdapter getAdapter() {
        return adapter;

    }

    @Override
    public void run() {
        try {
            Log.e(logTag, "AutoCheckConnect");
            int count = 0;
            // The counter only feeds the log; an interrupt during the one-second sleep leaves the
            // loop through the catch.
            while (!connected) {
                count += 1;
                Log.d(logTag, "check_BT_state=" + count);
                tryConnectBonded();
                Thread.sleep(1000);
            }
            Log.e(logTag, "AutoCheckConnect end");
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
        }
    }
}
