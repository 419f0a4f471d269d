/*
 * Reports percent done as (sentSize + connection progress) * 100 / totalSize in integer math. For
 * example, (4000 + 1000) * 100 / 10000 = 50. A totalSize of 0 throws.
 */
package app.ota.tasks;

class ProgressChangedTask implements Runnable {
    final OtaSession owner;

    ProgressChangedTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaProgressChanged(this.owner.deviceId, (((this.owner.sentSize + this.owner.connection.getProgress()) * 100) / this.owner.totalSize));
    }
}
