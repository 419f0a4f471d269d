package app.ota.jieli;

import android.util.Log;

class JlStartCallback implements com.jieli.jl_bt_rcsp.c.b.b_2 {
    final String filePath;

    final JlOtaManager manager;

    JlStartCallback(JlOtaManager manager, String filePath) {
        this.manager = manager;
        this.filePath = filePath;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 error) {
        Log.e("JLOTAkkk", "start error" + error.a());
        if (manager.listener != null) {
            manager.listener.otaError(manager.deviceInfo.getAddress(), -2, "连接失败");
        }

    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 command) {
        // Response status 0 means the device accepted the start. Only then are the file path set
        // and the OTA started with the shared listener.
        if (command.c() == 0) {

            manager.sppOtaManager.k().g(filePath);
            manager.sppOtaManager.E1(manager.jlListener);
        } else {
            Log.e("JLOTAkkk", "start error " + "连接失败");
            if (manager.listener != null) {
                manager.listener.otaError(manager.deviceInfo.getAddress(), -2, "连接失败");
            }
        }
    }
}
