/*
 * Posted to the main looper each time ReadLoopTask ends. The poster does not check for a listener,
 * so the null check is done here.
 */
package app.ota;

class OnDisconnectedTask implements Runnable {
    final ReadLoopTask owner;

    OnDisconnectedTask(ReadLoopTask outer) {
        this.owner = outer;
    }

    public void run() {
        if (this.owner.owner.manager.listener != null) {
            this.owner.owner.manager.listener.onDisconnected(this.owner.owner.manager.device);
        }
    }
}
