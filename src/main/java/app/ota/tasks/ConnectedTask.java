/*
 * Runs on the session's uiHandler and tells the listener that the session's device is connected.
 */
package app.ota.tasks;

class ConnectedTask implements Runnable {
    final ConnectedDispatchTask owner;

    ConnectedTask(ConnectedDispatchTask outer) {
        this.owner = outer;
    }

    public void run() {
        this.owner.owner.listener.otaConnected(this.owner.owner.deviceId);
    }
}
