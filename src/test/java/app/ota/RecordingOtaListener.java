package app.ota;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: records the OTA callbacks as "connected", "start", "progress N", "completed N" and
 * "error N message" (from any thread), and runs the main looper until one comes.
 */
public class RecordingOtaListener implements OtaListener {
    /**
     * Copy-on-write, because callbacks come from other threads while the test reads the list.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void otaCompleted(String address, int code) {
        events.add("completed " + code);
    }

    @Override
    public void otaConnected(String address) {
        events.add("connected");
    }

    @Override
    public void otaError(String address, int code, String message) {
        events.add("error " + code + " " + message);
    }

    @Override
    public void otaProgressChanged(String address, int progress) {
        events.add("progress " + progress);
    }

    @Override
    public void otaStart(String address) {
        events.add("start");
    }

    /**
     * Runs the main looper until an event starting with the given text or an error comes.
     */
    public void await(String event) throws InterruptedException {
        // An error also ends the wait, so a failed update returns at once rather than after the
        // full 10 s.
        await(() -> events.stream().anyMatch(e -> e.startsWith(event) || e.startsWith("error")));
    }

    /**
     * Runs the main looper until the condition holds or 10 s of real time pass; its clock goes no
     * faster than real time, so that the app's timeouts hold against threads that run in real time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly on timeout; callers must check the events themselves.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The progress values reported, in order. */
    public List<Integer> progress() {
        List<Integer> values = new ArrayList<>();
        for (String event : events) {
            // 9 is the length of "progress ", so "progress 42" gives 42.
            if (event.startsWith("progress ")) values.add(Integer.parseInt(event.substring(9)));
        }
        return values;
    }
}
