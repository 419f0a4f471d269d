/*
 * Posts OtaStartedTask to the uiHandler when a listener is set, then runs the session's runUpgrade
 * on this thread. Any exception is only logged, so the listener gets no error from here.
 */
package app.ota.tasks;

import android.util.Log;

class StartOtaTask implements Runnable {
    final OtaSession owner;

    StartOtaTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        try {
            if (this.owner.listener != null) {
                this.owner.uiHandler.post(new OtaStartedTask(this));
            }
            this.owner.runUpgrade();
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
        }
    }
}
