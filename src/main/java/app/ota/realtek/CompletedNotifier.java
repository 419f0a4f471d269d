/*
 * Runnable that DfuStateListener posts to the main thread after state 258 to report completion
 * with code 0.
 */
package app.ota.realtek;

class CompletedNotifier implements Runnable{
    final DfuStateListener listener;

    CompletedNotifier(DfuStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.listener.otaCompleted(listener.manager.deviceId, 0);
    }
}
