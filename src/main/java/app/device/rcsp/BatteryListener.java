package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.c.b.b_2;

/**
 * 电池信息监听器，处理设备返回的电池信息数据
 */
class BatteryListener implements b_2 {
    final RcspDevice device;

    BatteryListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {
        Log.e("QCYConnectManager", "error");
        Log.e("JLDevice", "onCommandError " + e.b());
    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {
        // Only a successful response with code 193 carries the info read here; every other
        // response is ignored.
        if (cmd.c() != 0 || cmd.a() != 193) {
            return;
        }

        com.jieli.jl_bt_rcsp.b.a.e.e_2 readFileInfo = (com.jieli.jl_bt_rcsp.b.a.e.e_2) cmd;
        com.jieli.jl_bt_rcsp.b.a.h.a_2 info = readFileInfo.k();

        Log.e("QCYConnectManager", "updateBattery1");
        // A response with no info object is dropped without notifying the listener.
        if (info == null) return;
        Log.e("QCYConnectManager", "updateBattery2");

        // Battery, ruer and sleep updates go out together, and only when a listener is set.
        if (device.listener != null) {
            Log.e("QCYConnectManager", "updateBattery3");
            device.listener.onBatteryChange(
                device.device.getAddress(),
                info.k(),
                info.n(),
                info.e(),
                info.t(),
                info.u(),
                info.s()
            );

            device.listener.onRuerChange(device.device.getAddress(), info.g() == 1);
            device.listener.onSleepChange(device.device.getAddress(), info.o() == 1);
        }
    }
}
