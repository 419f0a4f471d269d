package app.ota.realtek;

/**
 * Reports a failed update (the image did not load, or the DFU SDK reported an error) to the
 * listener with code -1. It is posted only when the listener is set.
 */
class ErrorNotifier implements Runnable{
    final RealtekOtaManager manager;

    ErrorNotifier(RealtekOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.otaError(manager.deviceId, -1, "文件加载出错");
    }
}
