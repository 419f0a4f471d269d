/*
 * Posted by StartOtaTask to the session's uiHandler; tells the listener that the session's OTA has
 * started.
 */
package app.ota.tasks;

class OtaStartedTask implements Runnable {
    final StartOtaTask owner;

    OtaStartedTask(StartOtaTask outer) {
        this.owner = outer;
    }

    public void run() {
        this.owner.owner.listener.otaStart(this.owner.owner.deviceId);
    }
}
