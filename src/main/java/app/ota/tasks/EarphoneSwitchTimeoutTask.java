/*
 * Reports an OTA error to the session's listener, with code 2 and a fixed message.
 */
package app.ota.tasks;

class EarphoneSwitchTimeoutTask implements Runnable {
    final OtaSession owner;

    EarphoneSwitchTimeoutTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, 2, "耳机切换超时");
    }
}
