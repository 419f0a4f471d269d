/*
 * Reposts ConnectedTask onto the session's uiHandler, so that otaConnected runs on that handler's
 * thread.
 */
package app.ota.tasks;

class ConnectedDispatchTask implements Runnable {
    final OtaSession owner;

    ConnectedDispatchTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.uiHandler.post(new ConnectedTask(this));
    }
}
