package app.ota.tasks;

class SppNotConnectedErrorTask implements Runnable {
    final OtaSession owner;

    SppNotConnectedErrorTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    /**
     * Reports an OTA error to the session's listener, with code -2 and a fixed message.
     */
    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -2, "SPP未连接");
    }
}
