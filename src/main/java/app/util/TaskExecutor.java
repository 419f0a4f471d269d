/*
 * Wraps a thread pool that is created on the first execute call and recreated whenever the
 * previous one is shut down or terminated.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    ThreadPoolExecutor executor;

    private int coreSize;

    private int maxSize;

    public TaskExecutor(int coreSize, int maxSize) {
        this.coreSize = coreSize;
        this.maxSize = maxSize;
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // The lock is on the class, so all TaskExecutor instances serialize pool creation; the
            // second check stops two threads both building a pool.
            synchronized (TaskExecutor.class) {
                if (executor == null
                        || executor.isShutdown()
                        || executor.isTerminated()) {
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    // The unbounded deque never refuses a task, so the pool does not grow past
                    // coreSize and the 3000 ms keep-alive only matters above it; rejected tasks,
                    // such as after shutdown, are dropped silently.
                    executor = new ThreadPoolExecutor(
                            coreSize,
                            maxSize,
                            3000,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingDeque<Runnable>(),
                            factory,
                            new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
    }

    public void execute(Runnable run) {
        ensureExecutor();
        executor.execute(run);
    }
}
