/*
 * Runnable that JlOtaManager.start posts with a 3000 ms delay to call start again with the same
 * path.
 */
package app.ota.jieli;

class StartRetryTask implements Runnable {
    final String filePath;
    final JlOtaManager manager;

    StartRetryTask(JlOtaManager manager, String filePath) {
        this.manager = manager;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        manager.start(filePath);
    }
}
