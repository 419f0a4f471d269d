package app.device.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.earbuds.core.DeviceListener;
import app.util.VersionUtil;

import com.inuker_qcy.bluetooth.library.h;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

public class RcspDevice extends com.jieli.jl_bt_rcsp.impl.a_2 {
    public static final UUID RCSP_SERVICE_UUID = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");


    private h gattClient;
    private long lastEqQueryTime;
    boolean eqQueryPending = false;
    BluetoothDevice device;

    private com.jieli.jl_bt_rcsp.c.b.a_2 eventCallback = new DeviceEventAdapter(this);
    boolean commandPending;
    String version;
    DeviceListener listener;
    LinkedList writeQueue;
    private String forcedVersion;

    public RcspDevice(Context context, BluetoothDevice bluetoothDevice) {
        super(context);
        Log.e("JLDevice", "initDevice");
        this.device = bluetoothDevice;
        writeQueue = new LinkedList();
        // Binds this device to the library, using the constant 4 passed the same way in reconnect.
        y(bluetoothDevice, 4);
        s(eventCallback);
    }

    final byte toByte(int i) {
        return (byte) i;
    }

    final void writeNext(BluetoothDevice bluetoothDevice, byte[] bArr) {
        gattClient.g(bluetoothDevice.getAddress(), RCSP_SERVICE_UUID, WRITE_UUID, bArr, new WriteCallback(this, bArr, bluetoothDevice));
    }

    @Override
    public void Q(com.jieli.jl_bt_rcsp.c.b.b_2 callback) {
        super.Q(callback);
    }

    public void readVersion() {
        String str = forcedVersion;
        if (str != null && VersionUtil.isNewerVersion("0.0.0.1", str)) {
            if (listener != null) {
                listener.onVersionReceive(device.getAddress(), forcedVersion, forcedVersion);
                return;
            }
            return;
        }
        com.jieli.jl_bt_rcsp.b.a.h.i info = com.jieli.jl_bt_rcsp.d.c_2.d().a(a());
        if (info != null) {
            String n = info.n();
            Log.e("JLDevice", "开始读取Version " + n + ", " + info.m());
            // Strips the "V_" prefix, e.g. "V_1.2.3" becomes "1.2.3".
            if (n.startsWith("V_")) {
                n = n.substring(2);
            }
            if (listener != null) {
                listener.onVersionReceive(device.getAddress(), n, n);
                return;
            }
            return;
        }
        // Without device info the listener is told "0.0.0" so it still gets an answer.
        DeviceListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onVersionReceive(device.getAddress(), "0.0.0", "0.0.0");
        }
    }

    public void reconnect() {
        y(device, 4);
    }

    public void updateBattery() {
        Log.e("QCYConnectManager", "updateBattery0");
        F(1281, new BatteryListener(this));
    }

    @Override
    public BluetoothDevice a() {
        return device;
    }

    public void destroy() {
        Log.e("JLWatch", "destoryJLDevice");
        try {
            // Errors while releasing are ignored so that the event callback is still unregistered.
            P();
        } catch (Exception ignored) {
        }
        u(eventCallback);
    }

    @Override
    public boolean b(BluetoothDevice bluetoothDevice, byte[] bArr) {
        // Packets are queued in order; a write starts here only when this packet is the sole
        // entry.
        synchronized (this) {
            writeQueue.addLast(bArr);
            if (writeQueue.size() == 1) {
                // The packet is removed before sending, so while a write is in flight the queue
                // holds only the packets still waiting.
                byte[] pop = (byte[]) writeQueue.removeFirst();
                writeNext(bluetoothDevice, pop);
            }
        }
        return true;
    }

    public void setEq(int eqIndex, byte[] val) {
        Log.e("JLFUN", "setEQ");
        com.jieli.jl_bt_rcsp.b.a.f.a_2 eq;
        byte eqType = (byte) eqIndex;
        int eqTypeInt = eqType;
        Log.e("JLWatch", "eqType = " + eqTypeInt);

        // -1 sends the caller's custom values; any other index sends a preset.
        if (eqType == (byte) -1){
            eq = new com.jieli.jl_bt_rcsp.b.a.f.a_2((byte) -1, val);
            C(eq, new NoopCommandCallback(this));
        } else {
            // Overwrites the caller's array in place, so every band of a preset is sent as 127.
            Arrays.fill(val, (byte) 127);
            eq = new com.jieli.jl_bt_rcsp.b.a.f.a_2(eqType, val);
            C(eq, new NoopCommandListener(this));
        }
    }

    public void attachGattClient(h client) {
        this.gattClient = client;
        // Notifications are turned off before they are turned on, so a stale registration is
        // cleared first.
        client.e(device.getAddress(), RCSP_SERVICE_UUID, NOTIFY_UUID, new NoopNotifyListener(this));
        client.d(device.getAddress(), RCSP_SERVICE_UUID, NOTIFY_UUID, new NotifyListener(this));
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void readButtonInfo() {
        Log.e("JLWatch", "开始读取按键信息");
        // A value of -1 requests all the attributes that ButtonFunctionListener reads.
        F(-1, new ButtonFunctionListener(this));
    }

    public String getAddress() {
        return device.getAddress();
    }

    public void readEqInfo() {
        Log.e("JLFUN", "getEQInfo");
        // A new query is skipped only if one is still pending and the last one was sent within
        // 1000 ms.
        if (System.currentTimeMillis() - lastEqQueryTime < 1000 && eqQueryPending) {
            return;
        }
        eqQueryPending = true;
        lastEqQueryTime = System.currentTimeMillis();
        Log.e("JLWatch", "开始读取EQ");
        I(new ErrorLogListener(this));
    }
}
