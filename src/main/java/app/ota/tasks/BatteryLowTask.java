/*
 * Reports an OTA error for the session's device to its listener, with code -4 and a fixed message.
 */
package app.ota.tasks;

class BatteryLowTask implements Runnable {
    final OtaSession owner;

    BatteryLowTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -4, "电池电量低");
    }
}
