/*
 * Manages one Bluetooth LE GATT link: it connects to an address, turns on notifications once
 * services are found, queues command writes and passes incoming notifications to a listener.
 * connect() posts connectGatt to the main thread and arms a 60-second timeout. The state callback
 * then starts discovery under a 6-second guard, and a completed descriptor write on 81FF or 80FF
 * marks the link ready and calls OnConnected. Commands pass through sendCommand onto a
 * HandlerThread queue, where each write holds writeLock and waits for its callback before the next
 * one runs. Notifications on 81FF go through the same queue to OnDataComing; those on 18F2 are
 * filtered for repeats and delivered at once.
 */
package com.oblator.hypods.blecenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.oblator.hypods.beans.BleLogger;
import com.oblator.hypods.beans.util.ByteHexFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class HyPodsConnector {

    /**
     * Message "what" codes for writeHandler. Writes and incoming 81FF data share one queue, so
     * received data waits behind any write that is still waiting for its callback.
     */
    private static final int MSG_GATT_WRITE = 1011;
    private static final int MSG_DATA_RECEIVED = 1014;
    /**
     * Bundle key for payloads. onCharacteristicChanged stores data under the same literal text, so
     * the two must stay equal or dispatchMessage reads null and drops the packet.
     */
    private static final String EXTRA_DATA = "extra_byte";
    /**
     * Set when a link drops while still connecting. It is neither CONNECTING nor CONNECTED, so
     * connect() accepts a new attempt afterwards.
     */
    private static final int STATE_CONNECT_FAIL = 3;

    /**
     * Receives OnConnected, OnDisconnected, OnDataComing and OnBesDataComing. Every call site
     * checks for null, so the connector also runs without a listener.
     */
    BleDeviceCallback listener = null;

    /**
     * Told the status of each characteristic write before writeLock is released, so it learns the
     * outcome before the next queued command is sent.
     */
    BleWriteListener writeCallback = null;

    /**
     * Set during service discovery when a service holds BOX_WRITE_UUID. findBox writes to it
     * directly, and getEarPodInfo sends nothing while it is set.
     */
    BluetoothGattCharacteristic boxWriteCharacteristic = null;

    /**
     * Thread behind writeHandler; release2 sets it to null and init builds a new one.
     */
    private HandlerThread gattThread = new HandlerThread("hy_pods_gatt_thread");

    private String deviceName = "";

    private String deviceAddress = "";

    private BluetoothGatt gatt = null;
    private BluetoothGattCharacteristic customCharacteristic;
    private BluetoothAdapter bluetoothAdapter = null;
    private Context context;

    /**
     * Monitor that serialises writes: dispatchMessage waits on it after each write, and every
     * completion or disconnect path calls notifyAll so the next queued message can run.
     */
    private final Object writeLock = new Object();

    /**
     * Becomes true only when a descriptor write on 81FF or 80FF completes, not when discovery
     * itself ends. isConnected needs it together with the CONNECTED state.
     */
    private boolean servicesDiscovered = false;
    private Runnable serviceDiscoveryTimeoutTask;

    /**
     * Holds BluetoothProfile states plus STATE_CONNECT_FAIL. It is written from the Bluetooth
     * callback thread, the main thread and the timeout runnables.
     */
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Name and address are refreshed on every state change, so the getters report the
            // device of the latest callback.
            deviceName = gatt.getDevice().getName();
            deviceAddress = gatt.getDevice().getAddress();
            BleLogger.log("hy_factory_test", "Pods------------->onConnectionStateChange received: " + newState+" ,status :"+status+" , mac :"+deviceAddress+" , hashcode : "+hashCode());

            // Any state callback ends the connect wait, so the 60-second timeout is dropped here,
            // together with anything else posted to timeoutHandler.
            timeoutHandler.removeCallbacksAndMessages(null);
            BleLogger.debug("移除连接超时"+deviceAddress);

            if (newState == BluetoothProfile.STATE_CONNECTED) {


                // The result arrives in onServicesDiscovered. The guard scheduled next disconnects
                // if notification setup has not finished within 6 seconds.
                gatt.discoverServices();

                scheduleServiceDiscoveryTimeout(gatt);
                connectionState = BluetoothProfile.STATE_CONNECTED;
            } else{
                if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    // Only a full disconnect closes the handle; other non-connected states keep it
                    // open.
                    gatt.close();
                }
                servicesDiscovered = false;
                // Read before connectionState is overwritten, it tells the listener whether a
                // working link was lost. A previous CONNECTING gives false and the state becomes
                // STATE_CONNECT_FAIL; a previous CONNECTED gives true; after disconnectGatt has
                // already set DISCONNECTED it gives false.
                Boolean isConnected = connectionState == BluetoothProfile.STATE_CONNECTED;

                if(connectionState == BluetoothProfile.STATE_CONNECTING){
                    connectionState = STATE_CONNECT_FAIL ;
                }
                else{
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                }

                notifyDisconnected(isConnected);

                // Wakes a write that waits for a callback which will not come once the link is
                // down.
                synchronized (writeLock) {
                    writeLock.notifyAll();
                }
                BleLogger.log("hy_factory_test", "断开了，解锁");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            BleLogger.log("hy_factory_test", "Pods------------>onServicesDiscovered received: " + status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                BleLogger.log("hy_factory_test", "");

                // Turns on 81FF and 80FF notifications and records the box write characteristic.
                // Readiness is signalled later by onDescriptorWrite, not by this return value,
                // which is only logged.
                BleLogger.log("hy_factory_test", "setNotify = " + enableServiceNotifications(HyPodsConnector.this.gatt,true));

            }else{
                // A failed discovery drops the link; the following state callback closes it and
                // informs the listener.
                disconnectGatt(gatt);
                }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();

            // On success the written value is only logged. On failure the link is dropped, but the
            // write callback and the unlock below still run in both cases.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] stringBuilder = characteristic.getValue();
                StringBuilder s = null;
                if (stringBuilder != null && stringBuilder.length > 0) {
                     s = new StringBuilder(stringBuilder.length);

                    for (byte aStringBuilder : stringBuilder) {
                        s.append(String.format("", aStringBuilder));
                    }

                }
                BleLogger.log("hy_factory_test", "scale write uuid : " + uuid + " , content :"+s);

            } else {
                disconnectGatt(gatt);

            }
            // Called for success and failure alike, before the queue is released.
            if (writeCallback != null) {
                writeCallback.notifyWrite(status);
            }

            // Releases dispatchMessage, which is waiting on writeLock after issuing this write.
            synchronized (writeLock) {
                BleLogger.log("hy_factory_test", "SCALE-mWriteLock unlock");
                writeLock.notifyAll();
            }

            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            String uuid = characteristic.getUuid().toString();

            if(characteristic.getValue()!=null) {
                BleLogger.debug("onCharacteristicChanged ------------> uuid : " + uuid + " , data : " + characteristic.getValue().length);
            }
            // 81FF data is copied into a message for the gatt thread, where dispatchMessage pauses
            // 50 ms and hands it to OnDataComing. Null or empty values are dropped.
            if (uuid.equals(BleUuids.SERVICE_81FF.toString())) {

                byte[] data = characteristic.getValue();

                if (data != null && data.length > 0) {

                    Bundle b = new Bundle();

                    Message msg = Message.obtain(writeHandler, MSG_DATA_RECEIVED);
                    b.putByteArray("extra_byte", data);
                    msg.setData(b);

                    msg.sendToTarget();

                }

                super.onCharacteristicChanged(gatt, characteristic);
            }

            // 18F2 data is delivered right here on the Bluetooth callback thread, without going
            // through writeHandler.
            if(uuid.equals(BleUuids.SERVICE_18F2.toString())){

                byte[] characteristicData= characteristic.getValue();
                if(characteristicData!=null){

                    StringBuilder stringBuilder = new StringBuilder(characteristicData.length);

                    for (byte aStringBuilder : characteristicData) {
                        stringBuilder.append(String.format("", aStringBuilder));
                    }
                    BleLogger.log(LOG_TAG, "DATA_ANALYST bes stringBuilder = "+stringBuilder.toString());

                    boolean equalsValue = false;
                    // A packet counts as a repeat if it equals the previous one and arrives within
                    // 10 ms of it. For example, with the previous packet at t=1000, identical
                    // bytes at t=1008 are dropped and at t=1012 are delivered. The first packet
                    // passes because the time is still 0.
                    if (lastBesDataTime > 0 && System.currentTimeMillis() - lastBesDataTime <=10) {
                        equalsValue = Arrays.equals(lastBesData, characteristicData);
                    }

                    BleLogger.log(LOG_TAG, "DATA_ANALYST lastBesDataTime = "+lastBesDataTime + " , "+equalsValue);
                    // Time and bytes are updated even for a dropped repeat, so in a run of
                    // identical packets each within 10 ms of the last, only the first is
                    // delivered.
                    lastBesDataTime = System.currentTimeMillis();
                    lastBesData = characteristicData;

                    if(equalsValue){
                        return;
                    }
                    if(listener!=null){
                        listener.OnBesDataComing(characteristicData, HyPodsConnector.this);
                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            BleLogger.log(LOG_TAG, "Pods------------>onDescriptorWrite received: " + descriptor.getCharacteristic().getUuid().toString());
            // Only descriptor writes on 81FF or 80FF count here. The 18F2 descriptor write started
            // from onMtuChanged does not mark the link ready.
            if(descriptor.getCharacteristic().getUuid().toString().equals(BleUuids.SERVICE_81FF.toString()) || descriptor.getCharacteristic().getUuid().toString().equals(BleUuids.SERVICE_80FF.toString())){
                servicesDiscovered = true;
                // Stops the 6-second guard and reports the link as usable; from here isConnected
                // returns true while the state stays CONNECTED.
                cancelServiceDiscoveryTimeout();
                notifyConnected();
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            BleLogger.log(logTag, mtu + "");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // On a successful MTU change the size is stored and 18F2 notifications in service
                // 18F1 are requested.
                mtuSize = mtu;
                enableNotifications();
            }
        }
    };

    private int mtuSize;
    /**
     * Arrival time in ms of the last 18F2 packet. Zero means none has arrived yet, which lets the
     * first packet through the repeat check.
     */
    private long lastBesDataTime = 0;
    private byte[] lastBesData;

    private static final String LOG_TAG = "hy_factory_test";
    /**
     * Time in ms that a connect attempt may take before connect()'s timeout disconnects it: 60000
     * ms is 60 s.
     */
    private long connectTimeout = 60000;
    /**
     * Created during field initialisation, so it uses the looper of the thread that constructs the
     * connector; that thread must have a Looper.
     */
    private Handler timeoutHandler = new Handler();
    private String logTag = "";
    /**
     * Bound to gattThread's looper, so every message runs dispatchMessage on that thread, one at a
     * time.
     */
    Handler writeHandler;

    /**
     * The adapter is looked up before the thread starts. If initBluetooth fails, bluetoothAdapter
     * stays null and connect() returns false.
     */
    public HyPodsConnector(Context c, BleDeviceCallback callBack) {

        listener = callBack;

        context = c;

        initBluetooth(c);

        // Starting a thread twice throws, hence the check.
        if(!gattThread.isAlive()){
            gattThread.start();
        }


        // getLooper blocks until the thread has prepared its looper, so the handler is bound to a
        // running queue.
        writeHandler = new Handler(gattThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                BleLogger.debug("handleMessage2");
                HyPodsConnector.this.dispatchMessage(msg);
            }
        };

        BleLogger.debug("writeValueHandler :" + writeHandler.hashCode());

        BleLogger.log(LOG_TAG, "HyPodsConnector 执行完了 线程状态" + gattThread.isAlive());
    }

    /**
     * Runs on gattThread. Because a write message blocks here until its callback, commands reach
     * the device strictly one after another, in the order sendCommand queued them.
     */
    private void dispatchMessage(Message msg) {

        switch (msg.what) {
            case MSG_GATT_WRITE:
                BleLogger.log(LOG_TAG, "mWriteLock GATT_CMD_WRITE");
                synchronized (writeLock) {
                    try {
                        // sleep is the static Thread.sleep, so it pauses the gatt thread itself.
                        // Each write starts after a 120 ms gap, with the lock held.
                        gattThread.sleep(120);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    BleLogger.log(LOG_TAG, "mWriteLock lock now");
                    Bundle b = msg.getData();
                    // A write that fails at once has no callback to wait for.
                    if (!writeData(b.getByteArray(EXTRA_DATA))) {
                        break;
                    }

                    try {
                        // wait gives up the monitor so callback threads can enter
                        // synchronized(writeLock) and notify. It has no time limit, so the queue
                        // stays blocked until one of those notifyAll calls runs.
                        writeLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        BleLogger.log(LOG_TAG, "mWriteLock e = " + e.toString());
                    }
                }
                break;
            case MSG_DATA_RECEIVED:
                try{
                    // A 50 ms pause before each delivery, which also delays every message queued
                    // behind it.
                    gattThread.sleep(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                }

                Bundle b = msg.getData();
                byte[] analystByte = b.getByteArray(EXTRA_DATA);
                BleLogger.log(LOG_TAG, "DATA_ANALYST analystByte = "+analystByte);

                if(analystByte!=null){
                    StringBuilder stringBuilder = new StringBuilder(analystByte.length);

                    for (byte aStringBuilder : analystByte) {

                        stringBuilder.append(String.format("", aStringBuilder));
                    }
                    BleLogger.log(LOG_TAG, "DATA_ANALYST stringBuilder = "+stringBuilder.toString());

                    // The listener is called on the gatt thread, not on the Bluetooth callback
                    // thread.
                    notifyDataReceived(analystByte);
                }

                break;
            default:
                break;

        }
    }

    /**
     * The guard is posted on writeHandler, so if that queue is blocked behind a waiting write it
     * runs later than 6 s. It acts on the gatt passed in, even if the field has changed since.
     */
    private void scheduleServiceDiscoveryTimeout(BluetoothGatt gatt) {
        // Cleared before posting, so the guard passes only if a descriptor write completes within
        // the delay.
        servicesDiscovered = false;
        serviceDiscoveryTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!servicesDiscovered) {
                    disconnectGatt(gatt);

                    BleLogger.log(LOG_TAG, "------------->未能发现服务，请重新连接 ");
                }
            }
        };
        writeHandler.postDelayed(serviceDiscoveryTimeoutTask, 6000);
    }

    /**
     * Removes the guard most recently scheduled, matched by identity.
     */
    private void cancelServiceDiscoveryTimeout() {
        if (serviceDiscoveryTimeoutTask != null) {
            writeHandler.removeCallbacks(serviceDiscoveryTimeoutTask);
        }
    }

    /**
     * The result is only logged; the answer from the device arrives in onDescriptorWrite.
     */
    private void enableNotifications() {
        if (enableCharacteristicNotification(BleUuids.SERVICE_18F1, BleUuids.SERVICE_18F2, BleUuids.UUID_6666)) {

            BleLogger.log(logTag, "enableCharacteristicNotification: -----" + true);
        }

    }

    /**
     * Looks up the service, characteristic and descriptor in turn and returns false at the first
     * one missing. It then enables the notification locally, sets the descriptor value and queues
     * the remote write. True only means the write was queued.
     */
    private boolean enableCharacteristicNotification(UUID serviceId, UUID characteristicId, UUID descriptorId) {
        if (gatt != null) {
            BluetoothGattService gattService = gatt.getService(serviceId);
            if (gattService == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicId);
            if (characteristic == null) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorId);
            if (descriptor == null) {
                return false;
            }
            /* Enable notification on local interface */
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            /* Set enable notification value */
            if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return false;
            }
            /* Write descriptor to enable notification on remote device */
            return gatt.writeDescriptor(descriptor);
        } else {
            return false;
        }

    }

    /**
     * Runs on the gatt thread, from dispatchMessage.
     */
    private void notifyDataReceived(byte[] data){
        if(this.listener!=null){
            this.listener.OnDataComing(data, HyPodsConnector.this);
        }
    }

    /**
     * Runs on the gatt thread with writeLock held. It scans every service for characteristics
     * whose UUID equals WRITE_UUID and writes data to each one. The result is that of the last
     * match, or false when none is found.
     */
    private boolean writeData(byte[] data) {

        List<BluetoothGattService> bluetoothGattServices = null;
        BluetoothGattCharacteristic writeCharacteristic = null;
        boolean writeCharacterResult = false;

        if (gatt == null) {
            BleLogger.debug("mGatt == null");
            return false;
        }

        bluetoothGattServices = gatt.getServices();

        if (bluetoothGattServices == null) {
            BleLogger.debug("bluetoothGattServices == null");
            return false;
        }

        BleLogger.debug("writeCharacteristic bluetoothGattService . : " + bluetoothGattServices.size());

        for (int i = 0; i < bluetoothGattServices.size(); i++) {

            BluetoothGattService bluetoothGattService = bluetoothGattServices.get(i);

            int size = bluetoothGattService.getCharacteristics().size();

            for (int j = 0; j < size; j++) {

                if (bluetoothGattService.getCharacteristics().get(j).getUuid().toString().equals(BleUuids.WRITE_UUID.toString())) {

                    writeCharacteristic = bluetoothGattService.getCharacteristics().get(j);
                    writeCharacterResult = writeCharacteristicData(gatt, writeCharacteristic, data);
                    BleLogger.debug("writeCharacteristic result : " + writeCharacterResult + "  , content : " + ByteHexFormatter.format(data));
                }

            }

        }

        BleLogger.debug("writeCharacteristic result. : " + writeCharacterResult);

        // Reached only after the scan, so this unlock covers both "no matching characteristic" and
        // "write not accepted".
        if(!writeCharacterResult){
            synchronized (writeLock) {
                BleLogger.debug("writeCharacteristic false notifyall  , content : " + ByteHexFormatter.format(data));

                writeLock.notifyAll();
            }
        }

        return writeCharacterResult;
    }

    /**
     * Enabled writes ENABLE_NOTIFICATION_VALUE into CLIENT_CONFIG_DESCRIPTOR and disabled writes
     * two zero bytes. Returns false when the characteristic, descriptor or gatt is missing,
     * otherwise whether the write was queued.
     */
    private boolean writeCccDescriptor(BluetoothGatt mGatt, BluetoothGattCharacteristic gattCharacteristic,
                                      boolean enabled) {

        BluetoothGattDescriptor descriptor = null;

        if (gattCharacteristic != null) {

            descriptor = gattCharacteristic
                    .getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR);
        }

        boolean statusFlag = false;

        if (descriptor != null) {

            descriptor
                    .setValue(enabled? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[]{0, 0});

            if(mGatt!=null){
                statusFlag = mGatt.writeDescriptor(descriptor);
            }
        }
        return statusFlag;
    }

    private void notifyConnected(){
        if(this.listener!=null){
            this.listener.OnConnected(HyPodsConnector.this);
        }
    }

    private void notifyDisconnected(Boolean isConnected){
        if(this.listener!=null){
            this.listener.OnDisconnected(HyPodsConnector.this, isConnected);
        }
    }

    /**
     * Commands are queued only when isConnected is true. Otherwise they are dropped with a log
     * line and not kept for later.
     */
    private void sendCommand(byte[] byteArray) {
        if (isConnected()) {
            Bundle b = new Bundle();
            Message msg = Message.obtain(writeHandler, MSG_GATT_WRITE);
            b.putByteArray(EXTRA_DATA, byteArray);
            msg.setData(b);
            BleLogger.debug("sendCMD sendMessage result : " + writeHandler.sendMessage(msg) + " , data : " + ByteHexFormatter.format(byteArray));

        } else {
            BleLogger.debug("sendCMD not connect , data : " + ByteHexFormatter.format(byteArray));
        }
    }

    /**
     * Walks every service and, for each one holding 81FF or 80FF, enables the notification locally
     * and then writes the CCC descriptor; the && skips the descriptor write if the local enable
     * fails. Each match overwrites statusFlag, so the result reflects the last one found, and
     * false means none was found.
     */
    private boolean enableServiceNotifications(BluetoothGatt mGatt, boolean enable){
        List<BluetoothGattService> bluetoothGattServices = null;
        boolean statusFlag = false;

        if(mGatt==null){return false;}

        bluetoothGattServices = mGatt.getServices();

        for (BluetoothGattService gattService : bluetoothGattServices) {

            BleLogger.debug("gattService :" + gattService.getUuid().toString());

            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(BleUuids.SERVICE_81FF);
            if (characteristic != null) {
                statusFlag = (mGatt.setCharacteristicNotification(characteristic,enable) && writeCccDescriptor(mGatt, characteristic, enable));
            }

            characteristic = gattService.getCharacteristic(BleUuids.SERVICE_80FF);
            BleLogger.debug("gattService characteristicBox:"  + characteristic);
            if (characteristic != null) {
                statusFlag = (mGatt.setCharacteristicNotification(characteristic,enable) && writeCccDescriptor(mGatt, characteristic, enable));
            }
            BluetoothGattCharacteristic boxCharacteristic = gattService.getCharacteristic(BleUuids.BOX_WRITE_UUID);
            if (boxCharacteristic != null) {
                boxWriteCharacteristic = boxCharacteristic;
            }

        }
        return statusFlag;
    }

    /**
     * Sets the value on the characteristic and queues the write; true means queued, and the
     * outcome arrives in onCharacteristicWrite.
     */
    private boolean writeCharacteristicData(BluetoothGatt mGatt, BluetoothGattCharacteristic btGattChar, byte[] characteristicData){

        if (btGattChar == null) {
            return false;
        }

        boolean writeResult = false;

        btGattChar.setValue(characteristicData);

        writeResult = mGatt.writeCharacteristic(btGattChar);

        return writeResult;
    }

    /**
     * The flag selects the payload; sending goes through sendCommand, so nothing is sent unless
     * isConnected is true.
     */
    public void bindDevice(boolean flag){

        BleLogger.debug("bindDevice : "+flag);
        byte[] content = new byte[]{};

        if(flag){
            content = new byte[] {};
        }
        else{
            content = new byte[] {};
        }

        sendCommand(content);



    }

    public void requestInfo(){
        sendCommand(new byte[]{});
    }

    /**
     * 重置设备
     */
    public void requestReset(){
        sendCommand(new byte[]{});
    }

    /**
     * 继电器
     */
    public void requestRelay(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求状态
     */
    public void requestStatus(int position){
        sendCommand(new byte[]{});
    }

    /**
     * 请求版本
     */
    public void requestVersion(){
        sendCommand(new byte[]{});
    }

    /**
     * 寻找设备
     */
    public void findBox(boolean flag) {

        BleLogger.debug("findBox boxWriteCharacteristic = " + boxWriteCharacteristic + " , mGatt :" + gatt);
        byte[] content = new byte[]{};

        if (flag) {
            content = new byte[]{};
        } else {
            content = new byte[]{};
        }

        // Bypasses sendCommand: there is no isConnected check, no 120 ms gap and no wait on
        // writeLock. Nothing is written until discovery has found the box characteristic.
        if (gatt != null && boxWriteCharacteristic != null) {

            boxWriteCharacteristic.setValue(content);

            boolean result = gatt.writeCharacteristic(boxWriteCharacteristic);
            BleLogger.debug("findBox result = " + result);
        }

    }

    /**
     * 设置模式
     */
    public void setMode(boolean exception,boolean auo){

        byte[] content = new byte[]{};

        sendCommand(content);

    }

    /**
     * 请求状态更新
     */
    public void requestStatusUpdate(){

        sendCommand(new byte[]{});

    }

    /**
     * 请求连接
     */
    public boolean connect(String address) {
        BleLogger.log(LOG_TAG, "connect start :" + address);

        // A new attempt is refused while one is running or a link is up. STATE_CONNECT_FAIL and
        // DISCONNECTED both allow a retry.
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            BleLogger.log(LOG_TAG, "connecting");

            return false;
        }

        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            BleLogger.log(LOG_TAG, "connected");

            return false;
        }

        if (bluetoothAdapter == null || address == null) {
            BleLogger.log(LOG_TAG, "BluetoothAdapter not initialized or unspecified address.");

            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            BleLogger.log(LOG_TAG, "BluetoothAdapter not initialized or unspecified address..");
            return false;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            BleLogger.log(LOG_TAG, "Device not found.  Unable to connect.");

            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.


        if(context!=null) {
            // The attempt runs on the main looper. connectionState becomes CONNECTING only when
            // this runnable runs, after connect() has already returned.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionState = BluetoothProfile.STATE_CONNECTING;

                    // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
                    BleLogger.log(LOG_TAG, "" + address);

                    deviceAddress = address;
                    BleLogger.debug("mGatt connect");
                    // On API 23 and above the link is forced onto the LE transport.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);

                    } else {
                        gatt = device.connectGatt(context, false, gattCallback);

                    }

                    BleLogger.debug("开始连接超时计算 "+address);
                    // Keeps at most one connect timeout pending.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleLogger.debug("连接超时断开 "+connectionState+" , "+address);
                            // If no CONNECTED state arrives within 60000 ms, disconnect() closes
                            // the handle and clears gatt.
                            if(connectionState != BluetoothProfile.STATE_CONNECTED) {
                                disconnect();
                                // the closed link reports no state change, so the listener is told here
                                notifyDisconnected(false);
                            }
                        }
                    }, connectTimeout);
                }
            });
        }

        // True only means the checks passed; the outcome reaches the listener through OnConnected
        // or OnDisconnected.
        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {

        BleLogger.log(LOG_TAG,"disconnect mGatt : "+gatt);
        BluetoothGatt g = gatt; // the link's callback (release2) may clear the field meanwhile
        if (g != null) {
            // Disconnects and closes at once, so the handle is freed without waiting for the
            // disconnected callback.
            g.disconnect();
            g.close();
            gatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            // nor does it end a write that waits for its callback
            synchronized (writeLock) {
                writeLock.notifyAll();
            }
        }
    }

    /**
     * Only asks the link to drop. The handle stays open until onConnectionStateChange reports
     * DISCONNECTED and closes it. The state is set first, so that callback reports isConnected as
     * false.
     */
    public void disconnectGatt(BluetoothGatt g) {

        BleLogger.log(LOG_TAG,"disconnect mGatt : "+g);
        if (g != null) {
            g.disconnect();
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * 请求耳机模式，电量
     */
    public void requestBattery(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求耳机型号
     */
    public void requestModel(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求固件版本id
     */
    public void requestFirmware(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求耳机设置
     */
    public void requestSettings(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求降噪设置
     */
    public void getAncSettings(){
        sendCommand(new byte[]{});
    }

    /**
     * 耳机信息
     * 外盒连接耳机的情况下， 不调用；
     */
    public void getEarPodInfo(){
        BleLogger.debug("");
        // Nothing is sent while the box write characteristic is known.
        if(boxWriteCharacteristic!=null){
            BleLogger.debug("box connector ,  not getEarPodInfo");
            return;
        }
        sendCommand(new byte[]{});
    }

    /**
     * 请求配对
     */
    public void requestPairing(){
        sendCommand(new byte[]{});
    }

    /**
     * 请求传感器
     */
    public void requestSensor(){
        sendCommand(new byte[]{});
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Rebuilds the thread and handler, for example after release2 has cleared them. An existing
     * context is kept and c is used only when none is set.
     */
    public void init(Context c) {
        gattThread = new HandlerThread("hy_pods_gatt_thread");

        BleLogger.log(LOG_TAG, "HyPodsConnector init "+gattThread.isAlive());

        if(context!=null){
            initBluetooth(context);
        }else {
            context = c;

            initBluetooth(c);
        }

        if(!gattThread.isAlive()){
            gattThread.start();
        }

        writeHandler = new Handler(gattThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                BleLogger.debug("handleMessage");
                HyPodsConnector.this.dispatchMessage(msg);
            }

        };
        BleLogger.debug("writeValueHandler = " + writeHandler.hashCode());
        BleLogger.log(LOG_TAG, "HyPodsConnector 执行完了 线程状态" + gattThread.isAlive());
    }

    /**
     * Returns false if there is no BluetoothManager or adapter; connect() then refuses while the
     * adapter is null.
     */
    public boolean initBluetooth(Context c) {

        BluetoothManager bleManager = null;
        bleManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bleManager == null) {
            BleLogger.log(LOG_TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        bluetoothAdapter = bleManager.getAdapter();
        if (bluetoothAdapter == null) {
            BleLogger.log(LOG_TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        BleLogger.debug("isConnect : " + deviceAddress+",isServiceDiscover : " + servicesDiscovered + "  ,  mConnectionState " + connectionState );


        // Both conditions are needed. During discovery the state is already CONNECTED but this
        // returns false, so sendCommand drops commands until notification setup completes.
        if(connectionState == BluetoothGatt.STATE_CONNECTED && servicesDiscovered){
            return true;
        }

        return false;

    }

    /**
     * Closes the handle without a disconnect callback, lets the thread finish messages already due
     * (quitSafely) and then stop, and clears the fields. connectionState is left as it is;
     * setDisconnectState resets it.
     */
    public void release2() {
        BleLogger.log(LOG_TAG, "release() this = " + HyPodsConnector.this.toString());
        if(gatt !=null) {
            gatt.close();
        }
        if(gattThread.isAlive()){
            gattThread.quitSafely();
        }
        bluetoothAdapter = null;
        context = null;
        gattThread = null;

        gatt = null;
        BleLogger.debug("mGatt release");
    }


    /**
     * Writes directly, outside the queue; does nothing while the gatt or customCharacteristic is
     * null.
     */
    public void writeCustomData(byte[] bytes) {
        if (gatt != null && customCharacteristic != null) {

            customCharacteristic.setValue(bytes);

            gatt.writeCharacteristic(customCharacteristic);
        }
    }

    /**
     * 开启/关闭功能
     */
    public void setFeatures(boolean anc, boolean tap,boolean eq,boolean wearing,boolean autoplay,boolean latency){

        sendCommand(new byte[]{});
    }

    /**
     * 写响应结果监听
     */
    public void setWriteCallback(BleWriteListener writecallback) {
        writeCallback = writecallback;
    }

    /**
     * 请求重启
     */
    public void requestReboot() {
        sendCommand(new byte[]{});
    }

    /**
     * Changes only the field. The link is untouched and the listener is not told.
     */
    public void setDisconnectState() {

        BleLogger.log(LOG_TAG, "setDisconnectState : " + gatt);
        connectionState = BluetoothProfile.STATE_DISCONNECTED;

    }

    /**
     * Builds a 16-byte frame: bytes 0–4 and 15 are fixed, and bytes 5–14 hold the ten arguments in
     * order, each passed through toUnsignedByte. For example, defaultMode -2 becomes 254 (0xFE) at
     * index 9, while 12 becomes 0.
     */
    public void sendSettings(int touchcontolSwitch, int gastureSwitchType, int touchTypeLanguageA, int spatialAudioMode, int defaultMode, int defaultModeArgs, int noiseType, int noiseArgs, int eqMode, int autoplay) {

        byte[] content = new byte[16];
        content[0] = (byte)255;
        content[1] = (byte)13;
        content[2] = (byte)129;
        content[3] = (byte)2;
        content[4] = (byte)129;
        content[5] = (byte)toUnsignedByte(touchcontolSwitch);
        content[6] = (byte)toUnsignedByte(gastureSwitchType);
        content[7] = (byte)toUnsignedByte(touchTypeLanguageA);
        content[8] = (byte)toUnsignedByte(spatialAudioMode);
        content[9] = (byte)toUnsignedByte(defaultMode);
        content[10] = (byte)toUnsignedByte(defaultModeArgs);
        content[11] = (byte)toUnsignedByte(noiseType);
        content[12] = (byte)toUnsignedByte(noiseArgs);
        content[13] = (byte)toUnsignedByte(eqMode);
        content[14] = (byte)toUnsignedByte(autoplay);
        content[15] = (byte)170;

        sendCommand(content);

    }

    public void setEqualizer(int model, int value, int scene){
        // A negative argument returns without sending. Model 1 picks the first table and any other
        // model the second; a value outside 1–5 keeps the initial array.
        if(model<0|| value < 0|| scene < 0){return;}
        byte[] cmd = new byte[] {};
        if(model == 1){
            switch (value){
                case 1:
                    cmd = new byte[] { };
                    break;
                case 2:
                    cmd = new byte[] { };
                    break;
                case 3:
                    cmd = new byte[] {  };
                    break;
                case 4:
                    cmd = new byte[] { };
                    break;
                case 5:
                    cmd = new byte[] {  };
                    break;
            }
        }
        else{
            switch (value){
                case 1:
                    cmd = new byte[] { };
                    break;
                case 2:
                    cmd = new byte[] { };
                    break;
                case 3:
                    cmd = new byte[] {  };
                    break;
                case 4:
                    cmd = new byte[] { };
                    break;
                case 5:
                    cmd = new byte[] {  };
                    break;
            }
        }

        sendCommand(cmd);

    }

    public void setAncEnabled(boolean isEnab) {
        byte[] cmd = new byte[] { };
        if(isEnab){
            cmd = new byte[] {};
        }else{

            cmd = new byte[] { };
        }
        sendCommand(cmd);
    }

    public void setTouchEnabled(boolean isEnab) {
        byte[] cmd = new byte[] { };
        if(isEnab){
            cmd = new byte[] {};
        }else{

            cmd = new byte[] {};
        }
        sendCommand(cmd);
    }

    public void setNoiseMode(int left, int right) {
        // Byte 4 comes from left: 2 gives 0x02, 3 gives 0x03 and anything else gives 0x01, so left
        // 0 sends 0x01.
        byte[] cmd = new byte[] { -1,3,-127,9,(byte)((left==2)?0x02:((left == 3)?0x03:0x01 )),-86};

        sendCommand(cmd);
    }

    public void setAutoPlay(boolean isEnab) {
        byte[] cmd = new byte[] { };
        if(isEnab){
            cmd = new byte[] {  };
        }else{

            cmd = new byte[] { };
        }
        sendCommand(cmd);
    }

    public void setVolumeLevel(int channel, int volume) {
        // A negative channel or volume sends nothing. Channel 1–4 picks a payload, and any other
        // channel keeps the initial array.
        if(channel<0 || volume < 0){
            return;
        }
        byte[] cmd = new byte[] { };
        switch (channel){
            case 1:
                cmd =new byte[] {  };
                break;
            case 2:
                cmd =new byte[] {  };
                break;
            case 3:
                cmd =new byte[] { };
                break;
            case 4:
                cmd =new byte[] {  };
                break;
        }
        sendCommand(cmd);
    }

    public void setDeviceAddress(String address) {
        // The next state callback overwrites this with the device's own address.
        deviceAddress = address;
    }

    /**
     * -1 to -8 map to 256 plus the value (-3 gives 253), 1 to 8 map to themselves, and every other
     * input, including 0 and 9, gives 0. Cast back to byte, 253 is again the bit pattern 0xFD.
     */
    public static int toUnsignedByte(int bytes) {
        switch (bytes) {
            case -1:
                return 255;
            case -2:
                return 254;
            case -3:
                return 253;
            case -4:
                return 252;
            case -5:
                return 251;
            case -6:
                return 250;
            case -7:
                return 249;
            case -8:
                return 248;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            default:
                return 0;
        }
    }
}
