/*
 * Reports completion of the session's OTA to its listener, passing the session's current state as
 * the result.
 */
package app.ota.tasks;

class CompletedTask implements Runnable {
    final OtaSession owner;

    CompletedTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaCompleted(this.owner.deviceId, this.owner.state);
    }
}
