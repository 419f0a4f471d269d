/*
 * Runnable that RealtekOtaManager.start posts once p accepts the config, reporting otaStart for
 * the device id.
 */
package app.ota.realtek;

class OtaStartNotifier implements Runnable {
    final RealtekOtaManager manager;

    OtaStartNotifier(RealtekOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.otaStart(manager.deviceId);
    }
}
