/*
 * Connects a classic Bluetooth device by MAC address through the headset and A2DP profile proxies,
 * and checks whether it is connected, calling platform methods found by reflection and opened with
 * setAccessible. connect requires the device to be bonded first; an unbonded device only gets a
 * bond request.
 */
package app.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class BluetoothUtil {

    /**
     * An unbonded device gets createBond and the method returns without connecting, so callers
     * must call again once bonding finishes.
     */
    public static void connect(String mac, BluetoothAdapter adapter, BluetoothHeadset hsp, BluetoothA2dp a2dp) {
        if (!TextUtils.isEmpty(mac) && adapter != null) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and neither
            // method catches it.
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                Log.d("ClassicBtUtil", mac + " don't bonded");
                device.createBond();
                return;
            }
            if (hsp != null) {
                try {
                    // getDeclaredMethod finds only methods declared on the proxy's runtime class;
                    // any failure is logged and swallowed, so the A2DP attempt still runs.
                    Method connect = hsp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    connect.setAccessible(true);
                    connect.invoke(hsp, device);
                } catch (Exception e) {
                    Log.e("ClassicBtUtil", "connect exception:" + e);
                    e.printStackTrace();
                }
            }
            if (a2dp != null) {
                try {
                    Method connect = a2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    connect.setAccessible(true);
                    connect.invoke(a2dp, device);
                    Log.d("ClassicBtUtil", "开始连接 " + device.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the adapter-level connection state is STATE_CONNECTED and the device
     * itself reports connected; any reflection failure gives false.
     */
    public static boolean isConnected(String mac, BluetoothAdapter adapter) {
        if (!TextUtils.isEmpty(mac) && adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            try {
                Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                method.setAccessible(true);
                int state = (int) method.invoke(adapter);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    return (boolean) isConnectedMethod.invoke(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
