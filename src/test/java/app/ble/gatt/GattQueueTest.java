package app.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import app.worker.WorkQueue;

import com.inuker_qcy.bluetooth.library.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.earbud.Earbud;
import standin.earbud.GattPeer;

@RunWith(RobolectricTestRunner.class)
public class GattQueueTest {
    static final UUID CHAR = UUID.fromString("0000B002-0000-1000-8000-00805f9b34fb");

    @Test
    public void writeThenReadThroughTheQueueReachTheDevice() {
        final Earbud earbud = new Earbud();
        final List<byte[]> received = new ArrayList<>();
        // a device whose characteristic answers each write with its battery level
        new GattPeer(earbud) {
            protected List<BluetoothGattService> services() {
                BluetoothGattService service = new BluetoothGattService(GattTask.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(CHAR,
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
                return Collections.singletonList(service);
            }

            protected void onWrite(BluetoothGattCharacteristic c, byte[] value) {
                // The bytes are cloned so the recorded entry keeps the written value even if the
                // caller's array is reused.
                received.add(value.clone());
                c.setValue(new byte[]{(byte) earbud.leftBattery});
            }
        };
        h client = new h(RuntimeEnvironment.getApplication());
        final List<byte[]> read = new ArrayList<>();
        final List<String> written = new ArrayList<>();

        WorkQueue queue = WorkQueue.create();
        // The write is queued before the read, and the value the read expects is only set in
        // onWrite, so the assertion below also checks that the queue ran them in that order.
        queue.addWorker(new WriteTask(earbud.bleMac, client, CHAR.toString(), new byte[]{1, 2}));
        ReadTask readTask = new ReadTask(earbud.bleMac, client, CHAR.toString());
        readTask.setCallback((address, uuid, data) -> read.add(data));
        queue.addWorker(readTask);
        // Running every pending main-looper task lets both workers finish before the assertions,
        // since the test does no other waiting.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[]{1, 2}, received.get(0));
        assertArrayEquals(new byte[]{80}, read.get(0));
    }
}
