/*
 * Starts system bonding or unbonding of a Bluetooth device by reflective calls on BluetoothDevice,
 * and learns the outcome from bond-state broadcasts. The constructor registers a receiver for
 * bond-state changes and pairing requests and starts one worker thread. pair and unPair return 0
 * once the system accepts the request and post a 30-second timeout on the main handler. A
 * BOND_NONE or BOND_BONDED broadcast for the same device cancels that timeout and wakes the
 * worker; if the timeout fires first, it wakes the worker and dispatches an event. The worker runs
 * queued PairTask items one at a time under the taskQueue monitor, waiting up to 30 s for each
 * result before dropping the task.
 */
package com.jieli.jl_bt_ota.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.jl_bt_ota.model.event.OtaEvent;
import com.jieli.jl_bt_ota.util.AppContextHolder;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.jl_bt_ota.util.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 系统蓝牙设备绑定
 */
public abstract class BluetoothPair extends BluetoothDiscovery {
    /**
     * Null means no receiver is registered; registerBondReceiver and unregisterBondReceiver both
     * check it, so registration happens at most once per instance.
     */
    private BluetoothPairReceiver pairReceiver;
    /**
     * At most one timeout is pending at a time; scheduling a new one replaces the old one, even
     * when it is for a different device.
     */
    private BondTimeoutTask bondTimeoutTask;
    private PairThread pairThread;
    public BluetoothPair(Context context) {
        super(context);
        registerBondReceiver();
        startPairThread();
    }

    /**
     * 启动配对线程
     */
    private void startPairThread() {
        // The null check keeps to one worker thread; run() also resets the field to null when the
        // thread exits.
        if (null == pairThread) {
            pairThread = new PairThread();
            pairThread.start();
        }
    }

    /**
     * 停止配对线程
     */
    private void stopPairThread() {
        if (null != pairThread) {
            pairThread.stopThread();
            // Clearing the reference lets a later startPairThread create a fresh thread.
            pairThread = null;
        }
    }

