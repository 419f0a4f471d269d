/*
 * Tells the session's listener, as error 1 for its device id, that no earbud side was detected.
 */
package app.ota.tasks;

class NotConnectedError implements Runnable {
    final OtaSession presenter;

    NotConnectedError(OtaSession presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        String msg = "未连接耳机";

        presenter.listener2.otaError(presenter.deviceId, 1, msg);
    }
}
