/*
 * Base for queued work. The owner sets a listener with setListener, and finish reports back to it.
 * Before a listener is set, finish does nothing.
 */
package app.worker;

import android.util.Log;

public abstract class Worker {
    private WorkerListener listener;

    public void finish() {
        if (this.listener != null) {
            this.listener.onWorkerDone(this);
        }
    }

    public void setListener(WorkerListener workerListener) {
        this.listener = workerListener;
        Log.e("synchroized", "process");
    }
}
