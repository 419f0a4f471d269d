/*
 * Runs handler callbacks off the caller's thread on one shared cached thread pool, which the
 * static block creates when the class loads. Threads are made on demand and idle ones are reused.
 */
package com.oblator.smartTws.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("all")
public class ThreadPool {

    public static ExecutorService threadPool;

    static {
        initThreadPool();
    }

    public static void executeThread(final ThreadHandler threadHandler) {
        // The Thread here is only used as a Runnable: it is never started itself, and the pool
        // calls its run() on a pool worker. A null handler makes the task do nothing.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (threadHandler != null)
                    threadHandler.handle();
            }
        };
        threadPool.submit(thread);
    }

    private static void initThreadPool() {
        threadPool = Executors.newCachedThreadPool();
    }

    public interface ThreadHandler {
        public void handle();
    }
}
