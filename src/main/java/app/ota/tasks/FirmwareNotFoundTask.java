/*
 * Sends code -3 with the same fixed message as FirmwareAbsentTask to the session's listener.
 */
package app.ota.tasks;

class FirmwareNotFoundTask implements Runnable {
    final OtaSession owner;

    FirmwareNotFoundTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -3, "获取不到固件");
    }
}
