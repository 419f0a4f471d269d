/*
 * Robolectric shadow of BluetoothAdapter for tests. getConnectionState reports connected when any
 * bonded device's shadow is connected. link makes that true for one earbud: it enables the default
 * adapter, bonds and connects the device, and adds an A2DP proxy that lists it as connected. A
 * test should call link before the code under test asks about Bluetooth.
 */
package standin.earbud;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * Test host: the adapter's hidden link state that Robolectric leaves out (connected while a bonded
 * device is), and {@link #link} to bond and connect the earbud stand-in over classic Bluetooth
 * (Bluetooth on, the earbuds' audio, A2DP, connected too).
 */
@Implements(BluetoothAdapter.class)
public class ShadowEarbudAdapter extends ShadowBluetoothAdapter {
    @Implementation
    protected int getConnectionState() {
        for (BluetoothDevice device : getBondedDevices()) {
            // The shadow device returns whatever setConnected gave it, so a device set up by link
            // counts here.
            if (device.isConnected()) return BluetoothAdapter.STATE_CONNECTED;
        }
        // This is the result when no device is bonded or none of them is connected.
        return BluetoothAdapter.STATE_DISCONNECTED;
    }

    public static BluetoothDevice link(Earbud earbud) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The same address always gives an equal device. A malformed address makes getRemoteDevice
        // throw.
        BluetoothDevice device = adapter.getRemoteDevice(earbud.classicMac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(earbud.name);
        shadowDevice.setConnected(true);
        shadowDevice.setUuids(new ParcelUuid[]{new ParcelUuid(JlOtaPeer.SPP)});
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        // This replaces the whole bonded set, so a second call to link unbonds the first earbud.
        shadowAdapter.setBondedDevices(Collections.singleton(device));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // This sets the adapter-wide A2DP state, which is separate from the proxy's own device
        // list.
        shadowAdapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        return device;
    }
}
