/*
 * Feeds notification bytes from the GATT client into the owning RcspDevice's RCSP parser; the
 * status callback only logs.
 */
package app.device.rcsp;

import android.util.Log;

import com.inuker_qcy.bluetooth.library.l.d.i;

import java.util.UUID;

/**
 * 通知监听器，接收设备发送的通知数据并进行分发
 */
class NotifyListener implements i {
    final RcspDevice device;

    NotifyListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void e(int code) {
        Log.e("JLDevice", "onNotify onResponse");
    }

    @Override
    public void h(UUID service, UUID characteristic, byte[] data) {
        // The service and characteristic arguments are not checked, so any data delivered here is
        // fed in.
        device.feedReceivedData(device.device, data);
        Log.e("rootData", "onNotify " + com.inuker_qcy.bluetooth.library.o.b_2.a(data));
    }
}
