/*
 * Runnable posted one second after construction to call connectDevice with the manager's found
 * device.
 */
package app.ota.realtek;

class ReconnectTask implements Runnable {
    final RealtekOtaManager manager;

    ReconnectTask(RealtekOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.connectDevice(manager.device);
    }
}
