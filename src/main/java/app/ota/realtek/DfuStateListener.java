/*
 * Receives the Realtek DFU SDK callbacks for RealtekOtaManager and posts each report to the main
 * thread, only when a listener is set. State 1024 in a starts the update, and state 258 in c
 * clears the manager's image data. b and d forward errors and progress.
 */
package app.ota.realtek;

import android.util.Log;

class DfuStateListener extends com.realsil.sdk.dfu.utils.b_2 {
    final RealtekOtaManager manager;

    DfuStateListener(RealtekOtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(int state) {
        Log.e("RTKOTA", "onStateChanged " + state);
        if (state != 1024) {
            return;
        }

        if (manager.listener != null) {
            manager.mainHandler.post(new ConnectedNotifier(this));
        }
        // dfuParams has to be read from m() before start, because prepareImage passes it to the
        // image builder and checks the image against it.
        manager.dfuParams = manager.dfuManager.m();
        manager.start(manager.filePath);
    }

    @Override
    public void b(int i, int i2) {
        Log.e("RTKOTA", "onError " + i + ", " + i2);
        if (manager.listener != null) {
            manager.mainHandler.post(new ErrorNotifier(manager));
        }
    }

    @Override
    public void c(int state, com.realsil.sdk.dfu.v.f_2 result) {
        if (state == 258) {
            // dfuParams is set again only on the next state 1024.
            manager.dfuParams = null;
            manager.imageInfo = null;
            if (manager.dfuManager != null) {
                manager.dfuManager.t();
                manager.dfuManager.y();
            }
            if (manager.listener != null) {
                manager.mainHandler.post(new CompletedNotifier(this));
            }
        }
    }

    @Override
    public void d(com.realsil.sdk.dfu.v.c_2 progressInfo) {
        if (manager.listener != null) {
            manager.mainHandler.post(new ProgressNotifier(this, progressInfo));
        }
    }
}
