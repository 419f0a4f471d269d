/*
 * Reports an OTA error to the listener, using the session's current state as the code and an empty
 * message.
 */
package app.ota.tasks;

class ErrorReportTask implements Runnable {
    final OtaSession owner;

    ErrorReportTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, this.owner.state, "");
    }
}
