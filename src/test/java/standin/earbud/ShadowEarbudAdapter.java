package standin.earbud;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * Test host: the adapter's hidden link state that Robolectric leaves out (connected while a bonded
 * device is), and {@link #link} to bond and connect the earbud stand-in over classic Bluetooth.
 */
@Implements(BluetoothAdapter.class)
public class ShadowEarbudAdapter extends ShadowBluetoothAdapter {
    @Implementation
    protected int getConnectionState() {
        for (BluetoothDevice device : getBondedDevices()) {
            if (device.isConnected()) return BluetoothAdapter.STATE_CONNECTED;
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }

    public static BluetoothDevice link(Earbud earbud) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(earbud.classicMac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(earbud.name);
        shadowDevice.setConnected(true);
        shadowDevice.setUuids(new ParcelUuid[]{new ParcelUuid(JlOtaPeer.SPP)});
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(Collections.singleton(device));
        return device;
    }
}
