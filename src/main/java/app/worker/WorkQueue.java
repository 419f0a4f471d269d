/*
 * Runs Worker objects one at a time, in the order added. addWorker appends a worker and, when none
 * is current, makes the head current by attaching this queue as its listener. The worker reports
 * back through finish. onWorkerDone then removes it and, through message 18 on the handler,
 * selects the next. A StringCallback, when set, gets the UUID of each finished WriteTask.
 */
package app.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ble.gatt.StringCallback;
import app.ble.gatt.WriteTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WorkQueue implements WorkerListener, Handler.Callback {
    private Worker current;
    private Handler handler;
    private StringCallback resultListener;
    private List workers = new LinkedList();

    private WorkQueue() {
        // Binds to the calling thread's Looper, so create must be called on a thread that has one.
        // Selecting the next worker runs there.
        this.handler = new Handler(Looper.myLooper(), this);
    }

    private synchronized void scheduleDelayed(int i) {
        this.handler.sendEmptyMessageDelayed(18, (long) i);
    }

    /**
     * The head stays in the list while it is current, and only onWorkerDone removes it, so
     * contains still finds it.
     */
    private synchronized void processNext() {
        if (this.current == null) {
            if (!(this.workers == null || this.workers.isEmpty())) {
                this.current = (Worker) this.workers.get(0);
                Log.e("WorkList", this.current.toString());
                this.current.setListener(this);
            }
        }
    }

    public static WorkQueue create() {
        return new WorkQueue();
    }

    public void onWorkerDone(Worker worker) {
        if (this.resultListener != null && (worker instanceof WriteTask)) {
            this.resultListener.onResult(((WriteTask) worker).getUuid());
        }
        this.workers.remove(worker);
        Log.e("WorkList", worker.toString() + "----" + this.current.toString());
        if (worker == this.current) {
            this.current = null;
            // The next pick is posted rather than made inline, so it happens after this callback
            // returns.
            scheduleDelayed(0);
        }
    }

    public synchronized boolean addWorker(Worker worker) {
        Log.e("WorkList", "add Worker " + worker.toString());
        Log.e("synchroized", "addWorkerToLast");
        this.workers.add(worker);
        processNext();
        return true;
    }

    public synchronized boolean contains(Worker worker) {
        boolean found;
        Iterator it = this.workers.iterator();
        while (true) {
            if (it.hasNext()) {
                if (worker.equals((Worker) it.next())) {
                    found = true;
                    break;
                }
            } else {
                found = false;
                break;
            }
        }
        return found;
    }

    public boolean handleMessage(Message message) {
        if (message.what == 18) {
            processNext();
        }
        // Returning false lets the Handler's own handleMessage see the message as well.
        return false;
    }
}
