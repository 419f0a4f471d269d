/*
 * Sends code -4, the same as BatteryLowTask, but with a different fixed message, to the session's
 * listener.
 */
package app.ota.tasks;

class FirmwareVerifyFailedTask implements Runnable {
    final OtaSession owner;

    FirmwareVerifyFailedTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -4, "固件校验失败");
    }
}
