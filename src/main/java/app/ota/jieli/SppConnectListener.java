/*
 * Relays SPP transport events for a JieLi OTA. Received bytes go to SppOtaManager.sendData, and
 * connect, connect-failure and disconnect events become otaConnected or otaError calls, with codes
 * -2 and -3, for the device's address.
 */
package app.ota.jieli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.device.rcsp.RcspDevice;
import app.ota.BluetoothSppListener;
import app.ota.OtaListener;

class SppConnectListener implements BluetoothSppListener {
    final RcspDevice deviceInfo;

    final OtaListener listener;
     final JlOtaManager manager;

    SppConnectListener(JlOtaManager manager, OtaListener otaListener, RcspDevice deviceInfo) {
        this.manager = manager;
        this.listener = otaListener;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onData(byte[] data) {
        manager.sppOtaManager.sendData(data);
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
        Log.e("JLOTAkkk", "SPP SPPConnectFail");
        if (listener != null) {
            listener.otaError(deviceInfo.getAddress(), -2, "连接失败");
        }
    }

    @Override
    public void onConnected(BluetoothDevice device, BluetoothSocket socket) {
        Log.e("JLOTAkkk", "SPP ConnectSuccess");
        if (listener != null) {
            listener.otaConnected(deviceInfo.getAddress());
        }
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        Log.e("JLOTAkkk", "SPP SPPConnectFail");
        // After JlOtaListener sets otaCompleted, a disconnect reports nothing. Before that, and
        // also after a start callback clears the flag, a disconnect reports error -3.
        if (manager.otaCompleted) {
            return;
        }
        if (listener != null) {
            listener.otaError(deviceInfo.getAddress(), -3, "连接断开");
        }
    }
}
