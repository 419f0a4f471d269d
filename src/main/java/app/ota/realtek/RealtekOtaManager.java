/*
 * Runs a Realtek DFU update through the SDK manager object obtained from k.A. The constructor sets
 * up dfuConfig and registers DfuStateListener. When a bonded device is already connected, it also
 * schedules ReconnectTask one second later to call connectDevice. When the SDK reports state 1024,
 * the listener stores dfuParams and calls start with filePath. start loads and checks the image in
 * prepareImage, then hands dfuConfig and dfuParams to p. Every report to the OtaListener is posted
 * to the main thread.
 */
package app.ota.realtek;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ota.OtaListener;
import app.ota.OtaPresenter;

import com.realsil.sdk.dfu.utils.k;
import com.realsil.sdk.dfu.v.j;

import java.lang.reflect.Method;
import java.util.Set;

public class RealtekOtaManager extends OtaPresenter {
    /**
     * Every notifier Runnable is posted here, so listener calls happen on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    BluetoothDevice device;
    /**
     * DfuStateListener sets this on state 1024 and clears it on state 258, and prepareImage reads
     * it.
     */
    protected com.realsil.sdk.dfu.v.e_2 dfuParams;
    protected j imageInfo;
    k dfuManager;
    /**
     * This is kept so that DfuStateListener can rerun start with the same path.
     */
    String filePath;
    String deviceId;
    private Context context;
    private com.realsil.sdk.dfu.v.b_2 dfuConfig;
    private com.realsil.sdk.dfu.utils.b_2 dfuListener = new DfuStateListener(this);

    public RealtekOtaManager(Context context, OtaListener listener, String deviceId) {
        super(listener);
        this.context = context;
        dfuConfig = new com.realsil.sdk.dfu.v.b_2(0);
        dfuConfig.f(1);
        dfuConfig.J(256);
        dfuManager = k.A(this.context);
        dfuManager.u(dfuListener);

        // With no connected device, nothing is scheduled and device stays null.
        device = findConnectedDevice();
        if (device != null) {
            dfuManager.f();
            mainHandler.postDelayed(new ReconnectTask(this), 1000L);
        }
        this.deviceId = deviceId;
    }

    private void prepareImage(String filePath) {
        com.realsil.sdk.dfu.q.c_2 builder = new com.realsil.sdk.dfu.q.c_2();
        builder.b(context);
        builder.k(dfuConfig.F());
        builder.i(4);
        builder.d(filePath);
        builder.g("bin");
        builder.c(dfuParams);
        builder.h(false);
        builder.j(false);
        builder.l(false);
        // This is reset first so a failed load leaves null instead of an earlier call's image.
        imageInfo = null;
        try {
            imageInfo = com.realsil.sdk.dfu.q.a_2.m(builder.e());
        } catch (com.realsil.sdk.dfu.a0.c_2 exception) {
            exception.printStackTrace();
            if (listener != null) {
                // Only the load exception posts ErrorNotifier; the rejections below set imageInfo
                // to null without any report.
                mainHandler.post(new ErrorNotifier(this));
            }
        }
        // The image is rejected (imageInfo set to null) on a nonzero h, on a failed check against
        // dfuParams, or on an empty n list. Only an accepted image's path is written into the
        // config, and only an accepted image is uploaded.
        if (imageInfo != null) {
            // A null n list passes this test, and only a non-null list of size 0 rejects the
            // image.
            if (imageInfo.h != 0 || com.realsil.sdk.dfu.q.b_2.a(dfuParams, imageInfo) != 0 || imageInfo.n != null && imageInfo.n.size() <= 0) {
                imageInfo = null;
            } else {
                dfuConfig.d(filePath);
            }
        }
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

    @Override
    public void start(String path) {
        filePath = path;
        prepareImage(path);
        // A rejected or failed image stops here, before dfuConfig or the SDK is touched.
        if (imageInfo == null) {
            return;
        }

        dfuConfig.q(-1);
        dfuConfig.n(device.getAddress());
        // OtaStartNotifier is posted only when p returns true and a listener is set, and a false
        // result reports nothing.
        if (dfuManager.p(dfuConfig, dfuParams, true)) {
            if (listener != null) {
                mainHandler.post(new OtaStartNotifier(this));
            }
        }
    }


    /**
     * ReconnectTask calls this with the device found in the constructor, and the address and 3 are
     * passed through the builder to e.
     */
    public void connectDevice(BluetoothDevice device) {
        com.realsil.sdk.dfu.utils.h builder = new com.realsil.sdk.dfu.utils.h();
        builder.b(device.getAddress());
        builder.a(3);
        dfuManager.e(builder.c());
    }
}
