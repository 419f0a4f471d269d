/*
 * Connects HyPodsConnector to an Earbud answered by HyPodsPeer on the Robolectric Bluetooth
 * adapter and checks the connect, notify, write and disconnect path. The callback puts link events
 * as strings and notified data as byte arrays on one blocking queue. next and nextFrame read that
 * queue in arrival order with a 5 s limit, so each test asserts events in the order the link
 * produced them.
 */
package com.oblator.hypods.blecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;

@RunWith(RobolectricTestRunner.class)
public class HyPodsConnectorTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /**
     * OnBesDataComing adds nothing, so only connect, disconnect and OnDataComing payloads reach
     * the queue.
     */
    private final BleDeviceCallback callback = new BleDeviceCallback() {
        @Override
        public void OnBesDataComing(byte[] datas, HyPodsConnector connector) {
        }

        @Override
        public void OnConnected(HyPodsConnector connector) {
            events.add("connected");
        }

        @Override
        public void OnDataComing(byte[] datas, HyPodsConnector connector) {
            events.add(datas);
        }

        @Override
        public void OnDisconnected(HyPodsConnector connector, boolean wasConnected) {
            events.add("disconnected");
        }
    };

    /**
     * Waits up to 5 s for the next event and fails with a message instead of returning null.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event from the link", event);
        return event;
    }

    /**
     * Takes the next event as a frame; byte 1 is masked with 0xFF because Java bytes are signed,
     * and byte 2 must be the expected command.
     */
    private byte[] nextFrame(int cmd) throws InterruptedException {
        byte[] frame = (byte[]) next();
        assertEquals(0xB1, frame[1] & 0xFF);
        assertEquals(cmd, frame[2]);
        return frame;
    }

    @Test
    public void connectsReceivesStateWritesAndDisconnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Earbud earbud = new Earbud();
        HyPodsPeer peer = new HyPodsPeer(earbud, adapter);
        HyPodsConnector connector = new HyPodsConnector(RuntimeEnvironment.getApplication(), callback);

        assertTrue(connector.connect(earbud.bleMac));
        // Idling the main looper delivers the connect callbacks queued on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", next());
        assertTrue(connector.isConnected());
        // Right after connecting, the peer reports three frames in a fixed order: command 1,
        // command 4, then command 6.
        byte[] battery = nextFrame(1);
        // In the command 1 frame, the left and right battery levels sit at offsets 11 and 12.
        assertEquals(earbud.leftBattery, battery[11]);
        assertEquals(earbud.rightBattery, battery[12]);
        nextFrame(4);
        assertEquals(earbud.ancMode, nextFrame(6)[3]);

        BlockingQueue<Integer> writes = new LinkedBlockingQueue<>();
        // Collects the GATT status of each write so the test can wait for the write to finish.
        connector.setWriteCallback(writes::add);
        connector.setNoiseMode(2, 0);
        assertEquals(BluetoothGatt.GATT_SUCCESS, (int) writes.poll(5, TimeUnit.SECONDS));
        // get(0) is the first write the peer received, so nothing else was written before the
        // noise-mode command.
        assertArrayEquals(new byte[]{-1, 3, -127, 9, 2, -86}, peer.received.get(0));
        // The peer answers the write with a new command 6 frame that carries the mode just set at
        // offset 3.
        assertEquals(2, nextFrame(6)[3]);

        connector.disconnect();
        assertEquals("disconnected", next());
        assertFalse(connector.isConnected());
    }

    @Test
    public void aWriteThatFailsAtOnceDoesNotHoldUpTheQueue() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Earbud earbud = new Earbud();
        earbud.boxMac = "11:22:33:44:55:68";
        // Only the charging case is answered here, at the address set on boxMac.
        HyPodsPeer.forCase(earbud, adapter);
        HyPodsConnector connector = new HyPodsConnector(RuntimeEnvironment.getApplication(), callback);
        assertTrue(connector.connect(earbud.boxMac));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", next());

        // the case has no earbud write characteristic, so this write is refused at once
        connector.setNoiseMode(2, 0);
        CountDownLatch later = new CountDownLatch(1);
        // The task is posted after the refused write, so it runs only if writeHandler is not held
        // up by that write.
        connector.writeHandler.post(later::countDown);
        assertTrue(later.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aConnectThatTimesOutIsReported() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HyPodsConnector connector = new HyPodsConnector(RuntimeEnvironment.getApplication(), callback);

        assertTrue(connector.connect(new Earbud().bleMac)); // no buds in range
        // Advances the looper 61 s of simulated time, past the connect timeout, since no peer
        // answers this address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("disconnected", next());
        assertFalse(connector.isConnected());
    }
}
