package app.headset.core;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The headset SDK's Bluetooth core, one for the app: the adapter and the phone's headset (HFP)
 * and A2DP profile proxies that classic connects go through. The proxies are null until init has
 * asked for them and Android has handed them over.
 */
public class HeadsetCore implements BluetoothProfile.ServiceListener {
    private static HeadsetCore instance;
    private BluetoothHeadset headset;
    private BluetoothA2dp a2dp;
    private boolean initialized;

    public static synchronized HeadsetCore getInstance() {
        // It is created lazily under the class lock, so there is only one for the app.
        if (instance == null) {
            instance = new HeadsetCore();
        }
        return instance;
    }

    /**
     * Asks for both proxies once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Without an adapter, initialized stays false, so a later init can still ask.
        if (initialized || adapter == null) {
            return;
        }
        // This is set before asking, so a second init does nothing even while the proxies have not
        // arrived yet.
        initialized = true;
        // The application context is used, so the proxies hold no activity.
        adapter.getProfileProxy(context.getApplicationContext(), this, BluetoothProfile.HEADSET);
        adapter.getProfileProxy(context.getApplicationContext(), this, BluetoothProfile.A2DP);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothHeadset getHeadsetProxy() {
        return headset;
    }

    public BluetoothA2dp getA2dpProxy() {
        return a2dp;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            headset = (BluetoothHeadset) proxy;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dp = (BluetoothA2dp) proxy;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            // The proxy becomes null again when the profile service goes away, so getHeadsetProxy
            // and getA2dpProxy can return null after init.
            headset = null;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dp = null;
        }
    }
}
