/*
 * Callback that a Worker calls through finish when its work is done.
 */
package app.worker;

public interface WorkerListener {
    public void onWorkerDone(Worker worker);
}
