package com.oblator.smartTws;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test help: the main thread's queue, where the app gets the server's replies. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main thread's queue until done, for up to 10 s. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each pass, so a condition that already holds returns
            // at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idle runs only the tasks already due; the pause lets the request threads post their
            // replies before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
