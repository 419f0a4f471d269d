/*
 * Runs RcspDevice against an Earbud answered by an RcspPeer under Robolectric and checks what
 * reaches its listener. Before each test, connect builds the device and records every
 * HeadsetCallback call through a dynamic proxy. It also wraps the GATT client so overlapping
 * writes can be measured, then waits for the BLE link and after that for the RCSP session. Each
 * test sets Earbud fields, issues one or more requests, and uses call to wait for the matching
 * callback.
 */
package app.device.rcsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import app.headset.core.HeadsetCallback;
import app.util.VersionUtil;

import com.inuker_qcy.bluetooth.library.h;
import com.inuker_qcy.bluetooth.library.l.d.e_2;
import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.ReadDeviceInfo;
import com.jieli.jl_bt_rcsp.data.model.parameter.ReadDeviceInfoParam;
import com.jieli.jl_bt_rcsp.dispatch.DeviceManager;
import com.jieli.jl_bt_rcsp.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.earbud.Earbud;
import standin.earbud.RcspPeer;

@RunWith(RobolectricTestRunner.class)
public class RcspDeviceTest {
    /**
     * The peer answers from these fields, so a test sets them before it sends the request that
     * reads them.
     */
    Earbud earbud = new Earbud();
    RcspDevice rcsp;
    /** the HeadsetCallback calls: method name, then its arguments after the address */
    final List<List<Object>> calls = new ArrayList<>();
    /**
     * Counts GATT writes that have started but whose response has not come back;
     * mostWritesInFlight keeps the highest count seen.
     */
    final AtomicInteger writesInFlight = new AtomicInteger();
    /**
     * Volatile because the write path updates it while the test thread reads it.
     */
    volatile int mostWritesInFlight;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created before RcspDevice and not kept; tests reach the earbud only through its fields.
        new RcspPeer(earbud);
        rcsp = new RcspDevice(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.bleMac));
        // Every listener method lands here, whatever its name, so tests can wait for any callback
        // by name without a hand-written HeadsetCallback.
        rcsp.setListener((HeadsetCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HeadsetCallback.class},
                (proxy, method, args) -> {
                    // subList(1, ...) drops the first argument, so a recorded call is the method
                    // name followed by the remaining arguments, as the field comment above
                    // describes.
                    List<Object> call = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
                    call.add(0, method.getName());
                    calls.add(call);
                    return null;
                }));
        // Overrides g, the write-with-response call, and wraps its response so the in-flight count
        // falls only when the answer arrives.
        rcsp.attachGattClient(new h(app) {
            @Override
            public void g(String mac, UUID service, UUID character, byte[] value, e_2 response) {
                // Incremented before the real write starts, so a second write issued before the
                // first is answered pushes the peak to 2.
                mostWritesInFlight = Math.max(mostWritesInFlight, writesInFlight.incrementAndGet());
                super.g(mac, service, character, value, code -> {
                    writesInFlight.decrementAndGet();
                    response.e(code);
                });
            }
        });
        // The BLE link must be up before reconnect; the second wait makes every test start with
        // DeviceManager already treating the device as connected.
        await(() -> DeviceUtil.isDeviceConnected(rcsp.getDevice()));
        rcsp.reconnect();
        await(() -> DeviceManager.getInstance().isConnected(rcsp.getDevice()));
    }

    @After
    public void destroy() {
        // Releases the device that connect opened, so each test builds its own.
        rcsp.destroy();
    }

    /**
     * Polls up to 600 times, idling the main looper and sleeping 10 ms each round, which gives
     * about 6 s of wall time; the final assertTrue turns a timeout into a test failure.
     */
    void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Waits until a call with this name is recorded and returns the first one; later calls with
     * the same name are ignored.
     */
    List<Object> call(String name) throws Exception {
        await(() -> calls.stream().anyMatch(c -> c.get(0).equals(name)));
        return calls.stream().filter(c -> c.get(0).equals(name)).findFirst().get();
    }

    @Test
    public void updateBatteryReportsTheBatteriesInEarAndSleep() throws Exception {
        earbud.rightCharging = true;
        earbud.sleep = true;
        rcsp.updateBattery();
        // The in-ear and sleep states set above arrive as their own callbacks, separate from
        // onBatteryChange.
        assertEquals(Arrays.asList("onBatteryChange", 80, 70, 60, false, true, false), call("onBatteryChange"));
        assertEquals(Arrays.asList("onRuerChange", true), call("onRuerChange"));
        assertEquals(Arrays.asList("onSleepChange", true), call("onSleepChange"));
    }

    @Test
    public void requestsSentTogetherAreWrittenOneAtATime() throws Exception {
        // Both requests are issued back to back without waiting for either answer.
        rcsp.updateBattery();
        rcsp.readButtonInfo();
        call("onBatteryChange");
        call("onButtonFunctionChange");
        // A peak of 1 means the second write was sent only after the first one's response had come
        // back.
        assertEquals(1, mostWritesInFlight);
    }

    @Test
    public void readButtonInfoReportsTheKeyFunctions() throws Exception {
        earbud.keys.put("1", 3);
        earbud.keys.put("4", 7);
        earbud.keys.put("6", 9);
        rcsp.readButtonInfo();
        // Compared as a HashMap copy, so any map with the same keys and values passes.
        HashMap<String, Integer> keys = new HashMap<>(earbud.keys);
        assertEquals(Arrays.asList("onButtonFunctionChange", keys), call("onButtonFunctionChange"));
    }

    @Test
    public void readEqInfoReportsTheEqAndSetEqChangesIt() throws Exception {
        earbud.eqMode = 2;
        earbud.eq = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        rcsp.readEqInfo();
        List<Object> eq = call("onEQDataChange");
        // Only the first four elements are compared as a list; element 4 is a byte array, and
        // List.equals would compare arrays by identity.
        assertEquals(Arrays.asList("onEQDataChange", 0, 2, 0), eq.subList(0, 4));
        assertArrayEquals(earbud.eq, (byte[]) eq.get(4));

        byte[] custom = {-3, -2, -1, 0, 1, 2, 3, 4, 5, 6};
        // The clone goes to the device, so custom stays intact as the expected value to compare
        // against what the earbud stores.
        rcsp.setEq(-1, custom.clone());
        // setEq is asynchronous, so the test waits until the earbud holds the new bands before it
        // checks the mode.
        await(() -> Arrays.equals(custom, earbud.eq));
        assertEquals(-1, earbud.eqMode);
    }

    @Test
    public void readVersionReportsTheDeviceVersion() throws Exception {
        rcsp.readVersion();
        // The listener reports two version strings, and both equal 1.0.0 here.
        assertEquals(Arrays.asList("onVersionReceive", "1.0.0", "1.0.0"), call("onVersionReceive"));
        // the version that readVersion would force is used only when newer than 0.0.0.1
        assertFalse(VersionUtil.isNewerVersion("0.0.0.1", "0.0.0"));
    }

    @Test
    public void aRequestTheDeviceNeverAnswersFailsOnceWithTheTimeout() throws Exception {
        // Filled from the listener; its size shows whether the command finished once or more than
        // once.
        final List<Object> results = new ArrayList<>();
        // the device answers no device-info read (0xC0)
        rcsp.sendCommand(new ReadDeviceInfo(new ReadDeviceInfoParam(1)), 500, new ResponseListener() {
            public void onSuccess(CommandBase command) {
                results.add(command);
            }

            public void onFailure(BaseError error) {
                results.add(error);
            }
        });
        await(() -> !results.isEmpty());
        // After the first result, the test waits past two more 500 ms timeout periods and idles
        // the looper, so a repeated failure would show up as a second entry.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // The failure carries the timeout message, not an answer.
        assertEquals("waiting for response timeout.", ((BaseError) results.get(0)).getMessage());
    }
}
