package app.ota;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the OTA callbacks as "connected", "start", "progress N", "completed N" and
 * "error N message", and runs the main looper until the update ends.
 */
public class RecordingOtaListener implements OtaListener {
    public final List<String> events = new ArrayList<>();
    private volatile boolean ended;

    @Override
    public void otaCompleted(String address, int code) {
        events.add("completed " + code);
        ended = true;
    }

    @Override
    public void otaConnected(String address) {
        events.add("connected");
    }

    @Override
    public void otaError(String address, int code, String message) {
        events.add("error " + code + " " + message);
        ended = true;
    }

    @Override
    public void otaProgressChanged(String address, int progress) {
        events.add("progress " + progress);
    }

    @Override
    public void otaStart(String address) {
        events.add("start");
    }

    /** Runs the main looper (its clock too) until the update ends or 10 s of real time pass. */
    public void awaitEnd() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !ended && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The progress values reported, in order. */
    public List<Integer> progress() {
        List<Integer> values = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("progress ")) values.add(Integer.parseInt(event.substring(9)));
        }
        return values;
    }
}
