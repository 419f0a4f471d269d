package app.device.rcsp;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * RCSP设备事件适配器，处理设备事件回调
 */
class DeviceEventAdapter extends com.jieli.jl_bt_rcsp.c.b.a_2 {
    /**
     * Forwards events to the library defaults and records version and EQ changes on the device.
     */
    final RcspDevice device;

    DeviceEventAdapter(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(BluetoothDevice device, com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {
        super.a(device, cmd);
        Log.e("JLDevice", "onDeviceCommand");
    }

    @Override
    public void b() {
        super.b();
        Log.e("JLDevice", "onAdvNeedReboot");
    }

    @Override
    public void c(com.jieli.jl_bt_rcsp.b.a.f.d_2 info) {
        super.c(info);
    }

    @Override
    public void d(com.jieli.jl_bt_rcsp.b.a.f.b_2 music) {
        super.d(music);
        Log.e("JLDevice", "onMusicChange");
    }

    @Override
    public void e(com.jieli.jl_bt_rcsp.b.a.h.a_2 response) {
        // A null or empty version is ignored, so the last known version stays in place.
        String newVersion = response.i();
        // 如果新版本有效，则更新版本
        if (newVersion != null && !newVersion.isEmpty()) {
            device.version = newVersion;
        }

        Log.e("JL_info", "onAdvChange = " + response);
    }

    @Override
    public void f(boolean state) {
        super.f(state);
        Log.e("JLDevice", "onAdapterStatus");
    }

    @Override
    public void g(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {
        super.g(e);
        Log.e("JLDevice", "onError");
    }

    @Override
    public void h(com.jieli.jl_bt_rcsp.b.a.f.e_2 volume) {
        super.h(volume);
        Log.e("JLDevice", "VolumeChange = " + volume);
    }

    @Override
    public void i(BluetoothDevice device, com.jieli.jl_bt_rcsp.b.a.e.c_2 cmd) {
        super.i(device, cmd);
        Log.e("JLDevice", "onDeviceDataCmd");
    }

    @Override
    public void j(BluetoothDevice device) {
        super.j(device);
        Log.e("JLDevice", "onMandatoryUpgrade");
    }

    @Override
    public void k(byte data) {
        super.k(data);
        Log.e("JLDevice", "onDeviceModeChange");
    }

    @Override
    public void l(com.jieli.jl_bt_rcsp.b.a.f.a_2 val) {
        Log.e("JLWatch", "得到EQ数据");
        // Clears the flag that readEqInfo uses to throttle repeated queries.
        device.eqQueryPending = false;
        if (device.listener != null) {
            // The EQ type and the second value are always sent as 0 for this device.
            device.listener.onEQDataChange(device.device.getAddress(), 0, val.a(), 0, val.b());
        }
        Log.e("write EQ", "onEqChange = " + com.inuker_qcy.bluetooth.library.o.b_2.a(val.b()));
        Log.e("JLDevice", "onEqChange = " + val);
    }

    @Override
    public void m(com.jieli.jl_bt_rcsp.b.a.f.c_2 val) {
        super.m(val);
        Log.e("JLDevice", "onMusicStatusChange");
    }
}
