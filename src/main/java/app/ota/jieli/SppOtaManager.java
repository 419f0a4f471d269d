/*
 * Adapts the JieLi BluetoothOTAManager to a BluetoothSppManager transport. The constructor applies
 * a fixed settings object through j and starts connecting the SPP transport at once. Bytes the SDK
 * gives to b are written to the socket, and bytes read from the socket reach u1 through sendData.
 * The SDK's f and d calls disconnect or reconnect the transport.
 */
package app.ota.jieli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.ota.BluetoothSppListener;
import app.ota.BluetoothSppManager;

import com.inuker_qcy.bluetooth.library.h;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

import java.util.HashMap;

public class SppOtaManager extends BluetoothOTAManager {
    BluetoothSppManager sppTransport;
    private BluetoothDevice device;

    public SppOtaManager(Context context, BluetoothDevice device) {
        super(context);

        this.device = device;
        com.jieli.jl_bt_ota.b.b_2 settings = new com.jieli.jl_bt_ota.b.b_2();
        settings.i(1);
        settings.l(false);
        settings.f(500);
        settings.k(2000);
        settings.h(20);
        settings.j("JLAISDK");
        settings.m(false);
        j(settings);

        sppTransport = new BluetoothSppManager();
        // Connecting starts here, before JlOtaManager calls setSppListener, and device may be
        // null.
        sppTransport.connect(device);

    }

    private void feedReceivedData(byte[] data) {
        if (data != null) {
            sppTransport.write(data);
        }
    }

    public void setSppListener(BluetoothSppListener listener) {
        sppTransport.setListener(listener);
    }

    public void sendData(byte[] data) {
        u1(device, data);
    }

    @Override
    public void c(com.jieli.jl_bt_ota.b.e.b_2 error) {

    }

    @Override
    public BluetoothDevice a() {
        return device;
    }

    @Override
    public BluetoothGatt e() {
        // The static map from h is looked up by the device's address, and a missing map or entry
        // gives null.
        HashMap gattMap = h.b;
        if (gattMap != null) {
            BluetoothGatt dev = (BluetoothGatt) gattMap.get(device.getAddress());
            if (dev != null) {
                return dev;
            }
        }
        return null;
    }

    @Override
    public boolean b(BluetoothDevice device, byte[] data) {
        feedReceivedData(data);
        // This always returns true, and feedReceivedData drops null data without writing.
        return true;
    }

    @Override
    public void f(BluetoothDevice device) {
        sppTransport.disconnect();
    }

    @Override
    public void d(BluetoothDevice device) {
        sppTransport.connect(device);
    }
}
