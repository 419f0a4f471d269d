/*
 * Manages BLE connections to a set of devices, each wrapped in a HyPodsConnector held in the
 * shared static podsConnectors list. Callers set it up with init, then start the background
 * HandlerThread, then queue devices through addPods. Each queue request posts a message whose
 * handler walks the whole list and calls init and connect on every connector. Connector events
 * arrive on one BleDeviceCallback, which updates the podsAddress list, forwards data and connect
 * or disconnect changes to every registered PodsManagerListener, and wakes threads waiting on
 * mConnectLock. Most other public methods look up a connector by address and forward one command
 * to it.
 */
package com.oblator.smartTws.ble.hyprotocol;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.util.BluetoothUtil;

import com.oblator.hypods.blecenter.BleDeviceCallback;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PodsManager {
    /**
     * The only message code connectHandle acts on; any other what value is logged and ignored.
     */
    private static final int HANDLE_CONNECT_START = 101;
    private static PodsManager instance;
    /**
     * Created by whichever of init or getInstance first builds the singleton; null before that.
     */
    private static List<PodsManagerListener> mPodsManagerListeners;
    /**
     * init and getInstance replace this with a fresh list when they create the singleton, so a
     * reference taken before that keeps pointing at the old list.
     */
    public static List<HyPodsConnector> podsConnectors = new ArrayList<>();
    /**
     * Filled by addPods(List) without duplicates. Entries are dropped on connect, on disconnect
     * while autoConnect is false, or by removePodsAddress.
     */
    private static List<String> podsAddress;
    private static Context mContext;
    private final String TAG = "hy_factory_test";
    private final String connectThreadName = "hy_pods_gatt_thread";
    /**
     * When true, OnDisconnected re-queues the device through addPods instead of dropping its
     * address; disconnectAll resets it to false.
     */
    private boolean autoConnect = false;
    /**
     * Created only in start(), and connectThreadRun dereferences it, so start must run before any
     * connect pass is queued.
     */
    private Handler connectHandler;
    /**
     * Notified on every connect, every disconnect and every removePodsAddress call, so a thread
     * waiting on it resumes after any of these.
     */
    private final Object mConnectLock = new Object();
    /**
     * Built together with the instance but started only by start().
     */
    private HandlerThread connectThread = new HandlerThread(connectThreadName);

    /**
     * Single callback shared by every connector that addPods creates; it routes each event to the
     * listener fan-out methods below.
     */
    BleDeviceCallback mOnPodsCallBackListener = new BleDeviceCallback() {

        @Override
        public void OnBesDataComing(byte[] datas, HyPodsConnector HyPodsConnector) {
            onBesDataComing(datas, HyPodsConnector);
        }

        @Override
        public void OnConnected(final HyPodsConnector HyPodsConnector) {
            // Removes the connected address from podsAddress; a connector with a null address
            // skips this step.
            if (HyPodsConnector.getDeviceAddress() != null) {
                podsAddress.remove(HyPodsConnector.getDeviceAddress());
            }
            HyLog.e("OnConnected : " + podsConnectors.size() + " , contain : " + podsConnectors.contains(HyPodsConnector));
            Iterator<HyPodsConnector> iterator1 = podsConnectors.iterator();
            while (iterator1.hasNext()) {
                HyLog.e("OnConnected : " + iterator1.next().getDeviceAddress());
            }
            HyLog.e(TAG, "OnConnected podsConnectors.size = " + podsConnectors.size() + ",podsAddress.zise = " + podsAddress.size());
            // Type 2 tells listeners the connector is now connected, and needReconnect is passed
            // as true.
            onPodsNumberChange(2, HyPodsConnector, true);
            synchronized (mConnectLock) {
                HyLog.e(TAG, "OnConnected unlock");
                mConnectLock.notifyAll();
            }
        }

        @Override
        public void OnDataComing(byte[] datas, HyPodsConnector HyPodsConnector) {
            onDataComing(datas, HyPodsConnector);
        }

        // With autoConnect on, the device is queued again through addPods, using the last classic
        // MAC stored in MainActivity; otherwise it leaves the pending list. Listeners get type
        // 0 before release2 runs.
        @Override
        public void OnDisconnected(HyPodsConnector HyPodsConnector, boolean needReconnect) {
            if (autoConnect) {
                if (HyPodsConnector.getDeviceAddress() != null) {
                    addPods(HyPodsConnector.getDeviceAddress(), MainActivity.currentPairClassMac);
                }
            } else {
                if (HyPodsConnector.getDeviceAddress() != null) {
                    podsAddress.remove(HyPodsConnector.getDeviceAddress());
                }
            }
            onPodsNumberChange(0, HyPodsConnector, needReconnect);
            HyPodsConnector.release2();
            synchronized (mConnectLock) {
                HyLog.e(TAG, "OnDisconnected unlock");
                mConnectLock.notifyAll();
            }
        }

    };

    /**
     * Private, so the instance comes only from init or getInstance; it stores the context in the
     * static field that connectHandle later hands to each connector.
     */
    private PodsManager(Context context) {
        mContext = context;
    }

    /**
     * Runs on connectThread. For HANDLE_CONNECT_START it walks every connector, sleeping 200 ms
     * before each and then calling init and connect with the connector's stored address, so three
     * connectors take at least 600 ms. An exception for one connector is logged, and the loop
     * moves on to the next.
     */
    private void connectHandle(Message msg) {
        HyLog.e(TAG, "connectHandle msg : " + msg.what);
        if (msg.what == HANDLE_CONNECT_START) {
            HyLog.e(TAG, "HANDLE_CONNECT_START connectThread run now");
            HyLog.e(TAG, "podsConnectors.size() = " + podsConnectors.size());
            for (int i = 0; i < podsConnectors.size(); i++) {
                try {
                    HandlerThread.sleep(200);
                    // Rechecks the bound after the sleep because the shared list can shrink while
                    // this thread waits; without the check, get(i) could throw
                    // IndexOutOfBoundsException.
                    if (i < podsConnectors.size()) {
                        HyPodsConnector connector = podsConnectors.get(i);
                        connector.init(mContext);
                        connector.connect(connector.getDeviceAddress());
                    }
                } catch (Exception e) {
                    HyLog.e("connectHandle e :" + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On first use this builds the singleton with whatever mContext holds, which stays null unless
     * init has run, and gives it fresh lists. Later calls return the same object unchanged.
     */
    public static PodsManager getInstance() {
        if (instance == null) {
            instance = new PodsManager(mContext);
            podsConnectors = new ArrayList<>();
            podsAddress = new ArrayList<>();
            mPodsManagerListeners = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Returns the index of the first connector whose non-null address equals bleMac exactly,
     * case-sensitively unlike getConnector. When nothing matches, the result is 0, the same as a
     * match in the first slot.
     */
    private int getPodsPosition(String bleMac) {
        int position = 0;
        for (int i = 0; i < podsConnectors.size(); i++) {
            if (podsConnectors.get(i).getDeviceAddress() != null) {
                if (bleMac.equals(podsConnectors.get(i).getDeviceAddress())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Creates the singleton and its lists only on the first call, but always overwrites the static
     * context. A later init therefore changes the Context that the next connect pass passes to
     * every connector's init.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PodsManager(context);
            podsConnectors = new ArrayList<>();
            podsAddress = new ArrayList<>();
            mPodsManagerListeners = new ArrayList<>();
        }
        mContext = context;
    }

    /**
     * Each fan-out method calls every non-null listener in registration order. A listener must not
     * add or remove listeners from inside a callback, because the for-each over the ArrayList
     * would then throw ConcurrentModificationException.
     */
    private void onBesDataComing(byte[] datas, HyPodsConnector HyPodsConnector) {
        for (PodsManagerListener podsManagerListener : mPodsManagerListeners) {
            if (podsManagerListener != null) {
                podsManagerListener.OnBesDataComing(datas, HyPodsConnector);
            }
        }
    }

    private void onDataComing(byte[] datas, HyPodsConnector HyPodsConnector) {
        for (PodsManagerListener podsManagerListener : mPodsManagerListeners) {
            if (podsManagerListener != null) {
                podsManagerListener.OnDataComing(datas, HyPodsConnector);
            }
        }
    }

    /**
     * type is 2 from OnConnected and 0 from OnDisconnected; needRecnnect is passed through
     * unchanged.
     */
    private void onPodsNumberChange(int type, HyPodsConnector connector, boolean needRecnnect) {
        for (PodsManagerListener podsManagerListener : mPodsManagerListeners) {
            if (podsManagerListener != null) {
                podsManagerListener.OnPodsNumberChange(type, connector, needRecnnect);
            }
        }
    }

    /**
     * Does nothing when Bluetooth is off. Otherwise it records both MACs in MainActivity's static
     * fields, which OnDisconnected later reads for reconnection. It adds a connector only when
     * none matches bleMac case-insensitively, then queues a connect pass that re-runs init and
     * connect on every connector, not only the new one. Exceptions, including the
     * NullPointerException from connectThreadRun before start, are logged and swallowed.
     */
    public void addPods(String bleMac, String classMac) {
        try {
            if (!SystemUtils.isBleEnable()) {
                HyLog.e("蓝牙未打开 不连接");
                return;
            }
            MainActivity.currentPairBleMac = bleMac;
            MainActivity.currentPairClassMac = classMac;
            if (!isContainConector(podsConnectors, bleMac)) {
                HyPodsConnector connector = new HyPodsConnector(mContext, mOnPodsCallBackListener);
                connector.setDeviceAddress(bleMac);
                HyLog.e("addPods add. " + connector.getDeviceAddress());
                podsConnectors.add(connector);
            }
            HyLog.e(TAG, "addPods podsAddress.size = " + podsConnectors.size());
            connectThreadRun();
        } catch (Exception e) {
            e.printStackTrace();
            HyLog.e("addPods error : " + e);
        }
    }

    /**
     * With CONNECT_BLE_BEFORE_BT on, the BLE device is queued only when classMac is already
     * connected on the default adapter. Otherwise pairing with classMac starts and nothing is
     * queued for bleMac. With the flag off, it goes straight to addPods.
     */
    public void addPodsByCheckBt(String bleMac, String classMac) {
        if (MyApplication.CONNECT_BLE_BEFORE_BT) {
            boolean state = BluetoothUtil.isConnected(classMac, BluetoothAdapter.getDefaultAdapter());
            HyLog.e("addPodsByCheckBt 设备是否已连接BT  " + state);
            if (state) {
                addPods(bleMac, classMac);
            } else {
                BtUtils.getInstance().pairDevice(classMac);
            }
        } else {
            addPods(bleMac, classMac);
        }
    }

    /**
     * A listener already present is not added again, so registering twice still gives one callback
     * per event.
     */
    public void addPodsManagerListener(PodsManagerListener podsManagerListener) {
        if (!mPodsManagerListeners.contains(podsManagerListener)) {
            mPodsManagerListeners.add(podsManagerListener);
        }
        HyLog.e(TAG, "mPodsManagerListeners.size = " + mPodsManagerListeners.size());
    }

    public void bindDevice(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.bindDevice(true);
        }
    }

    /**
     * Posts HANDLE_CONNECT_START to connectThread. Several quick calls queue several passes, and
     * each pass runs over the whole list.
     */
    public void connectThreadRun() {
        connectHandler.sendEmptyMessage(HANDLE_CONNECT_START);
    }

    /**
     * Clears autoConnect first, so the OnDisconnected callbacks these disconnects produce drop
     * addresses instead of re-queuing the devices. The connectors stay in podsConnectors.
     */
    public void disconnectAll() {
        autoConnect = false;
        if (podsConnectors != null && podsConnectors.size() > 0) {
            for (int i = 0; i < podsConnectors.size(); i++) {
                HyPodsConnector connector = podsConnectors.get(i);
                connector.disconnect();
            }
        }
    }

    /**
     * Sends eqMode through requestStatus on the matching connector. Like the other per-device
     * commands below, an address with no connector does nothing.
     */
    public void eqSet(String bleMac, int eqMode) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestStatus(eqMode);
        }
    }

    /**
     * Calls requestVersion on the connector that getConnector finds for bleMac.
     */
    public void factorReset(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestVersion();
        }
    }

    public void findEarPod(String bleMac, boolean isLeftChannel, boolean checked) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setMode(isLeftChannel, checked);
        }
    }

    /**
     * Only connected connectors are asked for ear pod info; the rest are logged and skipped.
     */
    public void getAllBattery() {
        for (int i = 0; i < podsConnectors.size(); i++) {
            HyPodsConnector hyPodsConnector = podsConnectors.get(i);
            HyLog.e(i + " , hyPodsConnector : " + hyPodsConnector.getDeviceAddress() + "  , isConnect: " + hyPodsConnector.isConnected());
            if (hyPodsConnector.isConnected()) {
                hyPodsConnector.getEarPodInfo();
            }
        }
    }

    /**
     * Matches addresses case-insensitively and keeps scanning, so among duplicate addresses the
     * last one wins; returns null when nothing matches. Every connector in the list must have a
     * non-null address, since equalsIgnoreCase is called on it.
     */
    public HyPodsConnector getConnector(String bleMac) {
        HyPodsConnector connector = null;
        for (int i = 0; i < podsConnectors.size(); i++) {
            HyPodsConnector hyPodsConnector = podsConnectors.get(i);
            if (hyPodsConnector.getDeviceAddress().equalsIgnoreCase(bleMac)) {
                connector = hyPodsConnector;
            }
        }
        return connector;
    }

    public void getEarPodAncSettings(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.getAncSettings();
        }
    }

    public void getEarPodHeadSettings(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestSettings();
        }
    }

    /**
     * Sends three requests in a fixed order: ear pod info, then status update, then model.
     */
    public void getEarPodInfo(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.getEarPodInfo();
            connector.requestStatusUpdate();
            connector.requestModel();
        }
    }

    public void getEarPodMAC(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestPairing();
        }
    }

    public void getEarPodSN(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestSensor();
        }
    }

    public void getEarPodSettings(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.requestReset();
        }
    }

    public List<HyPodsConnector> getPodsConnectors() {
        return podsConnectors;
    }

    public int getPodsSize() {
        int size = 0;
        if (podsConnectors != null) {
            size = podsConnectors.size();
        }
        return size;
    }

    /**
     * Unlike getConnector, this stops at the first case-insensitive match; it returns false when
     * no connector matches.
     */
    public boolean isConnected(String bleMac) {
        boolean isConnected = false;
        for (int i = 0; i < podsConnectors.size(); i++) {
            HyPodsConnector connector = podsConnectors.get(i);
            if (connector.getDeviceAddress().equalsIgnoreCase(bleMac)) {
                isConnected = connector.isConnected();
                break;
            }
        }
        return isConnected;
    }

    /**
     * Scans the static PodsManager.podsConnectors, not the parameter of the same name. It returns
     * the index of the last case-insensitive address match, or -1 if none; the boolean result
     * feeds only the log line.
     */
    public int isContainConector(List<HyPodsConnector> podsConnectors, HyPodsConnector HyPodsConnector) {
        int index = -1;
        boolean result = false;
        for (int i = 0; i < PodsManager.podsConnectors.size(); i++) {
            HyPodsConnector connector = PodsManager.podsConnectors.get(i);
            if (connector.getDeviceAddress().equalsIgnoreCase(HyPodsConnector.getDeviceAddress())) {
                result = true;
                index = i;
            }
        }
        HyLog.e("podsConnectors size : " + PodsManager.podsConnectors.size() + "isContainConector : " + HyPodsConnector.getDeviceAddress() + " , result : " + result);
        return index;
    }

    /**
     * Finds the last case-insensitive match and removes it by index; the connector is not
     * disconnected or released here. An unknown address changes nothing.
     */
    public void removeConnector(String address) {
        int index = -1;
        for (int i = 0; i < podsConnectors.size(); i++) {
            HyPodsConnector connector = podsConnectors.get(i);
            if (connector.getDeviceAddress().equalsIgnoreCase(address)) {
                index = i;
            }
        }
        if (index != -1) {
            HyLog.e("removeConnector : " + index + " , " + address);
            podsConnectors.remove(index);

        }

    }

    /**
     * mConnectLock is notified even when the address was absent, so any waiting thread wakes
     * either way.
     */
    public void removePodsAddress(String address) {
        HyLog.e("getConnectingConnector removePodsAddress : " + podsAddress.size());
        if (podsAddress.contains(address)) {
            HyLog.e("getConnectingConnector removePodsAddress : " + address);
            podsAddress.remove(address);
        }
        synchronized (mConnectLock) {
            HyLog.e(TAG, "OnDisconnected unlock");
            mConnectLock.notifyAll();
        }

    }

    public void removePodsManagerListener(PodsManagerListener podsManagerListener) {
        if (mPodsManagerListeners.contains(podsManagerListener)) {
            mPodsManagerListeners.remove(podsManagerListener);
        }
    }

    /**
     * Forwards the six flags, in the same order, to setFeatures on the matching connector.
     */
    public void setAIFuncList(String bleMac, boolean anc, boolean eq, boolean gameMode, boolean virusProtection, boolean h_live, boolean testMode) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setFeatures(anc, eq, gameMode, virusProtection, h_live, testMode);
        }
    }

    /**
     * Unlike disconnectAll, this leaves autoConnect unchanged, so when it is true the resulting
     * OnDisconnected callbacks re-queue devices. Each connector is also marked disconnected at
     * once through setDisconnectState.
     */
    public void setAllDisconnectState() {
        HyLog.e("setAllDisconnectState size : " + podsConnectors.size());
        for (int i = 0; i < podsConnectors.size(); i++) {
            HyPodsConnector connector = podsConnectors.get(i);
            connector.disconnect();
            connector.setDisconnectState();
        }
    }

    public void setEQCustomer(String bleMac, int eq0, int eq1, int eq2, int eq3, int eq4, int eq5, int eq6, int eq7, int eq8, int eq9) {
        getConnector(bleMac);
    }

    /**
     * Passes pos and both channel values to setEqualizer on the matching connector.
     */
    public void setEarFunc(String bleMac, int pos, int leftFunc, int rightFunc) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setEqualizer(pos, leftFunc, rightFunc);
        }
    }

    public void setEarPodAntLost(String bleMac, boolean isSelect) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setAncEnabled(isSelect);
        }
    }

    public void setEarPodFitTest(String bleMac, boolean isSelect) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setTouchEnabled(isSelect);
        }
    }

    public void setEarPodVoiceMode(String bleMac, int pos, int isCustom) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setNoiseMode(pos, isCustom);
        }
    }

    public void setHeadPosFunc(String bleMac, int localvolume, int remotevolume) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.setVolumeLevel(localvolume, remotevolume);
        }
    }

    /**
     * Starts connectThread and builds connectHandler on its Looper only when the thread is not
     * alive, so repeated calls while it runs do nothing. getLooper blocks until the thread's
     * Looper is ready.
     */
    public void start() {
        if (!connectThread.isAlive()) {
            connectThread.start();
            connectHandler = new Handler(connectThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    connectHandle(msg);
                }
            };
        }
    }

    public void unbindDevice(String bleMac) {
        HyPodsConnector connector = getConnector(bleMac);
        if (connector != null) {
            connector.bindDevice(false);
        }
    }

    /**
     * Case-insensitive presence test over the static list; addPods uses it so that no second
     * connector is created for the same address.
     */
    public boolean isContainConector(List<HyPodsConnector> podsConnectors, String bleMac) {
        boolean result = false;
        for (int i = 0; i < PodsManager.podsConnectors.size(); i++) {
            HyPodsConnector connector = PodsManager.podsConnectors.get(i);
            if (connector.getDeviceAddress().equalsIgnoreCase(bleMac)) {
                result = true;
            }
        }
        HyLog.e("podsConnectors size : " + PodsManager.podsConnectors.size() + " isContainConector : " + bleMac + " , result : " + result);
        return result;
    }

    /**
     * Adds each new address to podsAddress, skipping duplicates, and then queues a connect pass.
     * It creates no connectors, so the pass only covers connectors already in podsConnectors. A
     * null list does nothing and queues no pass.
     */
    public void addPods(List<String> podsList) {
        if (podsList != null) {
            for (String address : podsList) {
                if (podsAddress != null) {
                    if (!podsAddress.contains(address)) {
                        podsAddress.add(address);
                    }
                }
            }
            connectThreadRun();
        }
    }
}