    /**
     * 绑定设备
     *
     * @param device {@link BluetoothDevice}
     * @return 配对结果
     */
    @SuppressLint("MissingPermission")
    private boolean createBond(BluetoothDevice device) {
        boolean result = false;
        // The public method is looked up on the runtime class and invoked reflectively; any
        // failure, including a null result that fails to unbox, is caught and leaves result false.
        Class<?> btDeviceInstance = device.getClass();
        try {
            Method remoteDevice = btDeviceInstance.getMethod("createBond");
            result = (Boolean) remoteDevice.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "Invoke createBond : " + e.getMessage());
        }
        return result;
    }

    /**
     * 删除设备
     *
     * @param device {@link BluetoothDevice}
     * @return 是否成功
     */
    @SuppressLint("MissingPermission")
    private boolean removeBond(BluetoothDevice device) {
        boolean result = false;
        // Same reflective pattern as createBond; true only means the system accepted the request,
        // and the final state arrives later as a broadcast.
        Class<?> btDeviceInstance = device.getClass();
        try {
            Method remoteDevice = btDeviceInstance.getMethod("removeBond");
            result = (Boolean) remoteDevice.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, "Invoke removeBond : " + e.getMessage());
        }
        return result;
    }

    /**
     * 开启绑定超时任务
     *
     * @param device {@link BluetoothDevice}
     */
    private void scheduleBondTimeout(BluetoothDevice device) {
        if (null == device) return;
        // Removing the earlier callback before posting keeps only one timeout alive on the main
        // handler.
        if (null != bondTimeoutTask) {
            AppContextHolder.getMainHandler().removeCallbacks(bondTimeoutTask);
            bondTimeoutTask = null;
        }
        bondTimeoutTask = new BondTimeoutTask(device);
        AppContextHolder.getMainHandler().postDelayed(bondTimeoutTask, 30 * 1000);
    }

    /**
     * 取消绑定超时任务
     *
     * @param device {@link BluetoothDevice}
     */
    private void cancelBondTimeout(BluetoothDevice device) {
        if (null == device) return;
        // The timeout is cancelled only when it belongs to the reported device; a broadcast for
        // any other device leaves it in place.
        if (null != bondTimeoutTask && BluetoothUtil.deviceEquals(device, bondTimeoutTask.device)) {
            AppContextHolder.getMainHandler().removeCallbacks(bondTimeoutTask);
            bondTimeoutTask = null;
        }
    }

    //==================== register ===========================
    private void registerBondReceiver() {
        if (null == pairReceiver) {
            pairReceiver = new BluetoothPairReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The pairing-request action is only added to the filter on KITKAT or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            }
            AppContextHolder.getContext().registerReceiver(pairReceiver, filter);
        }
    }

    private void unregisterBondReceiver() {
        if (null != pairReceiver) {
            AppContextHolder.getContext().unregisterReceiver(pairReceiver);
            pairReceiver = null;
        }
    }

    //============================= api ===================================
    public int pair(BluetoothDevice device) {
        // Returns 2 for a null device or a rejected createBond, and 0 when bonding has started;
        // the outcome itself comes through the receiver.
        if (null == device) {
            LogUtil.warn(TAG, "-pair- device is null");
            return 2;
        }

        // Scanning is stopped and any connection is dropped before createBond is called.
        if (isScanning()) { //当前如果处于扫描状态，需要停止扫描
            stopScan();
        }

        if (isConnected()) { //当前如果处于连接状态，需要断开连接
            disconnect();
        }

        boolean isCreate = createBond(device);
        LogUtil.warn(TAG, "-pair- createBond ret = " + isCreate);
        if (!isCreate) {
            return 2;
        }
        // From here the request ends either with a BOND_NONE or BOND_BONDED broadcast, or with
        // BondTimeoutTask after 30 s.
        scheduleBondTimeout(device);
        return 0;
    }

    /**
     * Returns 4097 for a null device, 4102 when removeBond is rejected, and otherwise 0; it reuses
     * the same 30 s bond timeout as pair.
     */
    public int unPair(BluetoothDevice device) {
        if (null == device) {
            LogUtil.error(TAG, "-unPair- error : 4097");
            return 4097;
        }
        boolean isSuccess = removeBond(device);
        LogUtil.warn(TAG, "-unPair- result : " + isSuccess);
        if (!isSuccess) {
            return 4102;
        }
        scheduleBondTimeout(device);
        return 0;
    }

    //=====================================================================
    private class BluetoothPairReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) return;
                // The state is read from the device object itself, not from a bond-state extra in
                // the intent.
                int bondState = btDevice.getBondState();
                LogUtil.info(TAG, "recv action :ACTION_BOND_STATE_CHANGED ... device : " + BluetoothUtil.printBtDeviceInfo(btDevice) + " ,bound : " + bondState);
                // Only the two final states end a wait; BOND_BONDING is just passed on through
                // notifyBondStatus below.
                if(bondState == BluetoothDevice.BOND_NONE || bondState ==  BluetoothDevice.BOND_BONDED){ //取消或绑定
                    cancelBondTimeout(btDevice);
                    if (null != pairThread)pairThread.notifyIfMatch(btDevice);
                }
                // Every bond-state change is reported, including the intermediate ones.
                notifyBondStatus(btDevice, bondState);
            } else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
                //配对请求不做处理
            }
        }
    }

    /**
     * In PairThread, op 0 runs pair and any other value runs unPair.
     */
    public class PairTask {
        private int op;
        private BluetoothDevice device;

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getOp() {
            return op;
        }

        @Override
        public String toString() {
            return "PairTask{" +
                    "mOp=" + op +
                    ", mDevice=" + device +
                    '}';
        }
    }

    public class BondTimeoutTask implements Runnable {
        private BluetoothDevice device;

        BondTimeoutTask(BluetoothDevice btDevice) {
            this.device = btDevice;
        }

        @Override
        public void run() {
            if (null == device) return;
            if (null != pairThread) pairThread.notifyIfMatch(device);
            dispatchEvent(new OtaEvent(3, 12291, device.getAddress()));
        }
    }

    /**
     * Its running, waiting, waitingCallback and currentDevice flags are read and changed under the
     * taskQueue monitor, except in stopThread.
     */
    private class PairThread extends Thread {
        private boolean running;
        private boolean waiting;
        private boolean waitingCallback;
        private BluetoothDevice currentDevice;
        private LinkedBlockingQueue<PairTask> taskQueue = new LinkedBlockingQueue<>();
        private PairThread() {
            super("PairBtDeviceThread");
        }

        // 唤醒等待中的配对线程
        private void notifyIfMatch(BluetoothDevice btDevice) {
            // A null argument wakes the thread whatever device is current; stopThread relies on
            // this.
            if (null == btDevice || BluetoothUtil.deviceEquals(currentDevice, btDevice)) {
                synchronized (taskQueue){
                    // waiting is true when the queue was empty; waitingCallback is true during the
                    // timed wait for a bond result. Example: pair succeeded, so waitingCallback is
                    // true and waiting is false, and notify() ends the 30 s wait early.
                    if (waitingCallback) { //正在等待回调
                        if (waiting) { //队列已经空了
                            taskQueue.notifyAll();
                        } else {
                            taskQueue.notify(); // 唤醒当前等待中的任务
                        }
                    } else if (waiting) { // 队列已经空了
                        taskQueue.notify();
                    }
                }
            }
        }

        public synchronized void stopThread() {
            LogUtil.info(TAG, "---stopThread---");
            // running is cleared before the wake-up so the loop sees false and exits instead of
            // waiting again.
            running = false;
            currentDevice = null;
            notifyIfMatch(null); //唤醒线程以便退出
        }

        public void run() {
            Log.i(TAG, "PairBtDeviceThread start..");
            running = true;
            // The whole loop holds the taskQueue monitor; wait() releases it, which is the only
            // time notifyIfMatch can get in.
            synchronized (taskQueue){
                while(running){
                    // Both are reset each pass so a stale device or flag cannot match a later
                    // broadcast.
                    waitingCallback = false;
                    currentDevice = null;
                    if (taskQueue.isEmpty()) {
                        waiting = true;
                        LogUtil.info(TAG, "-PairBtDeviceThread- mPairTaskQueue is empty, wait ...");
                        try {
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LogUtil.info(TAG, "-PairBtDeviceThread- mPairTaskQueue is not empty, notify ...");
                    } else {
                        waiting = false;
                        // peek keeps the task at the head while it runs; it is only removed by
                        // poll once it has failed or its wait has ended.
                        PairTask task = taskQueue.peek();
                        if (task != null) {
                            boolean ret = false;
                            currentDevice = task.getDevice();
                            if (task.getOp() == 0) { //配对
                                ret = (pair(currentDevice) == 0); //绑定设备
                            } else { // 解除配对
                                ret = (unPair(currentDevice) == 0);
                            }
                            LogUtil.info(TAG, "-PairBtDeviceThread- do task ret : " + ret);
                            if (!ret) {
                                // A task that could not start is dropped at once, and the failure
                                // event carries the address, or "" if the device is null.
                                taskQueue.poll();
                                dispatchEvent(new OtaEvent(1, 4102, null == currentDevice ? "" : currentDevice.getAddress()));
                            } else { // 等待系统回调，30s超时
                                waitingCallback = true;
                                LogUtil.info(TAG, "-PairBtDeviceThread- wait for system callback");
                                try {
                                    // The 30 s limit matches BondTimeoutTask; poll runs whether
                                    // the thread was woken by a broadcast, by the timeout task, or
                                    // by the wait running out.
                                    taskQueue.wait(30 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.info(TAG, "-PairBtDeviceThread- system callback, notify and poll ...");
                                taskQueue.poll();
                            }
                        } else {
                            LogUtil.info(TAG, "-PairBtDeviceThread- mPairTask is null,  poll...");
                            taskQueue.poll();
                        }
                    }
                }
            }
            // Tasks left in the queue are discarded once the loop ends.
            if (null != taskQueue) taskQueue.clear();
            pairThread = null;
            Log.i(TAG, "PairBtDeviceThread exit..");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The receiver is unregistered and the worker stopped when the object is finalized.
        unregisterBondReceiver();
        stopPairThread();
        super.finalize();
    }
}
