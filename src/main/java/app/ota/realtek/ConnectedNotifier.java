/*
 * Runnable that DfuStateListener posts to the main thread on state 1024 to report otaConnected for
 * the device id.
 */
package app.ota.realtek;

class ConnectedNotifier implements Runnable {
    final DfuStateListener listener;

    ConnectedNotifier(DfuStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.listener.otaConnected(listener.manager.deviceId);
    }
}
