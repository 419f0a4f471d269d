package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

/**
 * Tools function for Bluetooth le.
 */
public class BleUtil {

    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Check if device support Bluetooth le.
     *
     * @param context The context.
     * @return True if hardware Bluetooth le is available, false otherwise.
     */
    @TargetApi(5)
    public static boolean checkBleEnable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Close connection with the Bluetooth device.
     * @param context The context.
     */
    public static synchronized void close(Context context) {
        BleServer bleServer = BleServer.getInstance(context);
        bleServer.close();
    }

    /**
     * Establishes a connection to a Bluetooth device.
     *
     * @param context The context.
     * @param address The device address.
     */
    public static synchronized boolean connect(Context context, String address) {
        boolean result = true;
        // Init bluetooth adapter.
        BleServer bleServer = BleServer.getInstance(context);
        // When already connected this returns true without checking the address.
        if (BleConnectState.CONNECTED == bleServer.mConnectionState) {
            LogUtil.d("already initialize Bluetooth");
            return result;
        }
        // initialize() runs every time; it only fetches the manager and adapter, without turning
        // Bluetooth on.
        if (bleServer.initialize()) {
            result = bleServer.connect(address);
        } else {
            result = false;
            LogUtil.e("Unable to initialize Bluetooth");
        }
        return result;
    }

    /**
     * Disconnect from the Bluetooth device.
     * @param context The context.
     */
    public static synchronized void disconnect(Context context) {
        BleServer bleServer = BleServer.getInstance(context);
        bleServer.disconnect();
    }

    /**
     * Execute the instruction.
     * @param instruction The instruction for bluetooth le.
     */
    @TargetApi(18)
    public static synchronized void executeInstruction(Context context, Instruction instruction) {
        BleServer bleServer = BleServer.getInstance(context);
        boolean result = true;
        // Without a stored mac nothing is connected, and the instruction runs on the current
        // state.
        if (BleConnectState.CONNECTED == bleServer.mConnectionState
                || StringUtil.isBlank(bleServer.btDevice.mac)) {
            result = true;
        } else {
            result = connect(context, bleServer.btDevice.mac);
        }
        // When connecting fails the instruction is dropped without any notice.
        if(result){// 初始化蓝牙成功
            switch (instruction.type) {
                case characteristicWrite:
                case characteristicRead:
                    LogUtil.i("characteristic");
                    bleServer.sendCharacteristic(instruction);
                    break;
                case descriptorRead:
                case descriptorWrite:
                    LogUtil.i("descriptor");
                    bleServer.sendDescriptor(instruction);
                    break;
                case characteristicNotify:
                    LogUtil.i("characteristicNotify");
                    bleServer.setCharacteristicNotification(instruction);
                    break;
                case readRemoteRssi:
                    // This assumes a gatt exists; it is null if nothing has connected yet.
                    bleServer.mBluetoothGatt.readRemoteRssi();
                    break;
            }
        }
    }

    /**
     * 打开蓝牙
     */
    @TargetApi(18)
    public static void openBle(Context context){
        // 判断是否支持蓝牙设备
        boolean result = BleServer.getInstance(context).initialize();
        if(result){
            // 判断蓝牙设备是否打开
            if(!BleServer.getInstance(context).getmBluetoothAdapter().isEnabled()){
                // This turns Bluetooth on without asking the user; requestTurnOnBt asks instead.
                BleServer.getInstance(context).getmBluetoothAdapter().enable();
            }
        }
    }

    /**
     * 提示打开蓝牙(无系统隐藏api)
     * 返回结果见onActivityResult的 requestCode == REQUEST_ENABLE_BT
     * @param activity
     */
    public static void requestTurnOnBt(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer arrives in onActivityResult with requestCode REQUEST_ENABLE_BT.
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * 直接打开蓝牙(无系统隐藏api)
     * @param context
     */
    @TargetApi(18)
    public static void turnOnBtDirect(Context context){
        BleServer bleServer = BleServer.getInstance(context);
        if (bleServer.initialize()) {
            if(!bleServer.getmBluetoothAdapter().isEnabled()){
                bleServer.getmBluetoothAdapter().enable();
            }
        }
    }

    /**
     * Only scan device once if not connected successful.
     *
     * @param context The context.
     * @param address Mac address of device need to scan.
     */
    public static synchronized void scanAndConnect(Context context, String address, String name) {
        BleServer bleServer = BleServer.getInstance(context);
        // When already connected no scan starts, even for another address.
        if (BleConnectState.CONNECTED == bleServer.mConnectionState) {
            LogUtil.d("already initialize Bluetooth");
            return;
        }
        if (bleServer.initialize()) {
            bleServer.scanAndConnect(address, name);
        }
    }

    /**
     * Scan for the device without a time limit until it is found, then connect to it.
     *
     * @param context The context.
     * @param address Mac address of device need to scan.
     */
    public static synchronized void scanUntilConnect(Context context, String address, String name) {
        BleServer bleServer = BleServer.getInstance(context);
        if (BleConnectState.CONNECTED == bleServer.mConnectionState) {
            LogUtil.d("already initialize Bluetooth");
            return;
        }

        if (bleServer.initialize()) {
            // Scans with no time limit until a matching device is found or the scan is stopped.
            bleServer.scanUntilConnect(address, name);
        }
    }
}
