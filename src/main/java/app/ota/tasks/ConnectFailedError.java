/*
 * Reports a failed SPP connection to the session's listener as error -4 for its device id.
 */
package app.ota.tasks;

class ConnectFailedError implements Runnable {
    final OtaSession presenter;

    ConnectFailedError(OtaSession presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        String msg = "SPP连接失败";

        presenter.listener2.otaError(presenter.deviceId, -4, msg);
    }
}
