/*
 * Discards the status code; RcspDevice.attachGattClient passes it to client.e.
 */
package app.device.rcsp;

import com.inuker_qcy.bluetooth.library.l.d.c_2;

class NoopNotifyListener implements c_2 {
    final RcspDevice device;

    NoopNotifyListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void e(int code) {
    }
}
