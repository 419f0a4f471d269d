/*
 * Adapts one Bluetooth device to the RCSP command layer. Packets from sendData pass through
 * writeQueue one at a time to WRITE_UUID, with WriteCallback sending the next as each completes;
 * NotifyListener feeds incoming bytes to feedReceivedData. Battery, button and EQ queries each
 * hand their reply to a listener class that writes shared fields such as version, commandPending
 * and eqQueryPending and reports to the HeadsetCallback. attachGattClient must run before anything
 * is sent.
 */
package app.device.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import app.headset.core.HeadsetCallback;
import app.util.VersionUtil;

import com.inuker_qcy.bluetooth.library.h;
import com.jieli.jl_bt_rcsp.callback.CallbackAdapter;
import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;
import com.jieli.jl_bt_rcsp.dispatch.DeviceManager;
import com.jieli.jl_bt_rcsp.impl.DeviceCommandBase;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

public class RcspDevice extends DeviceCommandBase {
    public static final UUID RCSP_SERVICE_UUID = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");


    /**
     * Assigned only in attachGattClient and used by writeNext, so sending before that call fails.
     */
    private h gattClient;
    private long lastEqQueryTime;
    /**
     * Set by readEqInfo and cleared by DeviceEventAdapter.onEvent; with lastEqQueryTime it
     * throttles repeated EQ queries.
     */
    boolean eqQueryPending = false;
    BluetoothDevice device;

    private CallbackAdapter eventCallback = new DeviceEventAdapter(this);
    boolean commandPending;
    String version;
    HeadsetCallback listener;
    /**
     * Pending outgoing packets in send order, guarded by this object's monitor in sendData and
     * WriteCallback; the head is the packet being written.
     */
    LinkedList writeQueue;
    private String forcedVersion;

    public RcspDevice(Context context, BluetoothDevice bluetoothDevice) {
        super(context);
        Log.e("JLDevice", "initDevice");
        this.device = bluetoothDevice;
        writeQueue = new LinkedList();
        onDeviceConnectionChanged(bluetoothDevice, 4);
        addListener(eventCallback);
    }

    /**
     * Keeps the low 8 bits: 5 stays 5, 255 becomes -1 and 258 becomes 2.
     */
    final byte toByte(int i) {
        return (byte) i;
    }

    final void writeNext(BluetoothDevice bluetoothDevice, byte[] bArr) {
        gattClient.g(bluetoothDevice.getAddress(), RCSP_SERVICE_UUID, WRITE_UUID, bArr, new WriteCallback(this, bArr, bluetoothDevice));
    }

    @Override
    public void queryInfo(ResponseListener callback) {
        super.queryInfo(callback);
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
        TimeResponse info = DeviceManager.getInstance().getDeviceInfo(getDevice());
        if (info != null) {
            String n = info.getVersionName();
            Log.e("JLDevice", "开始读取Version " + n + ", " + info.getVersionCode());
            // A "V_" prefix is dropped, so "V_1.2.3" is reported as "1.2.3" in both version
            // arguments.
            if (n.startsWith("V_")) {
                n = n.substring(2);
            }
            if (listener != null) {
                listener.onVersionReceive(device.getAddress(), n, n);
                return;
            }
            return;
        }
        HeadsetCallback currentListener = listener;
        if (currentListener != null) {
            currentListener.onVersionReceive(device.getAddress(), "0.0.0", "0.0.0");
        }
    }

    public void reconnect() {
        onDeviceConnectionChanged(device, 4);
    }

    public void updateBattery() {
        Log.e("QCYConnectManager", "updateBattery0");
        queryByType(1281, new BatteryListener(this));
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    public void destroy() {
        Log.e("JLWatch", "destoryJLDevice");
        try {
            // Errors from releaseResources are swallowed so the event adapter is still removed.
            releaseResources();
        } catch (Exception ignored) {
        }
        removeListener(eventCallback);
    }

    @Override
    public boolean sendData(BluetoothDevice bluetoothDevice, byte[] bArr) {
        synchronized (this) {
            writeQueue.addLast(bArr);
            // Size 1 means no write was in flight, so this packet goes out now; otherwise
            // WriteCallback sends it later, so three quick calls write packet 1 at once, then 2
            // and 3.
            if (writeQueue.size() == 1) {
                // The packet stays at the head while its write is in flight; WriteCallback removes
                // it when the write completes.
                byte[] pop = (byte[]) writeQueue.getFirst();
                writeNext(bluetoothDevice, pop);
            }
        }
        return true;
    }

    public void setEq(int eqIndex, byte[] val) {
        Log.e("JLFUN", "setEQ");
        SettingParam eq;
        byte eqType = (byte) eqIndex;
        int eqTypeInt = eqType;
        Log.e("JLWatch", "eqType = " + eqTypeInt);

        // Indexes 255 and -1 both cast to byte -1 and send val unchanged; any other index first
        // sets every byte of the caller's val to 127.
        if (eqType == (byte) -1){
            eq = new SettingParam((byte) -1, val);
            writeSetting(eq, new NoopCommandCallback(this));
        } else {
            Arrays.fill(val, (byte) 127);
            eq = new SettingParam(eqType, val);
            writeSetting(eq, new NoopCommandListener(this));
        }
    }

    public void attachGattClient(h client) {
        this.gattClient = client;
        client.e(device.getAddress(), RCSP_SERVICE_UUID, NOTIFY_UUID, new NoopNotifyListener(this));
        client.d(device.getAddress(), RCSP_SERVICE_UUID, NOTIFY_UUID, new NotifyListener(this));
    }

    public void setListener(HeadsetCallback listener) {
        this.listener = listener;
    }

    public void readButtonInfo() {
        Log.e("JLWatch", "开始读取按键信息");
        queryByType(-1, new ButtonFunctionListener(this));
    }

    public String getAddress() {
        return device.getAddress();
    }

    public void readEqInfo() {
        Log.e("JLFUN", "getEQInfo");
        // Skips only when the last query was under 1000 ms ago and the flag is still set: calls at
        // 0 ms and 400 ms send once, a call at 1200 ms sends again.
        if (System.currentTimeMillis() - lastEqQueryTime < 1000 && eqQueryPending) {
            return;
        }
        eqQueryPending = true;
        lastEqQueryTime = System.currentTimeMillis();
        Log.e("JLWatch", "开始读取EQ");
        queryDeviceStatus(new ErrorLogListener(this));
    }
}
