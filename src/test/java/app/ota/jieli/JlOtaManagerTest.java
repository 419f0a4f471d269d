package app.ota.jieli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import app.device.rcsp.RcspDevice;
import app.ota.RecordingOtaListener;

import com.inuker_qcy.bluetooth.library.h;
import com.jieli.jl_bt_rcsp.dispatch.DeviceManager;
import com.jieli.jl_bt_rcsp.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.earbud.Earbud;
import standin.earbud.JlOtaPeer;
import standin.earbud.RcspPeer;
import standin.earbud.ShadowEarbudAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEarbudAdapter.class)
public class JlOtaManagerTest {
    final Earbud earbud = new Earbud();
    final RecordingOtaListener listener = new RecordingOtaListener();
    final Application app = RuntimeEnvironment.getApplication();
    RcspDevice rcsp;
    File firmware;

    @Before
    public void linkTheEarbud() throws Exception {
        new RcspPeer(earbud);
        ShadowEarbudAdapter.link(earbud);
        rcsp = new RcspDevice(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.bleMac));
        rcsp.attachGattClient(new h(app));
        // RecordingOtaListener.await gives up after 10 s without failing, so a link that never
        // comes up shows only in later assertions.
        RecordingOtaListener.await(() -> DeviceUtil.isDeviceConnected(rcsp.getDevice()));
        rcsp.reconnect();
        RecordingOtaListener.await(() -> DeviceManager.getInstance().isConnected(rcsp.getDevice()));
        byte[] bytes = new byte[1037];
        new Random(1).nextBytes(bytes);
        firmware = File.createTempFile("jlota", ".ufw");
        Files.write(firmware.toPath(), bytes);
    }

    @After
    public void destroy() {
        rcsp.destroy();
    }

    private void update() throws Exception {
        JlOtaManager manager = new JlOtaManager(app, listener, rcsp);
        // start is called only after the manager reports "connected"; the second await ends on
        // completion or on any error.
        listener.await("connected");
        manager.start(firmware.getPath());
        listener.await("completed");
    }

    @Test
    public void updateSendsTheFileToTheDevice() throws Exception {
        new JlOtaPeer(earbud);
        update();
        List<String> events = listener.events;
        assertEquals(Arrays.asList("connected", "start"), events.subList(0, 2));
        assertEquals("completed 0", events.get(events.size() - 1));
        List<Integer> progress = listener.progress();
        // Every event other than "connected", "start" and the final "completed" must be a progress
        // report, so no error may come between them.
        assertEquals(events.size() - 3, progress.size());
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), earbud.receivedFirmware.toByteArray());
    }

    @Test
    public void aDeviceThatRefusesEndsInItsError() throws Exception {
        // With leftBattery lowered to 10, the test expects the JlOtaPeer to refuse before any
        // firmware bytes arrive.
        earbud.leftBattery = 10;
        new JlOtaPeer(earbud);
        update();
        assertEquals(Arrays.asList("connected", "start", "error 12292 The device can not update, result : 1"), listener.events);
        assertEquals(0, earbud.receivedFirmware.size());
    }

    @Test
    public void aDeviceThatNeverAnswersEndsInTheTimeoutError() throws Exception {
        // No JlOtaPeer is created here, so nothing answers the update, and the manager's own
        // timeout must end it within the listener's 10 s wait.
        update();
        assertEquals(Arrays.asList("connected", "start", "error 12295 ota失败"), listener.events);
    }
}
