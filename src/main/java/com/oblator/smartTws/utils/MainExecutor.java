package com.oblator.smartTws.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread (Context.getMainExecutor before API 28).
 */
public class MainExecutor implements Executor {
    /**
     * Bound to the main looper at construction, so it may be built on any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Always queued, even from the main thread; the task never runs inline.
        handler.post(command);
    }
}
