package standin.earbud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oblator.hypods.blecenter.BleUuids;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HY-protocol GATT side of the earbuds (the peer of HyPodsConnector; a real device
 * cannot be had here). It hangs on Robolectric's Bluetooth shadows: when the app opens a GATT link
 * to the buds' BLE address it offers a service with the notify characteristic 81FF and the write
 * characteristic, accepts the link, and delivers every GATT callback later on its own "air" thread,
 * as a radio would. Once the app turns 81FF notifications on it pushes the battery, settings and
 * noise-control frames built from the Earbud's state in the format MainActivity's
 * analysisHyProtocolData reads ([0xFF, 0xB1, cmd, payload]), and on its own the wear frame
 * ([0xFF, 0xC1, 1, state]). It records what the app writes, applies the settings and noise-mode
 * frames to the state and pushes what changed back; other frames (their payloads are empty in the
 * app) are only recorded. Buds with a case of their own (earbud.boxMac) report it in a case frame
 * (cmd 7: case battery and address); forCase makes the case's side at that address, with its notify
 * characteristic 80FF and write characteristic 83FF, where it records what the app writes.
 */
public class HyPodsPeer {
    /** the buds' GATT service (the app looks characteristics up in every service) */
    public static final UUID SERVICE = UUID.fromString("0000ff80-0000-1000-8000-00805f9b34fb");
    private static final int FRAME_HEAD = 0xFF;
    private static final int FRAME_DEVICE = 0xB1;
    private static final int FRAME_WEAR = 0xC1;
    /** wear states: out of the ear and the case, back in an ear */
    private static final int WEAR_OUT = 1, WEAR_IN_EAR = 2;
    private static final int CMD_BATTERY = 1, CMD_SETTINGS = 4, CMD_ANC = 6, CMD_CASE = 7;

    public final Earbud earbud;
    private final boolean isCase;
    private final String address;
    /** frames the app wrote, in order */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final Handler air;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /**
     * Makes the buds reachable (and ready to bond) at earbud.bleMac through the given adapter.
     */
    public HyPodsPeer(Earbud earbud, BluetoothAdapter adapter) {
        this(earbud, adapter, false);
    }

    /** Makes the buds' charging case reachable at earbud.boxMac, named as its model's case. */
    public static HyPodsPeer forCase(Earbud earbud, BluetoothAdapter adapter) {
        return new HyPodsPeer(earbud, adapter, true);
    }

    private HyPodsPeer(Earbud earbud, BluetoothAdapter adapter, boolean isCase) {
        this.earbud = earbud;
        this.isCase = isCase;
        address = isCase ? earbud.boxMac : earbud.bleMac;
        HandlerThread thread = new HandlerThread("hy-pods-air");
        thread.start();
        air = new Handler(thread.getLooper());
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(isCase ? earbud.name + " Box" : earbud.name);
        shadowOf(device).setCreatedBond(true); // a bond asked for is made
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(isCase ? BleUuids.SERVICE_80FF : BleUuids.SERVICE_81FF,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(isCase ? BleUuids.BOX_WRITE_UUID : BleUuids.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        // the link comes up after connectGatt has returned to the app
        new Handler(Looper.getMainLooper()).post(() -> air.post(() -> shadow.notifyConnection(address)));
    }

    /** The buds drop the link (out of range, back in the case). */
    public void dropLink() {
        air.post(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    /** Sends the buds' battery frame, as they do on their own when a level changes. */
    public void pushBattery() {
        air.post(() -> push(batteryFrame()));
    }

    /** Sends the wear frame (earbud.inEar), as the buds do on their own when they leave or enter an ear. */
    public void pushWear() {
        byte[] frame = frame(1, earbud.inEar ? WEAR_IN_EAR : WEAR_OUT);
        frame[1] = (byte) FRAME_WEAR;
        air.post(() -> push(frame));
    }

    private void pushState() {
        push(batteryFrame());
        push(settingsFrame());
        push(ancFrame());
        if (earbud.boxMac != null) {
            push(caseFrame());
        }
    }

    private byte[] caseFrame() {
        byte[] frame = frame(CMD_CASE, earbud.caseBattery, 0, 0, 0, 0, 0, 0);
        System.arraycopy(Earbud.addressBytes(earbud.boxMac), 0, frame, 4, 6);
        return frame;
    }

    private void push(byte[] frame) {
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }

    private byte[] batteryFrame() {
        String[] v = earbud.version.split("\\.");
        return frame(CMD_BATTERY, 0, num(v, 0), num(v, 1), num(v, 2), num(v, 0), num(v, 1), num(v, 2),
                earbud.caseBattery, earbud.leftBattery, earbud.rightBattery);
    }

    /** keys: local slots 3/5/9 = left double/triple/long press, 4/6/10 right, 11/12 slides */
    private byte[] settingsFrame() {
        return frame(CMD_SETTINGS, 1, key("3"), key("5"), key("9"), key("4"), key("6"), key("10"),
                key("11"), key("12"), earbud.eqMode, 0, 0, 0, earbud.inEar ? 1 : 0, 0, earbud.sleep ? 1 : 0, 0);
    }

    private byte[] ancFrame() {
        return frame(CMD_ANC, earbud.ancMode, earbud.ancLevel);
    }

    private int key(String slot) {
        Integer function = earbud.keys.get(slot);
        return function == null ? 0 : function;
    }

    private static int num(String[] parts, int index) {
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }

    private static byte[] frame(int cmd, int... payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) FRAME_HEAD;
        frame[1] = (byte) FRAME_DEVICE;
        frame[2] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        return frame;
    }

    /**
     * App frames: [0xFF, length, 0x81, cmd, ..., 0xAA]. cmd 2 = settings (noise type and level at
     * 11/12, EQ mode at 13), cmd 9 = noise mode at 4.
     */
    private void onAppFrame(byte[] data) {
        received.add(data);
        if (isCase || data.length < 6 || (data[0] & 0xFF) != 0xFF || (data[2] & 0xFF) != 0x81) {
            return;
        }
        int cmd = data[3] & 0xFF;
        if (cmd == 2 && data.length >= 16) {
            earbud.ancMode = data[11] & 0xFF;
            earbud.ancLevel = data[12] & 0xFF;
            earbud.eqMode = data[13] & 0xFF;
            air.post(() -> {
                push(settingsFrame());
                push(ancFrame());
            });
        } else if (cmd == 9 && earbud.ancMode != (data[4] & 0xFF)) {
            earbud.ancMode = data[4] & 0xFF;
            air.post(() -> push(ancFrame()));
        }
    }

    /** Between the shadow GATT and the app: the buds' side of each exchange, answered later. */
    private class Air extends BluetoothGattCallback {
        /**
         * Characteristic reads and other callbacks not overridden here fall to
         * BluetoothGattCallback's empty defaults and never reach the app, unlike on Android.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            air.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            air.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean subscribed = descriptor.getCharacteristic() == notify
                    && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            air.post(() -> app.onDescriptorWrite(g, descriptor, status));
            if (subscribed && !isCase) {
                air.post(HyPodsPeer.this::pushState);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            onAppFrame(value == null ? new byte[0] : value.clone());
            air.post(() -> app.onCharacteristicWrite(g, characteristic, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            air.post(() -> app.onMtuChanged(g, mtu, status));
        }
    }
}
