package app.headset.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import app.device.DeviceInfo;
import app.ota.RecordingOtaListener;

import com.inuker_qcy.bluetooth.library.h;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import standin.earbud.Advertiser;
import standin.earbud.CodecPeer;
import standin.earbud.Earbud;
import standin.earbud.JlOtaPeer;
import standin.earbud.RcspPeer;
import standin.earbud.ShadowEarbudAdapter;

@RunWith(RobolectricTestRunner.class)
public class HeadsetClientTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Earbud earbud = new Earbud();
    HeadsetClient client;
    /** the HeadsetCallback calls: method name, then its arguments after the address */
    final List<List<Object>> calls = new ArrayList<>();

    @Before
    public void create() {
        client = new HeadsetClient(app);
        client.setHeadsetCallback((HeadsetCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HeadsetCallback.class},
                (proxy, method, args) -> {
                    // args[0] is dropped, so a call such as onBatteryChange(address, 80, 70, ...)
                    // is stored as ["onBatteryChange", 80, 70, ...].
                    List<Object> call = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
                    call.add(0, method.getName());
                    calls.add(call);
                    return null;
                }));
    }

    @After
    public void close() {
        client.stopScan();
        client.disconnect();
    }

    void await(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 600 rounds of idling the main looper and sleeping 10 ms, about 6 s
        // of real time, so work on other threads gets time to land; the final assertTrue fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    List<List<Object>> calls(String name) {
        return calls.stream().filter(c -> c.get(0).equals(name)).collect(Collectors.toList());
    }

    List<Object> call(String name) throws Exception {
        // Waits for at least one call of that name and returns the earliest, so later repeats of
        // the same callback are ignored.
        await(() -> !calls(name).isEmpty());
        return calls(name).get(0);
    }

    void connect(boolean isJL) throws Exception {
        client.connect(earbud.bleMac, isJL);
        await(client::isConnected);
        // Exactly two state changes, 1 then 2, must have arrived by the time isConnected is true;
        // an extra or reordered report fails every test that connects.
        assertEquals(Arrays.asList(Arrays.asList("onConnectionStateChange", 1), Arrays.asList("onConnectionStateChange", 2)),
                calls("onConnectionStateChange"));
    }

    @Test
    public void scanFindsTheEarbudsUntilStopped() {
        earbud.name = "AirBuds Pro";
        earbud.leftCharging = true;
        new Advertiser(earbud).start();
        final List<Object[]> found = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        client.scanEarbuds(new ScanListener() {
            public void onDeviceFound(int type, String bleMac, String classicMac, String name, byte[] adv, DeviceInfo info, BluetoothDevice device) {
                found.add(new Object[]{type, bleMac, classicMac, name, info});
            }

            public void onStartScan() {
                events.add("start");
            }

            public void onStopSan() {
                events.add("stop");
            }
        });
        // 250 ms of looper time must deliver at least two advertisements. In the first, the
        // battery figures 80, 70 and 60 in the DeviceInfo come from the Earbud defaults, and
        // isLeftCharge comes from leftCharging set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertTrue(found.size() >= 2);
        assertEquals(Arrays.asList(1, earbud.bleMac, earbud.classicMac, "AirBuds Pro"), Arrays.asList(found.get(0)).subList(0, 4));
        assertEquals("QCYDevice{bleMac='11:22:33:44:55:66', mac='11:22:33:44:55:67', modelID=1, openFlag=true, isLeftCharge=true,"
                + " isRightCharge=false, isBoxCharge=false, leftBattery=80, rightBattery=70, boxBattery=60}", found.get(0)[4].toString());

        // the app stops the scan through another client
        new HeadsetClient(app).stopScan();
        // A separate HeadsetClient stops the scan, so the test expects scanning to be shared
        // across clients; after that, a further second of looper time must add no devices.
        int heard = found.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(heard, found.size());
        assertEquals(Arrays.asList("start", "stop"), events);
    }

    void connectAndRead(boolean isJL) throws Exception {
        earbud.version = "1.2.3";
        earbud.rightCharging = true;
        connect(isJL);
        client.requestBattery();
        client.requestVersion();
        // Only rightCharging was set before connecting, and the expected flags are false, true,
        // false; the version is reported twice as "1.2.3".
        assertEquals(Arrays.asList("onBatteryChange", 80, 70, 60, false, true, false), call("onBatteryChange"));
        assertEquals(Arrays.asList("onVersionReceive", "1.2.3", "1.2.3"), call("onVersionReceive"));
    }

    @Test
    public void connectAndReadJieliBuds() throws Exception {
        new RcspPeer(earbud);
        connectAndRead(true);
    }

    @Test
    public void connectAndReadCodecBuds() throws Exception {
        new CodecPeer(earbud);
        connectAndRead(false);
    }

    @Test
    public void noiseModeAndEqChangeTheDeviceAndComeBack() throws Exception {
        new CodecPeer(earbud);
        earbud.ancLevel = 3;
        connect(false);

        client.L(2);
        assertEquals(Arrays.asList("onNoiseValueChange", 2, 3), call("onNoiseValueChange"));
        assertEquals(2, earbud.ancMode);

        byte[] bands = {1, 2, 3, 4, 5, -6, -7, 8, 9, 10};
        client.J(255, bands);
        List<Object> eq = call("onEQDataChange");
        assertEquals(Arrays.asList("onEQDataChange", 0, -1, 10), eq.subList(0, 4));
        assertArrayEquals(bands, (byte[]) eq.get(4));
        assertArrayEquals(bands, earbud.eq);
    }

    @Test
    public void disconnectIsReportedAndRequestsAreRefusedWhileDown() throws Exception {
        new CodecPeer(earbud);
        connect(false);

        client.disconnect();
        assertEquals(Arrays.asList("onConnectionStateChange", 0), calls.get(calls.size() - 1));
        assertFalse(client.isConnected());
        client.requestBattery();
        // While the link is down, a request gets onError with ERROR_NOT_CONNECTED. Idling the
        // looper afterwards must produce no battery report, so the request was not sent later
        // either.
        assertEquals(Arrays.asList("onError", HeadsetClient.ERROR_NOT_CONNECTED), call("onError"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls("onBatteryChange").isEmpty());
        assertFalse(h.b.containsKey(earbud.bleMac));
    }

    @Test
    @Config(shadows = ShadowEarbudAdapter.class)
    public void startOtaUpdatesJieliBudsThroughTheJieliOta() throws Exception {
        new RcspPeer(earbud);
        new JlOtaPeer(earbud);
        ShadowEarbudAdapter.link(earbud);
        connect(true);
        byte[] firmware = new byte[1037];
        new Random(1).nextBytes(firmware);
        File file = File.createTempFile("jlota", ".ufw");
        Files.write(file.toPath(), firmware);
        RecordingOtaListener listener = new RecordingOtaListener();

        client.startOta(app, HeadsetClient.OTA_TYPE_DEVICE, file.getPath(), listener);
        // listener.await also returns on an error, so the next assertion is what tells a failed
        // update apart from a finished one.
        listener.await("completed");
        assertEquals("completed 0", listener.events.get(listener.events.size() - 1));
        assertArrayEquals(firmware, earbud.receivedFirmware.toByteArray());
    }
}
