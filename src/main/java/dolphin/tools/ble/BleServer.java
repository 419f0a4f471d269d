package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import dolphin.tools.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for managing connection and data communication with a GATT server hosted on a given Bluetooth LE device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleServer {

    public static final long DEFAULT_SCAN_PERIOD = 5000;

    private Context context;
    private static BleServer instance;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt mBluetoothGatt;

    private boolean scanning;
    private Handler handler;
    public BleConnectState mConnectionState = BleConnectState.DISCONNECTED;

    public BtDevice btDevice;
    // retry count when scan error
    private int scanRetryCount = 0;

    private BleCallback bleCallback;
    public BleCallback getBleCallback() {
        return bleCallback;
    }

    public void setBleCallback(BleCallback bleCallback) {
        this.bleCallback = bleCallback;
    }

    private BleServer(Context context) {
        this.context = context;
        handler = new Handler();
        btDevice = new BtDevice();
    }

    /**
     * One process-wide instance; the context from the first call is kept, and later contexts are
     * ignored.
     */
    public static synchronized BleServer getInstance(Context context) {
        if (instance == null) {
            instance = new BleServer(context);
        }
        return instance;
    }

    /**
     * Closes the BluetoothGatt client and releases it.
     */
    public void close() {
        // The state is set to DISCONNECTED first, so it is reset even when no gatt exists.
        mConnectionState = BleConnectState.DISCONNECTED;
        if (mBluetoothGatt == null) {
            LogUtil.w("BluetoothGatt not initialized");
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously
     * through the {BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtil.w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect.
        if (mBluetoothGatt != null
                && address.equals(mBluetoothGatt.getDevice().getAddress())) {
            LogUtil.d("Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = BleConnectState.CONNECTING;
                return true;
            } else {
                LogUtil.w("Reconnect fail.");
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.w("Device not found.  Unable to connect.");
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
        mBluetoothGatt = device.connectGatt(context, false, bleCallback);
        LogUtil.d("Trying to create a new connection.");
        // The mac of the device being connected is stored.
        btDevice.mac = address;
        mConnectionState = BleConnectState.CONNECTING;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        mConnectionState = BleConnectState.DISCONNECTED;
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter or BluetoothGatt not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be invoked only after {BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {List<BluetoothGattService>} object of supported GATT services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null && (bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)) == null) {
            LogUtil.e("Unable to initialize BluetoothManager.");
            return false;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            LogUtil.e("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Only clears the static reference; the gatt and any scan are left untouched.
     */
    public void release() {
        instance = null;
    }

    /**
     * Only scan device once if not connected successful.
     *
     * @param address Mac address of device need to scan.
     * @param name    Name of device need to scan.
     */
    public boolean scanAndConnect(String address, String name) {
        btDevice.mac = address;
        btDevice.name = name;
        return scanLeDevice(true);
    }

    /**
     * If [enable] is equal to true, then scan immediately, then continue scan for [scanPeriodMillis]. <br/>
     * If [enable] is equal to false, then stop scanning immediately and ignore other arguments.
     *
     * @param enable           Scan start or stop.
     * @param scanPeriodMillis The period to scan.
     * @param preScanCallback  Execute after Scan start.
     * @param leScanCallback   Scan callback.
     * @return Indicate if scan started successfully.
     */
    public boolean scanLeDevice(final boolean enable, Long scanPeriodMillis, final PreScanCallback preScanCallback, final BluetoothAdapter.LeScanCallback leScanCallback) {
        // Starts scanning, then posts a stop after the period, 5000 ms when none is given. The
        // stop only runs if the start succeeded.
        boolean result = scanLeDeviceForever(enable, preScanCallback, leScanCallback);

        if(enable && result) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }, scanPeriodMillis == null ? DEFAULT_SCAN_PERIOD : scanPeriodMillis);
        }
        return result;
    }

    /**
     * If [enable] is equal to true, then scan immediately, then continue scan until [scanLeDeviceForever] was called with [enable] = false. <br/>
     * If [enable] is equal to false, then stop scanning immediately.
     *
     * @param enable          Scan start or stop.
     * @param preScanCallback Execute after Scan start.
     * @param leScanCallback  Scan callback.
     * @return Indicate if scan started successfully.
     */
    public boolean scanLeDeviceForever(final boolean enable, final PreScanCallback preScanCallback, final BluetoothAdapter.LeScanCallback leScanCallback) {
        if (enable) {
            // A second start while scanning already does nothing and still returns true.
            if (!scanning) {
                if (bluetoothAdapter.startLeScan(leScanCallback)) {
                    scanning = true;
                    if (preScanCallback != null) {
                        preScanCallback.callback();
                    }
                    scanRetryCount = 0;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt resets the retry count, so retrying starts over.
                        scanRetryCount = 0;
                    }
                    // Retries every 500 ms; because the count is compared before it is increased,
                    // up to five retries follow the first failure before it gives up with false.
                    if (scanRetryCount++ > 3) {
                        return false;
                    }
                    // The result of the retry is returned.
                    return scanLeDeviceForever(enable, preScanCallback, leScanCallback);
                }
            }
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanRetryCount = 0;
        }
        return true;
    }

    public boolean scanLeDevice(final boolean enable) {
        return scanLeDevice(enable, null, null, leScanCallback);
    }

    /**
     * Scan for the device without a time limit until it is found, then connect to it.
     *
     * @param address Mac address of device need to scan.
     * @param name    Name of device need to scan.
     */
    public boolean scanUntilConnect(String address, String name) {
        btDevice.mac = address;
        btDevice.name = name;
        return scanLeDeviceForever(true, null, leScanCallback);
    }

    /**
     * 往Ble终端发送数据
     *
     * @param instruction
     */
    public synchronized void sendCharacteristic(Instruction instruction) {
        // Check adapter.
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }
        // Check gatt service.
        if (mBluetoothGatt.getService(instruction.gattService.getUuid()) == null) return;

        // Get the BluetoothGattCharacteristic' w/ read or write property
        BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
        bluetoothGattCharacteristic = mBluetoothGatt.getService(instruction.gattService.getUuid()).getCharacteristic(instruction.characteristic.getUuid());
        byte[] data = instruction.characteristic.getValue();
        // Number of 20-byte chunks, rounded up: 45 bytes give (44 / 20) + 1 = 3 chunks of 20, 20
        // and 5. Empty data makes this 1 and then fails on get(0).
        int cutLength = (int) (Math.floor((data.length - 1) / 20) + 1);
        LogUtil.i("add buff count=" + cutLength);
        //封装并添加缓存
        List<byte[]> listBuff = new ArrayList<>();
        for (int i = 0; i < cutLength; i++) {
            int count = 20;//一次发送20字节
            int iStart = i * 20;
            if ((data.length - iStart) < 20) {
                count = data.length - iStart;
            }
            byte[] cutBuff = new byte[count];
            System.arraycopy(data, iStart, cutBuff, 0, count);
            listBuff.add(cutBuff);
        }
        // When a queue for this characteristic still holds chunks, the new chunks are appended and
        // are written later from the callback.
        if (bleCallback.bleSendBuff.containsKey(bluetoothGattCharacteristic)) {
            List<byte[]> oldList = (List<byte[]>) bleCallback.bleSendBuff.get(bluetoothGattCharacteristic);
            boolean pending = !oldList.isEmpty();
            oldList.addAll(listBuff);
            if (pending) {
                return;
            }
        } else {
            bleCallback.bleSendBuff.put(bluetoothGattCharacteristic, listBuff);
        }
        // 在第一次写入数据时，只需要处理第一块数据，其余数据在onCharacteristicWrite回调函数里写到从机里去
        bluetoothGattCharacteristic.setValue(listBuff.get(0));
        switch (instruction.type) {
            case characteristicRead:
                mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
                break;
            case characteristicWrite:
                mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                break;
        }
    }

    public synchronized void sendDescriptor(Instruction instruction) {
        // Check adapter.
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }

        switch (instruction.type) {
            case descriptorRead:
                mBluetoothGatt.readDescriptor(instruction.descriptor);
                break;
            case descriptorWrite:
                mBluetoothGatt.writeDescriptor(instruction.descriptor);
                break;
        }
    }

    public synchronized void setCharacteristicNotification(Instruction instruction) {
        // Check adapter.
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(instruction.characteristic, instruction.notificationToggle);
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // A match on either the mac or the name is enough; without a mac only the name is
            // checked.
            if ((btDevice.mac != null && device.getAddress().equals(btDevice.mac))
                    || (device.getName() != null && device.getName().equals(btDevice.name))) {
                // The scan is stopped before connecting, and the connect is posted to the handler.
                scanLeDevice(false);
                scanning = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleUtil.connect(context, device.getAddress());
                    }
                });
            }
        }
    };
}
