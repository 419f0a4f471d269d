/*
 * Holds Bluetooth helpers in a lazily created singleton. connectDevice either hands the device to
 * PodsManager or starts classic bonding. pairDevice starts bonding only for unbonded devices.
 * isConnectBT asks a profile proxy whether a given classic MAC is connected. It reports true from
 * the proxy callback on a match, and false from a check one second later if no match was seen by
 * then. The isPair flag is the state shared between those two paths.
 */
package com.oblator.smartTws.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import app.util.BluetoothUtil;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.ota.bes.sdk.device.HmDevice;

import java.util.List;

public class BtUtils {
    /**
     * Written by the proxy callback and read by the delayed check. Every isConnectBT call resets
     * it, so overlapping calls share one flag.
     */
    boolean isPair = false;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;

    private BluetoothAdapter bluetoothAdapter;

    private static BtUtils instance;

    private BluetoothProfile mProxy;

    private BtUtils() {
    }

    /**
     * Created on the first call, with no locking.
     */
    public static BtUtils getInstance() {
        if (instance == null) {
            instance = new BtUtils();
        }
        return instance;
    }

    /**
     * When CONNECT_BLE_BEFORE_BT is set, the device goes to PodsManager only if classic Bluetooth
     * is already connected; otherwise bonding starts. When the flag is clear, the device is added
     * directly.
     */
    public void connectDevice(String deviceMac, String deviceName) {
        if (MyApplication.CONNECT_BLE_BEFORE_BT) {
            if (BluetoothUtil.isConnected(deviceMac, BluetoothAdapter.getDefaultAdapter())) {
                PodsManager.getInstance().addPods(deviceName, deviceMac);
            } else {
                BtUtils.getInstance().pairDevice(deviceMac);
            }
        } else {
            PodsManager.getInstance().addPods(deviceName, deviceMac);
        }
    }


    /**
     * Bonds with the classic device at deviceMac, unless it is bonded or bonding already.
     */
    public void pairDevice(String deviceMac) {
        // getRemoteDevice rejects a string that is not a valid Bluetooth address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMac);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                // Any failure here is only logged; the caller gets no signal.
                ClsUtils.createBond(device.getClass(), device);
            } catch (Exception e) {
                HyLog.e("pairDevice error : " + e);
            }
        }
    }


    public void isConnectBT(Context context, String classMac, BtListener btListener) {
        HyLog.e("isConnectBT : " + classMac + " , " + btListener);
        int connectedProfile;
        // The adapter is cached in a field on the first call and reused afterwards.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        //查询获取a2dp连接状态
        int a2dpState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        //查询获取headset连接状态
        int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        //查询获取health连接状态
        int healthState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);

        // the id of the first connected profile is used as the profile for the proxy request
        if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.A2DP;
        } else if (headsetState == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.HEADSET;
        } else if (healthState == BluetoothProfile.STATE_CONNECTED) {
            connectedProfile = BluetoothProfile.HEALTH;
        } else {
            // The value -1 means no profile is connected. It is still passed to getProfileProxy,
            // so the callback may never arrive, and the delayed check then reports false.
            connectedProfile = -1;
        }

        // Cleared before the proxy request, so a true result from an earlier call is not reused.
        isPair = false;


        // The bonded devices are only logged; they do not affect the result.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            for (BluetoothDevice device1 : defaultAdapter.getBondedDevices()) {
                if (device1 != null) {
                    HyLog.e("BondedDevices device.name = " + device1.getName() + ",address = " + device1.getAddress() + " , bondstate : " + device1.getBondState());
                }
            }
        }
        // An effectively final copy is needed for the anonymous listener to close the same profile
        // it opened.
        int finalConnectedProfile = connectedProfile;
        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                HyLog.e("onServiceConnected profile : " + profile);
                mProxy = proxy;
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                if (devices != null && devices.size() > 0) {
                    for (BluetoothDevice d : devices) {
                        HmDevice device = new HmDevice();
                        device.setDeviceName(d.getName());
                        device.setDeviceMAC(d.getAddress());
                        HyLog.e("onServiceConnected device : " + device.toString());
                        // MACs are compared ignoring case. The first match reports true and ends
                        // the loop.
                        if (classMac.equalsIgnoreCase(device.getDeviceMAC())) {
                            isPair = true;
                            btListener.isConnectBT(true);
                            break;
                        }
                    }
                }
                // The proxy is closed after the scan, whether or not a match was found.
                if (bluetoothAdapter != null && mProxy != null) {
                    bluetoothAdapter.closeProfileProxy(finalConnectedProfile, mProxy);//不能忘记
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                HyLog.e("onServiceDisconnected profile : " + profile);
            }
        }, connectedProfile);
        // The no-argument Handler uses the calling thread's Looper, so isConnectBT needs a Looper
        // thread. A proxy callback that arrives after 1000 ms can report true after false has
        // already been sent.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPair) {
                    HyLog.e("设备已配对");
                } else {
                    HyLog.e("设备未配对");
                    btListener.isConnectBT(false);
                }
            }
        }, 1000);
    }

    public interface BtListener {
        public void isConnectBT(boolean isConnect);
    }
}
