package standin.earbud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the GATT server of the earbuds (a device cannot be had here), behind Robolectric's
 * Bluetooth shadows. When the app opens a GATT link to the Earbud's BLE address, the peer accepts
 * it, offers its services (the app's reads get each characteristic's value), sees each write the
 * app makes, and notifies values as real buds do. Each protocol spoken over GATT has its own peer
 * that extends this one.
 */
public abstract class GattPeer {
    protected final Earbud earbud;
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected GattPeer(Earbud earbud) {
        this.earbud = earbud;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.bleMac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** the services this peer offers */
    protected abstract List<BluetoothGattService> services();

    /** the app wrote value to one of this peer's characteristics */
    protected abstract void onWrite(BluetoothGattCharacteristic c, byte[] value);

    /** the app reads c: the value the device gives (by default the characteristic's) */
    protected byte[] onRead(BluetoothGattCharacteristic c) {
        return c.getValue();
    }

    /** the device notifies value on its characteristic, as a separate event after the current one */
    protected void notify(final UUID service, final UUID character, final byte[] value) {
        main.post(() -> {
            BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(character);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        });
    }

    private void accept(BluetoothGatt g) {
        gatt = g;
        final ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(new Relay());
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, g.getDevice());
        main.post(() -> shadow.notifyConnection(earbud.bleMac));
    }

    /** hands the GATT events on to the app, and the app's writes to the peer first */
    private class Relay extends BluetoothGattCallback {
        /**
         * Callbacks not overridden here, such as descriptor reads and RSSI, fall to
         * BluetoothGattCallback's empty defaults, so the app never hears them, unlike on Android.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c, c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            c.setValue(onRead(c));
            app.onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
