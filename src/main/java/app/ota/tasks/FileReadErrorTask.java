/*
 * Reports an OTA error to the session's listener, with code -1 and a fixed message.
 */
package app.ota.tasks;

class FileReadErrorTask implements Runnable {
    final OtaSession owner;

    FileReadErrorTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.listener.otaError(this.owner.deviceId, -1, "文件读取失败");
    }
}
