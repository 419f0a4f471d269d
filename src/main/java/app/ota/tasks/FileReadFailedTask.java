/*
 * Sends the same report as FileReadErrorTask: code -1 and the same fixed message to the session's
 * listener.
 */
package app.ota.tasks;

class FileReadFailedTask implements Runnable {
    final OtaSession owner;

    FileReadFailedTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -1, "文件读取失败");
    }
}
