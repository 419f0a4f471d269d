/*
 * Feeds RealtekOtaManager a generated image file and checks the listener's event stream, once for
 * a complete update and once for a truncated image. bin writes a header that announces one image
 * size and then holds a chosen number of zero bytes, so the two sizes can differ. Each test links
 * a fresh Earbud to ShadowEarbudAdapter before it starts the manager on the earbud's classic
 * address.
 */
package app.ota.realtek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ota.RecordingOtaListener;
import standin.earbud.Earbud;
import standin.earbud.ShadowEarbudAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEarbudAdapter.class)
public class RealtekOtaManagerTest {

    /**
     * An image file: a 20-byte bin header (ic type, ota flag, image id, version, crc16, size) that
     * announces the given size, then as many image bytes as the file holds.
     */
    private static File bin(int announced, int held) throws Exception {
        // The image bytes after the header are left as zeros; only their count matters here.
        ByteBuffer bin = ByteBuffer.allocate(20 + held).order(ByteOrder.LITTLE_ENDIAN);
        // The written fields take 12 bytes (1+1+2+2+2+4), little-endian, with the announced size
        // as the last int; the other 8 header bytes stay zero.
        bin.put((byte) 5).put((byte) 0).putShort((short) 0x2793).putShort((short) 1).putShort((short) 0).putInt(announced);
        File file = File.createTempFile("rtk", ".bin");
        Files.write(file.toPath(), bin.array());
        return file;
    }

    @Test
    public void updateReportsStatesProgressAndCompletion() throws Exception {
        Earbud earbud = new Earbud();
        // The adapter shadow must know this earbud before the manager starts on its address.
        ShadowEarbudAdapter.link(earbud);
        File file = bin(1000, 1000);
        RecordingOtaListener listener = new RecordingOtaListener();

        RealtekOtaManager manager = new RealtekOtaManager(RuntimeEnvironment.getApplication(), listener, earbud.classicMac);
        manager.start(file.getPath());
        // Blocks until the listener records a completed event.
        listener.await("completed");

        List<String> events = listener.events;
        assertEquals("connected", events.get(0));
        assertEquals("start", events.get(1));
        assertEquals("completed 0", events.get(events.size() - 1));
        List<Integer> progress = listener.progress();
        // Apart from connected, start and the final completed, every event is a progress report.
        assertEquals(events.size() - 3, progress.size());
        // A 1000-byte image gives exactly four progress reports.
        assertEquals(4, progress.size());
        // Progress must rise strictly between reports and end at 100.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void anImageThatEndsTooSoonIsReportedAsAnError() throws Exception {
        Earbud earbud = new Earbud();
        ShadowEarbudAdapter.link(earbud);
        File file = bin(1000, 500); // the header announces more image than the file holds
        RecordingOtaListener listener = new RecordingOtaListener();

        new RealtekOtaManager(RuntimeEnvironment.getApplication(), listener, earbud.classicMac).start(file.getPath());
        // The truncated image has to end the update with an error event, not a completion.
        listener.await("error");
        assertTrue(listener.events.stream().anyMatch(e -> e.startsWith("error")));
    }
}
