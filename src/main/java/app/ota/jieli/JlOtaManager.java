/*
 * Runs a JieLi OTA over a classic Bluetooth SPP link. The constructor picks a bonded, connected
 * device, builds an SppOtaManager on it and routes its SPP events to SppConnectListener. start
 * re-posts itself until the SPP transport reports state 2, then sends a ControlPlayback command
 * through the RcspDevice. JlStartCallback starts the transfer only when that command succeeds, and
 * JlOtaListener reports progress and the end. stopOta sends a final NotifyCommCmd whose response
 * is ignored.
 */
package app.ota.jieli;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.device.rcsp.RcspDevice;
import app.ota.OtaListener;
import app.ota.OtaPresenter;

import com.jieli.jl_bt_ota.command.NotifyCommCmd;
import com.jieli.jl_bt_ota.param.NotifyCommunicationWayParam;
import com.jieli.jl_bt_rcsp.data.model.command.ControlPlayback;
import com.jieli.jl_bt_rcsp.data.model.parameter.ControlPlaybackParam;

import java.lang.reflect.Method;
import java.util.Set;

public class JlOtaManager extends OtaPresenter {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Direct calls of start and StartRetryTask retries share this attempt budget.
     */
    private int retryCount = 3;
    private Context context;
    RcspDevice deviceInfo;
    SppOtaManager sppOtaManager;
    /**
     * JlOtaListener writes these, and SppConnectListener reads otaCompleted to skip the disconnect
     * error after a finished update.
     */
    boolean otaStarted, otaCompleted;

    com.jieli.jl_bt_ota.a.e_2 jlListener = new JlOtaListener(this);

    public JlOtaManager(Context context, OtaListener otaListener, RcspDevice deviceInfo) {
        super(otaListener);
        this.context = context;
        this.deviceInfo = deviceInfo;
        // This may be null when no connected device is found, and it is still handed to
        // SppOtaManager, which starts connecting at once.
        BluetoothDevice device = findConnectedDevice();
        sppOtaManager = new SppOtaManager(context, device);
        sppOtaManager.setSppListener(new SppConnectListener(this, otaListener, deviceInfo));
    }

    // Uses hidden Bluetooth APIs through reflection to find a bonded device that is currently connected
    private BluetoothDevice findConnectedDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Method method;
        try {
            method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                // The first connected device in the bonded set's iteration order wins, and any
                // reflection failure falls to the catch and gives null.
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device);
                    if (isConnected) {
                        Log.e("BLUETOOTH", "connected: " + device.getName());
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    final void stopOta() {
        NotifyCommCmd notifyCommCmd = new NotifyCommCmd(new NotifyCommunicationWayParam(0x00));
        // The command times out after 3000 ms, and NoopJlListener drops both the response and any
        // error.
        sppOtaManager.A1(notifyCommCmd, 3000, new NoopJlListener(this));
    }

    @Override
    public void start(String path) {
        // Pre-decrement from 3: the first call leaves 2 and the second leaves 1, so both go on,
        // while the third reaches 0 and reports error -4 without trying.
        if (--retryCount <= 0) {
            Log.e("JLOTAkkk", "start error 连接失败");
            if (listener != null) {
                listener.otaError(deviceInfo.getAddress(), -4, "启动失败");
            }
            return;
        }
        if (sppOtaManager.sppTransport.getState() == 2) {
            if (deviceInfo != null) {
                // A null deviceInfo skips the command and schedules no retry, so start then does
                // nothing.
                deviceInfo.sendCommand(new ControlPlayback(new ControlPlaybackParam(1)), 3000, new JlStartCallback(this, path));
            }
        } else {
            // Each retry calls start again and so uses up one more unit of retryCount.
            mainHandler.postDelayed(new StartRetryTask(this, path), 3000L);
        }
    }
}
