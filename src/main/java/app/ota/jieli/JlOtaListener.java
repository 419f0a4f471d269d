/*
 * Turns the JieLi OTA SDK callbacks into calls on the manager's OtaListener, each keyed by the
 * RcspDevice address, and updates the manager's otaStarted and otaCompleted flags; callbacks a and
 * d also call stopOta.
 */
package app.ota.jieli;

import android.util.Log;

class JlOtaListener implements com.jieli.jl_bt_ota.a.e_2 {
    final JlOtaManager manager;

    JlOtaListener(JlOtaManager manager) {
        this.manager = manager;

    }

    @Override
    public void a(com.jieli.jl_bt_ota.b.e.b_2 error) {
        if (error != null) {
            Log.e("JLOta", error.toString());
            if (manager.listener != null) {
                // Code 12295 is reported with a fixed message, while any other code carries the
                // error's own a() text.
                if (error.b() == 12295) {
                    manager.listener.otaError(manager.deviceInfo.getAddress(), error.b(), "ota失败");
                } else {
                    manager.listener.otaError(manager.deviceInfo.getAddress(), error.b(), error.a());
                }
            }
        }
        // This runs even when error is null, so the stop command goes out on every call of a.
        manager.stopOta();
    }

    @Override
    public void b(int progressType, float progress) {
        Log.e("JLOTAkkk", "升级进度：" + progress);
        if (manager.listener != null) {
            int rawProgress = Math.round(progress);
            // Example: 99.6 rounds to 100 and stays 100, while a rounded value of 101 would wrap
            // to 0.
            int displayProgress = rawProgress % 101;

            manager.listener.otaProgressChanged(manager.deviceInfo.getAddress(), displayProgress);
        }
    }

    @Override
    public void c() {
        manager.otaCompleted = false;
        Log.e("JLOTAkkk", "onStartOTA：");
        manager.otaStarted = true;
        if (manager.listener != null) {
            manager.listener.otaStart(manager.deviceInfo.getAddress());
        }
    }

    @Override
    public void d() {
        // This is set before stopOta so that SppConnectListener.onDisconnected, which returns
        // early when otaCompleted is true, reports no disconnect error afterwards.
        manager.otaCompleted = true;
        manager.stopOta();
        Log.e("JLOTAkkk", "OTA完成：");
        if (manager.listener != null) {
            manager.listener.otaCompleted(manager.deviceInfo.getAddress(), 0);
        }
    }

    @Override
    public void e(String s) {
        Log.e("JLOTAkkk", "onNeedReconnect：" + s);
        if (manager.listener != null) {
            manager.listener.otaError(manager.deviceInfo.getAddress(), -1, s);
        }
    }
}
