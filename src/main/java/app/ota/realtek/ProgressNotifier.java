/*
 * Reports the value from the progress object's d() as the progress for the manager's device id;
 * DfuStateListener posts one on the main thread for each progress callback.
 */
package app.ota.realtek;

class ProgressNotifier implements Runnable{
    final DfuStateListener listener;
    final com.realsil.sdk.dfu.v.c_2 progress;

    ProgressNotifier(DfuStateListener listener, com.realsil.sdk.dfu.v.c_2 progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.manager.listener.otaProgressChanged(listener.manager.deviceId, progress.d());
    }
}
