/*
 * Runs the app's main screen and the headset connection logic behind it. Broadcast receivers track
 * adapter on/off, classic discovery, bonding and A2DP changes, and a repeating 15-second scan
 * feeds found devices into two stacks: HeadsetClient objects held by QcyManagerHelper, and
 * HyPodsConnector objects held by PodsManager. Byte frames from PodsManager and callbacks from
 * HeadsetClient become Battery, Version, ButtonFunction, EqData, Anc and ConnectState objects.
 * These are written into the DeviceSettings list kept by SharePreferencesUtil, posted on EventBus
 * and shown in ConnectPop or in notifications. Shared state lives in the static connectStateMaps
 * (BLE mac to state) and the static currentPair fields that tie a BLE mac to the classic mac being
 * paired. onCreate must call initSDK before initConnect and setSDKListener, because both use the
 * managers that initSDK sets up.
 */
package com.oblator.smartTws;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationClient;
import com.google.android.material.tabs.TabLayout;
import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.bean.BroadcastInfo;
import com.oblator.smartTws.bean.ScanDevice;
import com.oblator.smartTws.bean.eventbus.Anc;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.ButtonFunctionDetail;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.bean.eventbus.HeadFunction;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.bean.eventbus.Version;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.ble.hyprotocol.PodsManagerListener;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.net.WebViewManager;
import com.oblator.smartTws.services.BleScanService;
import com.oblator.smartTws.ui.social.SocialFragment;
import com.oblator.smartTws.ui.about.FragmentAbout;
import com.oblator.smartTws.ui.home.FragmentHome;
import com.oblator.smartTws.ui.home.OtaActivity;
import com.oblator.smartTws.ui.social.FragmentSocial;
import com.oblator.smartTws.ui.social.FragmentWeb;
import com.oblator.smartTws.utils.BleTools;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.BytesLogUtil;
import com.oblator.smartTws.utils.ClsUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.HyProtocolUtils;
import com.oblator.smartTws.utils.LocationUtils;
import com.oblator.smartTws.utils.PermissionUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.SystemUtils;
import com.oblator.smartTws.utils.Utils;
import com.oblator.smartTws.view.BatteryView;
import com.oblator.smartTws.view.ScrollDisableViewPager;
import com.oblator.smartTws.view.pop.CommonPop;
import com.oblator.smartTws.view.pop.ConnectPop;
import com.lxj.xpopup.XPopup;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import app.headset.core.HeadsetCallback;
import app.headset.core.HeadsetClient;
import app.headset.core.HeadsetCore;
import app.headset.core.ScanListener;
import app.device.DeviceInfo;
import app.util.BluetoothUtil;

import dolphin.tools.util.ToastUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private final String TAG = MainActivity.class.getName();
    private final String TAG_SCAN = "Scan";

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. It carries the delayed reconnects and the initConnect rerun that follows Bluetooth
     * being switched on.
     */
    private Handler delayHandler = new Handler();
    /**
     * Kept apart from delayHandler so that removeCallbacksAndMessages(null) clears pending
     * leave-ear reminders without dropping pending reconnects. That call clears reminders for
     * every device, not only the one that sent the frame.
     */
    private Handler delayNotifyHandler = new Handler();

    /**
     * Static map from BLE mac to connection state. This class writes 0 (disconnected), 1 (connect
     * started by the scan) and 2, plus whatever value onConnectionStateChange reports. The scan
     * path starts a connect only when the stored value is neither 1 nor 2, so a 1 stops repeat
     * attempts on later scan rounds.
     */
    public static HashMap<String, Integer> connectStateMaps = new HashMap<>();
    /**
     * Static map from BLE mac to a time value. In this class the only write is a reset to 0L, made
     * when a scanned device no longer reports itself as open.
     */
    public static HashMap<String, Long> connectPopLastCancelTimeMap = new HashMap<>();

    /**
     * Set by the scan listener's onStartScan and cleared by onStopSan and by setScanState(false).
     * While it is true, setScanState(true) returns at once and does not restart the scan loop.
     */
    private boolean isScaning = false;
    /**
     * BLE mac to ScanDevice for devices handled through PodsManager. It is filled from stored
     * settings in initConnect and from broadcasts in scanDevice, and OnPodsNumberChange reads the
     * classic mac from it when a connector reaches state 2.
     */
    private HashMap<String, ScanDevice> bles = new HashMap<>();

    /**
     * Created on first need in checkPermissionEnable and then reused, so repeated onResume calls
     * do not stack new popups.
     */
    private CommonPop gpsPop = null;
    private CommonPop blueToothPop = null;

    /**
     * Set to true by the first new classic device that ACTION_FOUND reports; the
     * discovery-finished branch reads it.
     */
    private boolean deviceFound = false;
    /**
     * Classic or dual-mode devices seen during discovery, each added once.
     * onGetMessage(ConnectState) walks this list to find the device matching currentBtMac.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in bondAndConnect.
     */
    private String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Registered by initBroadcast and unregistered in onDestroy. The discovery and found checks
     * are separate ifs, while the bond, screen, A2DP and headset actions form one else-if chain,
     * so one intent can pass the first checks and still reach that chain.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // When a discovery round ends and nothing new was added, discovery starts
                    // again, so it keeps restarting until a classic device has been found.
                    if (!deviceFound && mBluetoothAdapter != null) {
                        mBluetoothAdapter.startDiscovery();
                    }
                }

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices without a name are dropped before they reach deviceList.
                    if (bd == null || bd.getName() == null) {
                        return;
                    }

                    // LE-only and unknown types are skipped, so only classic and dual-mode devices
                    // are kept for the RFCOMM and profile connects done later.
                    int type = bd.getType();
                    if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                        return;
                    }
                    bd.getName();

                    // A new device is recorded once; the running discovery round is left to
                    // finish on its own.
                    if (!deviceList.contains(bd)) {
                        deviceFound = true;
                        deviceList.add(bd);
                    }
                }

                // Handles bond changes for any device, not only the one being paired; only the
                // final check narrows to currentPairClassMac.
                if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    //判断配对广播
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    HyLog.e("配对广播 mac :" + device.getAddress() + " , currentBondAddress :" + currentPairClassMac);

                    // A missing extra gives -1, which matches none of the three bond states, so
                    // only the logs run.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    HyLog.e("配对广播 配对状态 :" + bondState + " , 是否已配对 :" + (bondState == BluetoothDevice.BOND_BONDED));

                    if (bondState == BluetoothDevice.BOND_BONDING) {
                        HyLog.e("配对广播 配对中");

                    } else if (bondState == BluetoothDevice.BOND_BONDED) {
                        HyLog.e("配对广播 配对成功");
                        showTip( "与设备" + device.getName() + "配对成功" );
                    } else if (bondState == BluetoothDevice.BOND_NONE) {
                        HyLog.e("配对广播 移除配对");
                        showTip( "已取消与设备" + device.getName() + "的配对" );
                        // When a bond is removed, the BLE side of that stored device goes back to
                        // 0. Example: a stored device in state 2 is unpaired, its entry becomes 0,
                        // and the next scan round that sees it open will start a new connect.
                        String bleMac = getBindBleMacByClassMac(device.getAddress());
                        if (null != bleMac) {
                            connectStateMaps.put(bleMac, 0);
                        }
                    }

                    HyLog.e("配对 currentPairClassMac : " + currentPairClassMac + " , device.getAddress() :" + device.getAddress() + " , " + currentPairClassMac.equalsIgnoreCase(device.getAddress()));

                    // The floating window is told only about the device this activity itself
                    // started pairing. currentPairClassMac starts as "", which matches no real
                    // address until pairDevice sets it.
                    if (currentPairClassMac.equalsIgnoreCase(device.getAddress()) && bondState == BluetoothDevice.BOND_NONE) {
                        ConnectState state = new ConnectState(currentPairBleMac, 0);
                        ConnectPop.getInstance().updateFloatState(state, null);
                    }
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                    HyLog.i("receiver screen on ");
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    HyLog.i("receiver screen off ");
                } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                    HyLog.i("receiver ACTION_USER_PRESENT ");
                } else if (intent.getAction().equalsIgnoreCase(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    //判断A2DP配对广播
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    HyLog.i("A2DP 配对广播 mac :" + device.getAddress() + " , currentBondAddress :" + currentPairClassMac);

                    // A missing state extra defaults to STATE_DISCONNECTED, so such an intent
                    // takes the disconnect path below.
                    int bondState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                    HyLog.i("A2DP 配对状态 :" + bondState + " , 是否已配对 :" + (bondState == BluetoothA2dp.STATE_CONNECTED));

                    HyLog.i("currentPairClassMac : " + currentPairClassMac + " , device.getAddress() :" + device.getAddress() + " , " + currentPairClassMac.equalsIgnoreCase(device.getAddress()));


                    // The device starts out counted as bound if it is the one being paired. The
                    // stored list then overrides this, and the last stored entry with the same
                    // classic mac supplies bleAddress.
                    boolean isBind = false;
                    String bleAddress = currentPairBleMac;
                    if (currentPairClassMac.equalsIgnoreCase(device.getAddress())) {
                        bleAddress = currentPairBleMac;
                        isBind = true;
                    }

                    // Unlike most lookups in this class, this one checks the stored list for null
                    // before looping.
                    List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicess();
                    if (null != devices) {
                        for (int i = 0; i < devices.size(); i++) {
                            DeviceSettings settings = devices.get(i);
                            if (device.getAddress().equalsIgnoreCase(settings.getClassicMac())) {
                                bleAddress = settings.getBleMac();
                                isBind = true;
                            }
                        }
                    }

                    HyLog.i("Headset 配对广播 isBind :" + isBind + " , bleAddress :" + bleAddress + " , bondState : " + bondState);

                    if (isBind) {
                        if (bondState == BluetoothA2dp.STATE_CONNECTED) {
                            // The empty-string check keeps addPods from being called with "",
                            // which is what bleAddress holds when it came only from an unset
                            // currentPairBleMac.
                            if (bleAddress.length() > 0) {
                                PodsManager.getInstance().addPods(bleAddress, null);
                            }
                        } else if (bondState == BluetoothA2dp.STATE_DISCONNECTED) {
                            // When A2DP drops, the BLE link to the same device is torn down too.
                            // The window is set to 0 first; then, only if PodsManager still holds
                            // a connector, it is disconnected, removed and marked 0 in
                            // connectStateMaps.
                            ConnectState state = new ConnectState(bleAddress, 0);
                            ConnectPop.getInstance().updateFloatState(state, null);
                            if (PodsManager.getInstance().getConnector(bleAddress) != null) {
                                HyLog.e("bt断开 ，断开BLE连接 :" + bleAddress);
                                PodsManager.getInstance().getConnector(bleAddress).disconnect();
                                PodsManager.getInstance().removeConnector(bleAddress);
                                connectStateMaps.put(bleAddress, 0);
                            }
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    //判断Headset配对广播
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    HyLog.i("Headset 配对广播 mac :" + device.getAddress() + " , currentBondAddress :" + currentPairClassMac);

                    int bondState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    HyLog.i("Headset 配对状态 :" + bondState + " , 是否已配对 :" + (bondState == BluetoothHeadset.STATE_CONNECTED));
                }
            }
        }
    };

    /**
     * 根据class mac获取ble mac
     *
     * @param classicMac class mac
     * @return ble mac
     */
    private String getBindBleMacByClassMac(String classicMac) {
        // Walks the stored list in order and returns the BLE mac of the first entry whose classic
        // mac matches, ignoring case, or null when none matches.
        List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings settings = devices.get(i);
            if (classicMac.equalsIgnoreCase(settings.getClassicMac())) {
                return settings.getBleMac();
            }
        }
        return null;
    }

    /**
     * Filled on demand by initBtInfo, which setScanState(true) calls. The discovery-finished
     * branch checks it for null before use.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Read here only to decide whether wear-state frames also show a short toast.
     */
    public static boolean isDebug;
    /**
     * True between onResume and onPause or onStop; this class only writes it.
     */
    public static boolean isFront;

    private ScrollDisableViewPager main_viewpager;
    /**
     * A single filter covers the eight actions handled by receiver. onCreate calls this last,
     * after the managers and stored connections are set up.
     */
    private void initBroadcast() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    private void initBtInfo() {
        if (mBluetoothAdapter == null) {
            //获取本地蓝牙适配器
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }

    /**
     * Registered first in onCreate, so adapter on/off is tracked from the start. On STATE_ON it
     * restarts the scan loop and reconnects stored devices; on STATE_OFF it stops scanning and
     * marks every PodsManager device disconnected.
     */
    BroadcastReceiver mBluetoothStateLReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // 状态改变的广播
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // 该状态表明蓝牙正在打开中
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // 该状态表明蓝牙已经完全打开
                        HyLog.e("蓝牙打开");
                        // The scan loop restarts at once, but initConnect runs 2 * 1000 = 2000 ms
                        // later on delayHandler. This repeats the reconnect that onCreate did at
                        // startup.
                        setScanState(true);
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initConnect();
                            }
                        }, 2 * 1000);

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // 该状态表明蓝牙正在关闭中
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // 该状态表明蓝牙已经完全关闭
                        HyLog.e("蓝牙关闭");
                        setScanState(false);
                        // After PodsManager marks all devices disconnected, the connect popup is
                        // refreshed only if it is on screen.
                        PodsManager.getInstance().setAllDisconnectState();
                        if (ConnectPop.getInstance().isShowing()) {
                            ConnectPop.getInstance().updateDisconnectState();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Static; set by sendBatteryNotify. Disconnect handlers compare its BLE mac with the device
     * that dropped and cancel the battery notification (id = process pid) only on a match.
     */
    public static DeviceSettings currentNotifySettings;

    /**
     * Asks for the two storage permissions; the callback only logs which were granted or denied,
     * and nothing else here waits on the result.
     */
    private void initPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

                        HyLog.e("permission initPermission onResult");
                        for (int i = 0; i < grantedList.size(); i++) {
                            HyLog.e("permission initPermission granted :" + grantedList.get(i));
                        }

                        for (int i = 0; i < deniedList.size(); i++) {
                            HyLog.e("permission initPermission denied :" + deniedList.get(i));
                        }
                    }
                });

    }

    /**
     * QcyManagerHelper must be initialised and PodsManager.init called before getInstance is used.
     * The listener is attached before start(), and initConnect, setSDKListener and scanDevice all
     * depend on this having run.
     */
    private void initSDK() {
        QcyManagerHelper.getInstance().init(this);

        PodsManager.init(this);
        PodsManager.getInstance().addPodsManagerListener(podsManagerListener);
        PodsManager.getInstance().start();
    }

    /**
     * 初始化环境
     */
    private void initConnect() {
        // Each stored device is reconnected according to its protocol. Qcy-protocol names get a
        // ScanDevice in the helper's map, a HeadsetClient and a connect call. Other names are
        // connected over BLE through PodsManager and recorded in bles.
        List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings settings = devices.get(i);
            HyLog.e("绑定设备  :  " + i + " , " + settings);

            if (Producter.isQcyProtocol(settings.getName())) {
                if (settings.isPrimary()) {
                    HyLog.e("初始连接 :  " + settings.getBleMac());
                    ScanDevice scanDevice = new ScanDevice(settings.getName(), settings.getBleMac(), settings.getClassicMac(), 0, 0, null);

                    // The helper's BLE-mac map is where onConnectionStateChange later finds the
                    // classic mac to pair and save once the link reaches state 2.
                    QcyManagerHelper.getInstance().getBleMacs().put(settings.getBleMac(), scanDevice);

                    // The client is added before getQcyHeadsetClient is called for the same mac,
                    // which is what gives that lookup something to return. The second argument of
                    // connect comes from Producter.isJL on the stored name.
                    QcyManagerHelper.getInstance().addClient(settings.getBleMac(), this);
                    //连接耳机
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(settings.getBleMac()).connect(settings.getBleMac(), Producter.isJL(settings.getName()));

                } else {
                    // The non-primary branch runs the same three steps as the primary one; only
                    // the log line differs.
                    ScanDevice scanDevice = new ScanDevice(settings.getName(), settings.getBleMac(), settings.getClassicMac(), 0, 0, null);
                    QcyManagerHelper.getInstance().getBleMacs().put(settings.getBleMac(), scanDevice);

                    QcyManagerHelper.getInstance().addClient(settings.getBleMac(), this);
                    //连接耳机
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(settings.getBleMac()).connect(settings.getBleMac(), Producter.isJL(settings.getName()));
                }
            } else {
                boolean isBt = false;
                // Decides whether the classic link is already up for the stored classic mac.
                isBt = BluetoothUtil.isConnected(settings.getClassicMac(), BluetoothAdapter.getDefaultAdapter());
                HyLog.e("初始连接 :  " + settings.getBleMac() + " , box mac :" + settings.getBoxMac() + " , isConnectBT：" + isBt);
                // With CONNECT_BLE_BEFORE_BT set, BLE is added only when classic is already
                // connected; otherwise classic pairing is started instead. With the flag cleared,
                // BLE is added either way. Example: flag set and isBt false leads to pairDevice on
                // the classic mac, with no addPods.
                if (MyApplication.CONNECT_BLE_BEFORE_BT) {
                    if (isBt) {
                        PodsManager.getInstance().addPods(settings.getBleMac(), null);
                    } else {
                        BtUtils.getInstance().pairDevice(settings.getClassicMac());
                    }
                } else {
                    PodsManager.getInstance().addPods(settings.getBleMac(), null);
                }
                ScanDevice scanDevice = new ScanDevice(settings.getName(), settings.getBleMac(), settings.getClassicMac(),0, 0, null);
                // Storing the ScanDevice lets OnPodsNumberChange find this device's classic mac
                // when its connector reaches state 2.
                bles.put(settings.getBleMac(), scanDevice);
            }
        }

    }

    /**
     * True when any stored device has this mac as its box mac, compared without case.
     * OnPodsNumberChange uses it to treat a connector as a charging box rather than earbuds.
     */
    private boolean isBindBoxMac(String checkBoxMac) {
        List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings settings = devices.get(i);
            if (checkBoxMac.equalsIgnoreCase(settings.getBoxMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each callback that does work re-posts through runOnUiThread, so frame parsing, settings
     * writes, EventBus posts and popup updates all run on the main thread.
     */
    private PodsManagerListener podsManagerListener = new PodsManagerListener() {
        @Override
        public void OnDataComing(byte[] bytes, HyPodsConnector connector) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysisHyProtocolData(bytes, connector);
                }
            });
        }

        @Override
        public void OnBesDataComing(byte[] bytes, HyPodsConnector connector) {

        }

        // i is the connector's state: the branches treat 2 as connected and 0 as disconnected, and
        // any value is forwarded in the ConnectState at the end, except for boxes.
        @Override
        public void OnPodsNumberChange(int i, HyPodsConnector hyPodsConnector, boolean isNeedLocation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hyPodsConnector != null) {
                        HyLog.e("hy OnPodsNumberChange state:" + i + " , device name :" + hyPodsConnector.getDeviceName() + " , mac : " + hyPodsConnector.getDeviceAddress() + " , isBindBoxMac :" + isBindBoxMac(hyPodsConnector.getDeviceAddress()));
                        HyLog.e("OnPodsNumberChange isNeedLocation : " + isNeedLocation);
                        final String bleMac = hyPodsConnector.getDeviceAddress();
                        String classMac = currentPairClassMac;

                        // A connector whose mac is a stored box mac takes this branch only. On
                        // state 0 it is re-added after 1000 ms, and no ConnectState is posted for
                        // it because the post sits inside the else branch.
                        if (isBindBoxMac(bleMac)) {
                            if (i == 0) {
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PodsManager.getInstance().addPods(bleMac, null);
                                    }
                                }, 1000);
                            }
                        } else {
                            // A box-named connector that is not a stored box is ignored
                            // completely.
                            if (Producter.isBoxName(hyPodsConnector.getDeviceName())) {
                                return;
                            }

                            // Starts a single location fix whose result is written into this
                            // device's stored settings.
                            if (isNeedLocation) {
                                startLocation(hyPodsConnector.getDeviceAddress());
                            }

                            // On connect, classMac begins as currentPairClassMac and is replaced
                            // by the classic mac in bles when one is recorded. Classic pairing
                            // starts only for a non-empty classic mac, but saveDevice runs either
                            // way with whichever value classMac holds.
                            if (i == 2) {
                                if (bles.containsKey(bleMac)) {
                                    ScanDevice scanDevice = bles.get(bleMac);
                                    if (scanDevice != null) {
                                        classMac = scanDevice.classicMac;
                                        if (classMac != null && classMac.length() > 0) {
                                            pairDevice(classMac);
                                        }
                                    }
                                }

                                saveDevice(bleMac, hyPodsConnector.getDeviceName(), classMac);

                                // Once the device is saved, the connector is asked for battery,
                                // pod info, sensor and settings. Replies, if any, arrive through
                                // OnDataComing and analysisHyProtocolData.
                                if (PodsManager.getInstance().getConnector(bleMac) != null) {
                                    PodsManager.getInstance().getConnector(bleMac).requestBattery();
                                    PodsManager.getInstance().getConnector(bleMac).getEarPodInfo();
                                    PodsManager.getInstance().getConnector(bleMac).requestSensor();
                                    PodsManager.getInstance().getConnector(bleMac).requestSettings();
                                }
                            } else if (i == 0) {
                                boolean isReconnect = false;
                                FragmentHome fragmentHome = (FragmentHome) fragmentCardList.get(0).getDataFragment();
                                List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicess();
                                HyLog.e("device list size : " + devices.size());

                                String classicMac = "";
                                for (int j = 0; j < devices.size(); j++) {
                                    DeviceSettings settings = devices.get(j);
                                    HyLog.e("device item mac: " + settings);

                                    if (null != bleMac) {
                                        bleMac.equalsIgnoreCase(settings.getBoxMac());
                                    }

                                    // A reconnect is planned only for a stored entry with a
                                    // non-empty name and the same BLE mac; the first such entry
                                    // ends the loop and supplies the classic mac.
                                    if (!settings.getName().isEmpty() && settings.getBleMac().equalsIgnoreCase(bleMac)) {
                                        isReconnect = true;
                                        classicMac = settings.getClassicMac();
                                        break;
                                    }
                                }
                                HyLog.e("是否重新连接: " + bleMac + " : " + isReconnect + " , OtaActivity.isOtaRunning : " + OtaActivity.isOtaRunning + " ");

                                if (isReconnect) {
                                    String finalClassicMac = classicMac;
                                    // 1500 ms later the reconnect gives up if there is no classic
                                    // mac. With CONNECT_BLE_BEFORE_BT set it re-adds BLE only when
                                    // classic is still connected; otherwise it re-adds BLE without
                                    // checking. Example: flag set and classic down means no
                                    // addPods.
                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null == finalClassicMac || finalClassicMac.length() <= 0) {
                                                return;
                                            }
                                            boolean isClassicBtConnected = BluetoothUtil.isConnected(finalClassicMac, BluetoothAdapter.getDefaultAdapter());
                                            HyLog.e("isClassicBtConnected :" + isClassicBtConnected);
                                            if (MyApplication.CONNECT_BLE_BEFORE_BT) {
                                                if (isClassicBtConnected) {
                                                    PodsManager.getInstance().addPods(bleMac, null);
                                                }
                                            } else {
                                                PodsManager.getInstance().addPods(bleMac, null);
                                            }
                                        }
                                    }, 1500);
                                }
                                // With no stored devices every notification is cleared. Otherwise
                                // only the battery notification is cancelled, and only when it
                                // belongs to the device that dropped.
                                if (devices.size() == 0) {
                                    HyLog.e("cancel all");
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                } else {
                                    if (null != currentNotifySettings) {
                                        HyLog.e("currentNotifySettings : " + currentNotifySettings.getBleMac());
                                        if (currentNotifySettings.getBleMac().equalsIgnoreCase(hyPodsConnector.getDeviceAddress())) {
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.cancel(android.os.Process.myPid());
                                        }
                                    }
                                }
                            }

                            // Posted for every state value, so subscribers and the floating window
                            // see connects, disconnects and any other value the connector reports.
                            ConnectState state = new ConnectState(bleMac, i);
                            EventBus.getDefault().post(state);
                            ConnectPop.getInstance().updateFloatState(state, null);
                        }
                    }
                }
            });
        }
    };

    /**
     * 保存设备
     *
     * @param bleMac     ble mac
     * @param name       设备名称
     * @param currentMac bt mac
     */
    private void saveDevice(String bleMac, String name, String currentMac) {
        // Candidate entry for a device not yet stored. The two trailing "1" arguments are passed
        // as they stand.
        DeviceSettings settings = new DeviceSettings(name, bleMac, currentMac, "1", "1");
        List<DeviceSettings> devices_temp = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        // Stored EQ data for this BLE mac is carried into the new entry so it survives the save.
        List<EqData> eqData = SharePreferencesUtil.getSharedPreferences(this).getEqData(bleMac);
        if (eqData != null && eqData.size() > 0) {
            settings.setEqData(eqData);
        }

        if (null == devices_temp) {
            devices_temp = new ArrayList<>();
            devices_temp.add(settings);
        } else {
            // Every entry's primary flag is reset here, so after saving only one entry is primary.
            // index moves on a BLE-mac match and also on a classic-mac match, and the last match
            // wins. Example: entries A(ble1, cls1), B(ble2, cls2) and a call with (ble2, cls1):
            // i=0 sets index 0 through the classic match, i=1 sets index 1 through the BLE match,
            // so B is updated and made primary.
            int index = -1;
            for (int i = 0; i < devices_temp.size(); i++) {
                DeviceSettings tempSettings = devices_temp.get(i);
                if (bleMac.equalsIgnoreCase(tempSettings.getBleMac())) {
                    tempSettings.setPrimary(true);
                    index = i;
                } else {
                    tempSettings.setPrimary(false);
                }

                // currentMac is dereferenced here, so it must not be null whenever a stored list
                // exists.
                if (currentMac.equalsIgnoreCase(tempSettings.getClassicMac())) {
                    index = i;
                }
            }

            HyLog.e("index ： " + index);

            if (index != -1) {
                DeviceSettings tempSettings = devices_temp.get(index);
                HyLog.e("index ： " + currentMac + "  , " +tempSettings.toString() );
                // Only non-empty values overwrite the matched entry, so a call with an empty name
                // or classic mac keeps what was stored.
                if (bleMac != null && bleMac.length() > 0) {
                    tempSettings.setBleMac(bleMac);
                }
                tempSettings.setPrimary(true);

                if (name != null && name.length() > 0) {
                    tempSettings.setName(name);
                }

                if (currentMac != null && currentMac.length() > 0 && !currentMac.equalsIgnoreCase(tempSettings.getClassicMac())) {
                    tempSettings.setClassicMac(currentMac);
                }
            } else {
                // No match on either mac: the candidate built above is appended.
                settings.setBleMac(bleMac);
                devices_temp.add(settings);
            }
        }

        // The whole list is written back; getSettingsByMac and updateSettings reload it from
        // there.
        SharePreferencesUtil.getSharedPreferences(this).setDevices(devices_temp);
    }

    /**
     * Frame layout: byte 0 is not used, byte 1 selects the type, byte 2 the command, and the
     * payload starts at byte 3. Each field is read unsigned through & 0xff. Frames under 3 bytes
     * are dropped, and each command checks its own minimum length before indexing. A null
     * connector leaves the mac as "", and then no stored entry matches unless one has an empty BLE
     * mac.
     */
    private void analysisHyProtocolData(byte[] bytes, HyPodsConnector connector) {
        String curMac = "";
        if (connector != null) {
            curMac = connector.getDeviceAddress();
        }
        HyLog.e("收到数据 ： " + BytesLogUtil.byte2String(bytes));
        final String cursMac = curMac;

        if (bytes.length >= 3) {
            byte headerab = bytes[0];
            int type = bytes[1] & 0xff;
            int cmd = bytes[2] & 0xff;

            switch (type) {
                case 177:
                    if (cmd == 1) {
                        // Needs at least 13 bytes so that index 12 exists. Each version is three
                        // decimal bytes joined by dots; for example bytes 4 to 6 of 1, 2 and 10
                        // give "1.2.10".
                        if (bytes.length > 12) {
                            int pullType = bytes[3] & 0xff;
                            String masterSoftVersion = (bytes[4] & 0xff) + "." + (bytes[5] & 0xff) + "." + (bytes[6] & 0xff);
                            String masterHardwareVersion = (bytes[7] & 0xff) + "." + (bytes[8] & 0xff) + "." + (bytes[9] & 0xff);
                            int boxBattery = bytes[10] & 0xff;
                            int batteryL = bytes[11] & 0xff;
                            int batteryR = bytes[12] & 0xff;

                            HyLog.e("hy " + "versionType :" + pullType
                                    + " , version :" + masterSoftVersion
                                    + " , versionHard :" + masterHardwareVersion
                                    + " , batteryBox :" + boxBattery
                                    + " , batteryLeft :" + batteryL
                                    + " , batteryRight :" + batteryR
                            );

                            // Battery values are capped at 100. Example: a raw byte 0xFF reads as
                            // 255 and is stored as 100. Values below 100 pass through unchanged.
                            if (boxBattery > 100) {
                                boxBattery = 100;
                            }

                            if (batteryL > 100) {
                                batteryL = 100;
                            }

                            if (batteryR > 100) {
                                batteryR = 100;
                            }

                            // This frame carries no charging flags, so all three are false. The
                            // Version is built with the software version in both slots, and its
                            // fields are then set explicitly.
                            Battery battery = new Battery(cursMac, batteryL, batteryR, boxBattery, false, false, false);
                            Version version = new Version(cursMac, masterSoftVersion, masterSoftVersion);
                            version.setVersionType(pullType);
                            version.setVersion(masterSoftVersion);
                            version.setVersionHard(masterHardwareVersion);

                            // Battery and version are saved to the stored entry, and the server
                            // version check is started with the stored name, only if the device is
                            // stored.
                            DeviceSettings settings = getSettingsByMac(cursMac);
                            if (null != settings) {
                                settings.setBattery(battery);
                                settings.setVersion(version);
                                updateSettings(cursMac, settings);

                                DataRequestHelper.getInstance(this).getVersion(settings.getName(), Producter.getTypeByName(settings.getName()));

                            }
                            // The events and the connected state with battery go out even for a
                            // device with no stored settings.
                            EventBus.getDefault().post(battery);
                            ConnectState state = new ConnectState(cursMac, 2);
                            ConnectPop.getInstance().updateFloatState(state, battery);
                            EventBus.getDefault().post(version);

                            // The entry is reloaded after updateSettings, so it already holds the
                            // new battery. Notify defaults to true, but sendBatteryNotify returns
                            // on a null entry, so only stored devices with notify set to 1 get a
                            // notification.
                            DeviceSettings deviceSettings = SharePreferencesUtil.getSharedPreferences(this).getDevicesByMac(cursMac);
                            boolean isNotify = true;
                            if (deviceSettings != null) {
                                isNotify = deviceSettings.getNotify() == 1;
                            }
                            HyLog.e("isNotify :" + isNotify);
                            if (isNotify) {
                                sendBatteryNotify(deviceSettings);
                            }
                        }
                    } else if (cmd == 2) {
                        // Needs 11 bytes. The serial is the five bytes 6 to 10 written as decimal
                        // numbers and joined with no separator. Example: 1, 23, 0, 4 and 56 give
                        // "1230456", so the length of the string varies.
                        if (bytes.length > 10) {
                            byte software_internal = bytes[3];
                            byte hardware_internal = bytes[4];
                            byte sn_version_internal = bytes[5];
                            String sn = "" + (bytes[6] & 0xff) + (bytes[7] & 0xff) + (bytes[8] & 0xff) + (bytes[9] & 0xff) + (bytes[10] & 0xff);
                            HyLog.e("hy sn :" + sn);

                            DeviceSettings settings = getSettingsByMac(cursMac);
                            if (null != settings) {
                                settings.setSn(sn);
                                updateSettings(cursMac, settings);

                            }
                        }
                    } else if (cmd == 3) {

                    } else if (cmd == 4) {
                        // Needs 20 bytes so that index 19 exists. Bytes 4 to 11 are key actions
                        // and slides, byte 12 the sound preset, and bytes 13 to 19 feature
                        // switches.
                        if (bytes.length > 19) {
                            int bindvalue = bytes[3] & 0xff;
                            int leftDoubleTap = bytes[4] & 0xff;
                            int leftThreeTap = bytes[5] & 0xff;
                            int leftLongTap = bytes[6] & 0xff;
                            int rigthDoubleTap = bytes[7] & 0xff;
                            int rigthThreeTap = bytes[8] & 0xff;
                            int rigthLongTap = bytes[9] & 0xff;

                            int leftSlide = bytes[10] & 0xff;
                            int rightSlide = bytes[11] & 0xff;

                            int currentModel = bytes[12] & 0xff;

                            int smartVoice = bytes[13] & 0xff;
                            int autoReceiveCall = bytes[14] & 0xff;
                            int doublePhoto = bytes[15] & 0xff;
                            int monitoringAndWearing = bytes[16] & 0xff;
                            int healthReminder = bytes[17] & 0xff;
                            int bleLogSwitch = bytes[18] & 0xff;
                            int lostRecord = bytes[19] & 0xff;

                            HyLog.e("hy " + "bindState :" + bindvalue + " , leftDoubleClick :" + leftDoubleTap
                                    + " , leftThreeClick :" + leftThreeTap
                                    + " , leftLongClick :" + leftLongTap
                                    + " , rightDoubleClick :" + rigthDoubleTap
                                    + " , rightThreeClick :" + rigthThreeTap

                                    + " , rightLongClick :" + rigthLongTap
                                    + " , leftSlide :" + leftSlide
                                    + " , rightSlide :" + rightSlide
                                    + " , currentSoundEffect :" + currentModel

                                    + " , smartVoice :" + smartVoice
                                    + " , autoReceiveCall :" + autoReceiveCall
                                    + " , doublePhotograph :" + doublePhoto

                                    + " , monitorWear :" + monitoringAndWearing
                                    + " , healthRemind :" + healthReminder
                                    + " , sleepTrack :" + bleLogSwitch

                                    + " , lostRemind :" + lostRecord
                            );

                            DeviceSettings settings = getSettingsByMac(cursMac);
                            if (null != settings) {

                                // Each key slot gets the local function id that HyProtocolUtils
                                // maps from the frame value. The slot keys pair up as "3" left
                                // double, "5" left triple, "9" left long, "4", "6" and "10" the
                                // right-side equivalents, and "11" and "12" the slides.
                                HashMap buttonFunctionMap = new HashMap<>();
                                buttonFunctionMap.put("3", HyProtocolUtils.getLocalFuncIdByHyProtocol(leftDoubleTap));
                                buttonFunctionMap.put("5", HyProtocolUtils.getLocalFuncIdByHyProtocol(leftThreeTap));
                                buttonFunctionMap.put("9", HyProtocolUtils.getLocalFuncIdByHyProtocol(leftLongTap));

                                buttonFunctionMap.put("4", HyProtocolUtils.getLocalFuncIdByHyProtocol(rigthDoubleTap));
                                buttonFunctionMap.put("6", HyProtocolUtils.getLocalFuncIdByHyProtocol(rigthThreeTap));
                                buttonFunctionMap.put("10", HyProtocolUtils.getLocalFuncIdByHyProtocol(rigthLongTap));

                                buttonFunctionMap.put("11", HyProtocolUtils.getLocalFuncIdByHyProtocol(leftSlide));
                                buttonFunctionMap.put("12", HyProtocolUtils.getLocalFuncIdByHyProtocol(rightSlide));

                                ButtonFunction buttonFunction = new ButtonFunction(cursMac, buttonFunctionMap);
                                settings.setButtonFunction(buttonFunction);

                                // The frame gives only the preset type, not the band values. The
                                // band bytes come from the first stored EQ entry, or are ten zeros
                                // when none is stored.
                                byte[] data = new byte[]{0, 0, 0, 0, 0
                                        , 0, 0, 0, 0, 0};
                                if (settings.getEqData() != null && settings.getEqData() .size() > 0) {
                                    data = ((EqData) settings.getEqData().get(0)).getEqData();
                                }

                                int eqType = HyProtocolUtils.getLocalEqTypeByHyProtocol(currentModel);
                                EqData eqData1 = new EqData(cursMac,
                                        eqType,
                                        data,
                                        HyProtocolUtils.getEqTypeNameByLocalType(this, eqType));
                                // The new entry is appended to the stored EQ list rather than
                                // replacing it, so earlier entries stay and index 0 keeps
                                // supplying the band bytes used above.
                                List<EqData> localEqs = SharePreferencesUtil.getSharedPreferences(this).getEqData(cursMac);
                                localEqs.add(eqData1);

                                settings.setEqData(localEqs);
                                settings.setSmartVoice(smartVoice);
                                settings.setAutoReceiveCall(autoReceiveCall);
                                settings.setDoublePhotograph(doublePhoto);
                                settings.setMonitorWear(monitoringAndWearing);
                                settings.setHealthRemind(healthReminder);
                                settings.setSleepTrack(bleLogSwitch);
                                settings.setLostRemind(lostRecord);

                                // Settings are saved before the three events are posted, so
                                // subscribers that reload from storage see the new values.
                                updateSettings(cursMac, settings);
                                EventBus.getDefault().post(buttonFunction);
                                EventBus.getDefault().post(eqData1);
                                EventBus.getDefault().post(settings);
                            }
                        }
                    } else if (cmd == 5) {
                        // Needs 7 bytes; the four gesture values are keyed 1 to 4 in the map
                        // carried by HeadFunction.
                        if (bytes.length > 6) {
                            int nodTwice = bytes[3] & 0xff;
                            int shakeHeadTwice = bytes[4] & 0xff;
                            int turnLeft = bytes[5] & 0xff;
                            int turnRight = bytes[6] & 0xff;

                            HyLog.e("hy " + "nodTwice :" + nodTwice
                                    + " , ShakeHeadTwice :" + shakeHeadTwice
                                    + " , turnLeft :" + turnLeft
                                    + " , turnRight :" + turnRight
                            );

                            DeviceSettings settings = getSettingsByMac(cursMac);
                            if (null != settings) {
                                HashMap headFunction = new HashMap<>();
                                headFunction.put(1, nodTwice);
                                headFunction.put(2, shakeHeadTwice);
                                headFunction.put(3, turnLeft);
                                headFunction.put(4, turnRight);
                                HeadFunction headFunction1 = new HeadFunction(cursMac, headFunction);

                                settings.setHeadFunction(headFunction1);
                                EventBus.getDefault().post(headFunction1);
                            }
                        }
                    } else if (cmd == 6) {
                        // Needs 5 bytes. The existing Anc object is reused, so the level of the
                        // mode that was not sent stays as it was.
                        if (bytes.length > 4) {
                            int mode = bytes[3] & 0xff;
                            int strength = bytes[4] & 0xff;

                            HyLog.e("hy " + "ancMode :" + mode
                                    + " , level :" + strength
                            );

                            DeviceSettings settings = getSettingsByMac(cursMac);
                            if (null != settings) {
                                Anc anc = settings.getAnc();
                                if (anc == null) {
                                    anc = new Anc();
                                }
                                anc.setMac(cursMac);
                                // Mode 2 accepts strengths 0 to 3 as the ANC level and mode 3
                                // accepts 0 to 2 as the transparency level. A strength out of
                                // range leaves the old level. Any other mode becomes 1. Example:
                                // mode 3 with strength 5 sets mode 3 and keeps the old
                                // transparency level.
                                if (mode == 2) {
                                    anc.setAncMode(2);
                                    if (strength == 0) {
                                        anc.setAncLevel(0);
                                    } else if (strength == 1) {
                                        anc.setAncLevel(1);
                                    } else if (strength == 2) {
                                        anc.setAncLevel(2);
                                    } else if (strength == 3) {
                                        anc.setAncLevel(3);
                                    }
                                } else if (mode == 3) {
                                    anc.setAncMode(3);
                                    if (strength == 0) {
                                        anc.setTransparentLevel(0);
                                    } else if (strength == 1) {
                                        anc.setTransparentLevel(1);
                                    } else if (strength == 2) {
                                        anc.setTransparentLevel(2);
                                    }
                                } else {
                                    anc.setAncMode(1);
                                }

                                settings.setAnc(anc);
                                updateSettings(cursMac, settings);
                                EventBus.getDefault().post(anc);
                            }
                        }
                    } else if (cmd == 7) {//耳机主动返回的仓盒相关信息
                        // Needs 10 bytes: battery at index 3 and a six-byte box mac at indexes 4
                        // to 9.
                        if (bytes.length <= 9) {
                            return;
                        }
                        int battery = bytes[3] & 0xff;
                        byte[] boxMacBytes = new byte[6];
                        System.arraycopy(bytes, 4, boxMacBytes, 0, 6);

                        StringBuilder stringBuilder = new StringBuilder(6);
                        for (int k = 0; k < 6; k++) {
                            // %02X on a Byte prints two upper-case hex digits, and a negative byte
                            // is shown unsigned, so 0xAB gives "AB" and not a minus sign. Bytes
                            // are joined with colons, as in "0A:1B:2C:3D:4E:5F".
                            stringBuilder.append(String.format("%02X", Byte.valueOf(boxMacBytes[k])));
                            if (k != 5) {
                                stringBuilder.append(":");
                            }
                        }
                        final String boxMac = stringBuilder.toString();

                        HyLog.e("box info battery : " + battery + " , mac ：" + boxMac);

                        // A frame whose six mac bytes are all zero returns before any settings
                        // change.
                        if (boxMac.equalsIgnoreCase("00:00:00:00:00:00")) {
                            HyLog.e("Ignore 00:00:00:00:00:00");
                            return;
                        }

                        DeviceSettings settings = getSettingsByMac(cursMac);
                        if (null != settings) {
                            // Storing the box mac lets scanDevice and OnPodsNumberChange recognise
                            // this box later. The box battery is changed only if a Battery object
                            // was already stored.
                            settings.setBoxMac(boxMac);
                            if (settings.getBattery() != null) {
                                settings.getBattery().setBoxBattery(battery);
                            }
                            updateSettings(cursMac, settings);
                        }
                    }


                    break;
                case 161:
                    // This reply is only logged.
                    if (cmd == 0x13) {
                        HyLog.e("respond find box");
                    }
                    break;
                case 193:
                    // Byte 3 is the wear state: 1 schedules a leave-ear reminder, and 2, 3 or any
                    // other value shows only an optional debug toast. Any value other than 1 then
                    // clears the pending reminders.
                    if (cmd == 1 && bytes.length > 3) { //耳机离耳/回仓 状态变化
                        int outBoxLeft = bytes[3] & 0xff;
                        HyLog.e("hy " + "outBoxLeft state:" + outBoxLeft + " , isDebug:" + isDebug);

                        if (outBoxLeft == 1) { //离耳
                            HyLog.e("hy " + "耳机离耳离盒");
                            if (isDebug) {
                                ToastUtil.shortShow(this, "耳机离耳离盒");
                            }

                            // The reminder fires after 3 * 60 * 1000 = 180000 ms, unless a later
                            // non-1 frame clears it first. Each repeated 1 frame schedules one
                            // more reminder.
                            delayNotifyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Settings are read when the reminder fires, 180000 ms after
                                    // the frame, not when the frame arrived.
                                    DeviceSettings devicesByMac = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicesByMac(cursMac);
                                    HyLog.e("耳机 sendLeaveEarNotify");
                                    sendLeaveEarNotify(devicesByMac, outBoxLeft);
                                }
                            }, 3 * 60 * 1000);
                        } else if (outBoxLeft == 2) { //回耳
                            HyLog.e("hy " + "耳机回到耳中");
                            if (isDebug) {
                                ToastUtil.shortShow(this, "耳机回到耳中");
                            }
                        } else if (outBoxLeft == 3) { //回仓
                            HyLog.e("hy " + "耳机回到仓中");
                            if (isDebug) {
                                ToastUtil.shortShow(this, "耳机回到仓中");
                            }
                        } else {
                            HyLog.e("hy " + "耳机 other");
                            if (isDebug) {
                                ToastUtil.shortShow(this, "耳机其他状态");
                            }
                        }

                        if (outBoxLeft != 1) {
                            // Clears every pending reminder on this handler, for all devices, and
                            // removes the visible leave-ear notification, which always uses id
                            // 888.
                            delayNotifyHandler.removeCallbacksAndMessages(null); //清空之前的消息
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(888);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 发送耳机离耳提醒
     *
     * @param deviceSettings 数据
     * @param outBoxLeft 离盒离耳
     */
    private void sendLeaveEarNotify(DeviceSettings deviceSettings, int outBoxLeft) {

        // On Android O and later the builder is tied to "service_channel", which
        // initServiceChannel creates in onCreate. Older versions use the compat builder with the
        // same flags.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle())
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId("service_channel");
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        // The custom layout is used as both the normal and the expanded view. The notification is
        // posted only when the state is 1, under fixed id 888, so a second reminder replaces the
        // first.
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notify_leave_ear);
        if (outBoxLeft == 1) {
            remoteView.setTextViewText(R.id.tv_content,getString(R.string.leave_ear));
            notification.bigContentView = remoteView;
            notification.contentView = remoteView;
            notificationManager.notify(888, notification);
        }
    }

    /**
     * 发送电量通知
     *
     * @param deviceSettings 数据
     */
    private void sendBatteryNotify(DeviceSettings deviceSettings) {
        // Three cases produce no notification: no stored entry, no stored battery, or both earbuds
        // at 0. Example: left 0 and right 35 still notify; left 0 and right 0 do not.
        if (null == deviceSettings) {
            return;
        }

        Battery battery = deviceSettings.getBattery();
        if (null == battery) {
            return;
        }

        if (battery.getLeftBattery() == 0 && battery.getRightBattery() == 0) {
            return;
        }

        // Remembered so that a later disconnect of this same BLE mac can cancel the notification.
        currentNotifySettings = deviceSettings;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this)
                    .setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId("service_channel");
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        // RemoteViews can only show a fixed set of framework views, so the layout with the custom
        // BatteryView is inflated here, filled, drawn into a bitmap and set on the RemoteViews
        // image.
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notify_layout);
        View view = LayoutInflater.from(this).inflate(R.layout.notify_content, null);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvState = view.findViewById(R.id.tv_state);
        ImageView ivDevice = view.findViewById(R.id.iv_device);
        TextView tvBatterLeft = view.findViewById(R.id.tv_battery_left);
        TextView tvBatterRight = view.findViewById(R.id.tv_battery_right);
        TextView tvBatterBox = view.findViewById(R.id.tv_battery_box);
        BatteryView bvLeft = view.findViewById(R.id.bv_left);
        BatteryView bvRight = view.findViewById(R.id.bv_right);
        BatteryView bvBox = view.findViewById(R.id.bv_box);

        tvName.setText(deviceSettings.getName());
        // For these two device names the box row is hidden before the view is drawn.
        if ("AirBuds Pro".equalsIgnoreCase(deviceSettings.getName())) {
            view.findViewById(R.id.ll_box).setVisibility(View.GONE);
        } else if ("AirBuds U".equalsIgnoreCase(deviceSettings.getName())) {
            view.findViewById(R.id.ll_box).setVisibility(View.GONE);
        } else {
            Producter.isHyProtocol(deviceSettings.getName());
        }

        HyLog.e("onStartCommand data : " + battery.toString());
        tvBatterLeft.setText(battery.getLeftBattery() + "%");
        tvBatterRight.setText(battery.getRightBattery() + "%");
        tvBatterBox.setText(battery.getBoxBattery() + "%");

        bvLeft.setPower(battery.getLeftBattery());
        bvRight.setPower(battery.getRightBattery());
        bvBox.setPower(battery.getBoxBattery());

        Bitmap bitmap = DrawUtils.convertViewToBitmap(this, view);
        remoteView.setImageViewBitmap(R.id.iv_notify, bitmap);
        notification.contentView = remoteView;
        // The same id (the process pid) is cancelled and then notified again, so each battery
        // update replaces the last one.
        notificationManager.cancel(android.os.Process.myPid());
        notificationManager.notify(android.os.Process.myPid(), notification);
        // The same battery is also sent to BleScanService as CMD_UPDATE_NOTIFY through
        // sendCommand.
        sendCommand(BleScanService.CMD_UPDATE_NOTIFY, battery);
    }

    /**
     * Bonds if needed, then opens an RFCOMM socket. If bonding cannot start (false or an
     * exception), the method returns early.
     */
    @SuppressLint("MissingPermission")
    private void bondAndConnect(BluetoothDevice bd) {
        // pair a device
        if (bd.getBondState() == BluetoothDevice.BOND_NONE) {
            boolean result;
            result = false;
            try {
                result = ClsUtils.createBond(bd.getClass(), bd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (result == false) {
                return;
            } else {
                showTip( "正在与【" + bd.getName() + "】进行配对");
            }

        }

        // The bond state is read again. createBond starts bonding asynchronously, so a device that
        // was unbonded normally reports BONDING here and the socket step is skipped in that call.
        if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // connect a device
                BluetoothSocket clientSocket = bd.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
                // connect() blocks the calling thread until the socket connects or throws
                // IOException.
                clientSocket.connect();  // 链接
                showTip( "成功与【" + bd.getName() + "】建立连接");
            } catch (IOException e) {
                e.printStackTrace();
                showTip("连接【" + bd.getName() + "】失败");

            }
        }

    }

    /**
     * currentPairClassMac is recorded before pairing starts so that the bond and A2DP broadcasts
     * can recognise this device. A null mac does nothing.
     */
    private void pairDevice(String device) {
        if (null != device) {
            currentPairClassMac = device;
            BtUtils.getInstance().pairDevice(device);
        }
    }

    /**
     * From API 31 the BLUETOOTH_SCAN permission is requested first, and the scan loop starts only
     * if it is granted. Below API 31 the loop starts at once.
     */
    private void checkBlueToothScan() {
        if (isAndroid12()) {
            PermissionX.init(this)
                    .permissions("android.permission.BLUETOOTH_SCAN")
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                setScanState(true);
                            }
                        }
                    });
        } else {
            setScanState(true);
        }
    }

    private boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Set to true once a location-permission request reports back. onResume runs
     * checkPermissionEnable only while it is false, so a denial does not bring the prompts back on
     * every resume.
     */
    private boolean isCheck = false;

    /**
     * Three checks run one after another in the same call, because each popup is asynchronous:
     * location permission, location service on, and the Bluetooth adapter. The Bluetooth check
     * ends in either the enable prompt or the scan loop, through a BLUETOOTH_CONNECT request on
     * API 31 and later.
     */
    private void checkPermissionEnable() {
        if (!PermissionUtils.GPSPermissionCheck(this)) {
            HyLog.e("permission Gps未授权");
            CommonPop gpsPermissionPop = new CommonPop(this);
            gpsPermissionPop.setContent(getResources().getString(R.string.permission_gps), "");
            gpsPermissionPop.setOnSelectListener(new CommonPop.SelectListener() {
                @Override
                public void onConfirm() {
                    if (isAndroid12()) {
                        // On API 31 and later an explanation dialog is built once and reused. Its
                        // positive button asks for fine and coarse location plus
                        // BLUETOOTH_ADVERTISE, and a toast appears if any of these is denied.
                        if (null == permissionDialog) {
                            permissionDialog = new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(true)
                                    .setTitle("")
                                    .setMessage(getResources().getString(R.string.permission_tip_background_location))
                                    .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            permissionDialog.dismiss();
                                            PermissionX.init(MainActivity.this)
                                                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE)
                                                    .request(new RequestCallback() {
                                                        @Override
                                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                                            isCheck = true;
                                                            for (int i = 0; i < grantedList.size(); i++) {
                                                                HyLog.e("permission granted :" + grantedList.get(i));
                                                            }

                                                            for (int i = 0; i < deniedList.size(); i++) {
                                                                HyLog.e("permission denied :" + deniedList.get(i));
                                                            }

                                                            try {
                                                                if (deniedList.size() > 0) {
                                                                    ToastUtil.shortShow(MainActivity.this, getString(R.string.permission_gps));
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                HyLog.e("1.跳转设置 error " + e);
                                                            }
                                                        }
                                                    });
                                            HyLog.e("1.请求权限");
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            permissionDialog.dismiss();
                                        }
                                    }).show();
                        } else if (!permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }
                    } else {
                        // Below API 31 only the two location permissions are requested, and the
                        // results are only logged.
                        PermissionX.init(MainActivity.this)
                                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                        isCheck = true;
                                        for (int i = 0; i < grantedList.size(); i++) {
                                            HyLog.e("granted :" + grantedList.get(i));
                                        }

                                        for (int i = 0; i < deniedList.size(); i++) {
                                            HyLog.e("denied :" + deniedList.get(i));
                                        }
                                    }
                                });
                        HyLog.e("2 请求权限。");
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            // The popup is passed through XPopup's builder before show() is called on it.
            new XPopup.Builder(this).asCustom(gpsPermissionPop);
            gpsPermissionPop.show();
        } else {
            HyLog.e("permission Gps已授权");
        }

        if (!PermissionUtils.checkGps(this)) {
            HyLog.e("Gps未打开");
            if (null == gpsPop) {
                gpsPop = new CommonPop(this);
                gpsPop.setContent(getResources().getString(R.string.open_gps), "");
                gpsPop.setOnSelectListener(new CommonPop.SelectListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            // gpsPop is shown only when it is not already on screen.
            if (null != gpsPop && !gpsPop.isShown()) {
                new XPopup.Builder(this).asCustom(gpsPop);
                gpsPop.show();
            }
        }

        if (!PermissionUtils.checkBluetoothState()) {
            HyLog.e("蓝牙未打开");
            // Bluetooth off: on API 31 and later, the enable prompt appears only after
            // BLUETOOTH_CONNECT is granted.
            if (isAndroid12()) {
                PermissionX.init(this)
                        .permissions("android.permission.BLUETOOTH_CONNECT")
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    openBlueTooth();
                                }
                            }
                        });
            } else {
                openBlueTooth();
            }
        } else {
            // Bluetooth on: the same permission gate comes first, then the scan loop.
            if (isAndroid12()) {
                PermissionX.init(this)
                        .permissions("android.permission.BLUETOOTH_CONNECT")
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    checkBlueToothScan();
                                }
                            }
                        });
            } else {
                checkBlueToothScan();
            }
        }
    }

    private AlertDialog permissionDialog;

    /**
     * The enable prompt is built once. Its confirm button starts the system enable request
     * (request code 100) and calls checkBlueToothScan without waiting for the answer. scanDevice
     * returns while BLE is off, and the STATE_ON broadcast restarts the loop.
     */
    private void openBlueTooth() {
        if (null == blueToothPop) {
            blueToothPop = new CommonPop(this);
            blueToothPop.setContent(getResources().getString(R.string.open_ble), "");
            blueToothPop.setOnSelectListener(new CommonPop.SelectListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 100);
                    checkBlueToothScan();
                }

                @Override
                public void onCancel() {
                }
            });
        }

        if (null != blueToothPop && !blueToothPop.isShown()) {
            new XPopup.Builder(MainActivity.this).asCustom(blueToothPop);
            blueToothPop.show();
        }
    }

    /**
     * Each round runs scanDevice and then re-posts the same runnable 15 * 1000 = 15000 ms later.
     * Example: rounds start at 0, 15 s and 30 s, until scanHandler's callbacks are cleared.
     */
    private long scanTimeMillis = 15 * 1000;
    private Handler scanHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scanDevice();
            scanHandler.postDelayed(this, scanTimeMillis);
        }
    };

    /**
     * enable=true clears any queued round and posts one right away, so the loop never runs twice.
     * isScaning is set by the scan callback, not here, so two calls made before onStartScan each
     * restart the loop. enable=false stops the scan and clears the loop.
     */
    private void setScanState(boolean enable) {
        HyLog.e("setScanState enable = " + enable + " , isScaning:" + isScaning);
        if (enable) {
            if (isScaning) {
                return;
            }
            initBtInfo();
            scanHandler.removeCallbacksAndMessages(null); //清空之前的消息
            scanHandler.post(runnable);
        } else {
            // The client fetched with an empty mac is the same one scanDevice uses to scan.
            QcyManagerHelper.getInstance().getQcyHeadsetClient("").stopScan();
            isScaning = false;
            scanHandler.removeCallbacksAndMessages(null); //清空之前的消息
        }
    }

    /**
     * Each round checks that BLE is on and that the scanning client exists, asks both managers for
     * all batteries, and then starts a scan whose results are handled below.
     */
    private void scanDevice() {
        if (!SystemUtils.isBleEnable()) {
            HyLog.e("蓝牙未打开");
            return;
        }

        if (QcyManagerHelper.getInstance().getQcyHeadsetClient("") == null) {
            HyLog.e("未初始化");
            return;
        }

        QcyManagerHelper.getInstance().getAllBattery();
        PodsManager.getInstance().getAllBattery();

        //搜索耳机
        HyLog.e("scanEarbuds");
        QcyManagerHelper.getInstance().getQcyHeadsetClient("").scanEarbuds(new ScanListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onDeviceFound(int type, String bleMac, String classicMac, String name, byte[] bytes, DeviceInfo qcyDevice, BluetoothDevice bluetoothDevice) {
                String curMac = bleMac;
                name = BleTools.replaceDeviceName(name);

                // A box name whose mac matches a stored box mac is handed to PodsManager to
                // connect, and nothing more is done for it. A box name with no match falls through
                // to the checks below.
                if (Producter.isBoxName(name)) {
                    List<DeviceSettings> lists = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicess();
                    if (null != lists) {
                        for (int i = 0; i < lists.size(); i++) {
                            if (bleMac.equalsIgnoreCase(lists.get(i).getBoxMac())) {
                                HyLog.e("add box mac : " + bleMac);
                                PodsManager.getInstance().addPods(bleMac, null);
                                return;
                            }
                        }
                    }
                }

                // Defaults: isPair true, not open, not created. The placeholder ScanDevice uses
                // the BLE mac for both the BLE and the classic address.
                boolean isPair = true;
                boolean isOpen = false;
                boolean isCreate = false;
                BroadcastInfo broadcastInfo = null;
                ScanDevice scanDevice = new ScanDevice(name, bleMac, bleMac, type, 0, bytes);

                // Devices of a supported type are registered in QcyManagerHelper. The device is
                // posted only if it reports open, and setSDKListener re-attaches callbacks to
                // every client, the new one included.
                if (Producter.isSupportType(type)) { //QCY
                    HyLog.e(TAG_SCAN, "scan onDeviceFound type: " + type + " , bleMac : " + bleMac + ", classMac : " + bleMac + " , name : " + name + " ,bytes : " + BytesLogUtil.byte2String(bytes));
                    if (qcyDevice != null) {
                        HyLog.e(TAG_SCAN, "scan onDeviceFound qcyDevice : " + qcyDevice.toString());
                    }
                    if (qcyDevice != null && qcyDevice.getOpenFlag()) {
                        ScanDevice device = new ScanDevice(Producter.getNameByType(type), bleMac, bleMac, type, 0, bytes);
                        EventBus.getDefault().post(device);
                    }
                    if (qcyDevice != null) {
                        isOpen = qcyDevice.getOpenFlag();
                        HyLog.e(TAG_SCAN, "showConnectWindow isOpen: " + qcyDevice.getOpenFlag());
                    }

                    scanDevice = new ScanDevice(Producter.getNameByType(type), bleMac, bleMac, type, 0, bytes);
                    QcyManagerHelper.getInstance().getBleMacs().put(scanDevice.bleMac, scanDevice);

                    QcyManagerHelper.getInstance().addClient(bleMac, MainActivity.this);
                    setSDKListener();
                    isCreate = true;
                } else if (name != null && Producter.isHyProtocol(name)) {
                    // Devices using this protocol must carry broadcast bytes that BleTools can
                    // parse. For these devices the BLE mac is also used as the classic mac, and
                    // the device is stored in bles.
                    if (bytes != null && bytes.length > 0) {
                        HyLog.e(TAG_SCAN, "scan onDeviceFound type: " + type + " , bleMac : " + bleMac + ", classMac : " + bleMac + " , name : " + name + " ,bytes : " + bytes.length);
                        broadcastInfo = BleTools.getAnalysisData(bluetoothDevice, bytes);
                        if (broadcastInfo == null) { // a model not in the list (or the list not fetched yet)
                            return;
                        }
                        HyLog.e(TAG_SCAN, "broadcastInfo :" + broadcastInfo.toString());

                        scanDevice.setClassicMac(bleMac);
                        scanDevice.setBleMac(bleMac);
                        bles.put(scanDevice.bleMac, scanDevice);

                        isOpen = broadcastInfo.isOpen();
                        curMac = scanDevice.bleMac;

                        // The broadcast's bind state decides isPair, but isPair is forced to true
                        // when CONNECT_BLE_BEFORE_BT is off. With the flag on, a device that is
                        // neither bound nor bonded is dropped. Example: bind state 0, not bonded,
                        // flag on means return.
                        if (broadcastInfo.getBindState() == 1) { //已绑定
                            isPair = true;
                        } else {

                            isPair = false;
                        }
                        if (!MyApplication.CONNECT_BLE_BEFORE_BT) {
                            isPair = true;
                        }

                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        boolean isBond = false; //是否bt配对

                        if (null != adapter) {
                            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                            for (BluetoothDevice device : pairedDevices) {
                                if (device != null && device.getName() != null) {
                                    if (device != null && device.getAddress().equalsIgnoreCase(scanDevice.getClassicMac())) {
                                        isBond = true;
                                    }
                                }
                            }
                        }

                        HyLog.e(scanDevice.bleMac + "isPairEnable :" + isPair + " , isBond :" + isBond);
                        HyLog.e(TAG_SCAN, "isPairEnable :" + isPair + " , isBond :" + isBond);
                        if (MyApplication.CONNECT_BLE_BEFORE_BT && !isPair && !isBond) {
                            return;
                        }

                        // The device is posted to subscribers only while it reports open.
                        if (isOpen) {
                            EventBus.getDefault().post(scanDevice);
                        }
                        isCreate = true;
                    } else {
                        HyLog.e("scan onDeviceFound type bytes is null");
                    }
                }
                if (isCreate) {
                    // A second bond check, limited to bonded devices whose names Producter
                    // supports. Here isBond is only logged.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    boolean isBond = false; //是否bt配对

                    if (null != adapter) {
                        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                        for (BluetoothDevice device : pairedDevices) {
                            if (device != null && device.getName() != null) {
                                if (Producter.isSupportDevice(device.getName())) {
                                    if (device != null && device.getAddress().equalsIgnoreCase(scanDevice.getClassicMac())) {
                                        isBond = true;
                                    }
                                }
                            }
                        }
                    }

                    // isExistBind is true when any stored entry has this BLE mac. A stored entry
                    // with the same classic mac but a different BLE mac is only logged.
                    boolean isExistBind = false; //是否有绑定记录
                    List<DeviceSettings> lists = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicess();
                    if (null != lists) {
                        for (int i = 0; i < lists.size(); i++) {
                            DeviceSettings settings = lists.get(i);
                            if (curMac.equalsIgnoreCase(settings.getBleMac())) {
                                isExistBind = true;
                            }
                            if (scanDevice.getClassicMac().equalsIgnoreCase(settings.getClassicMac())) {
                                if (!settings.getBleMac().equalsIgnoreCase(scanDevice.getBleMac())) {
                                    HyLog.e("same bt mac, not same ble mac  ,  old : " + settings.getBleMac() + " , new : " + scanDevice.getBleMac());
                                }
                            }
                        }
                    }

                    if (lists != null) {
                        HyLog.e(TAG_SCAN, "bind size : " + lists.size() + " ,  isdebug :" + isDebug);
                    }

                    HyLog.e(TAG_SCAN, "showConnectWindow isOpen: " + isOpen + " , isBond : " + isBond + " , isBind : " + isExistBind);
                    if (isOpen) {
                        if (PodsManager.getInstance().getConnector(scanDevice.bleMac) != null) {
                            PodsManager.getInstance().getConnector(scanDevice.bleMac).isConnected();
                        }

                        if (isExistBind) {
                            // A device that is stored and open is connected only if its state is
                            // neither 1 nor 2. Setting 1 before connecting keeps later 15-second
                            // rounds from connecting it again until a callback writes another
                            // state.
                            int bleState = connectStateMaps.containsKey(curMac) ? connectStateMaps.get(curMac) : 0;
                            HyLog.e("showConnectWindow " + "connectStateMaps state = " + bleState);
                            if (bleState != 1 && bleState != 2) {
                                ConnectState state = new ConnectState(curMac, 1);
                                ConnectPop.getInstance().updateFloatState(state, null);
                                connectStateMaps.put(curMac, 1);
                                HyLog.e(TAG_SCAN, "showConnectWindow put blemac : " + curMac + " , state:" + 1);


                                // Qcy-protocol devices drop any current link and reconnect through
                                // their HeadsetClient. Others go through BtUtils.connectDevice
                                // with both the classic and the BLE mac.
                                if (Producter.isQcyProtocol(scanDevice.name)) {
                                    if (QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).isConnected()) {
                                        QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).disconnect();
                                    }
                                    //连接耳机
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).connect(curMac, Producter.isJL(Producter.getNameByType(type)));
                                } else {
                                    boolean isc = BluetoothUtil.isConnected(scanDevice.classicMac, BluetoothAdapter.getDefaultAdapter());
                                    HyLog.e("设备是否已连接BT  " + isc + " , 是否有配对记录 :" + isBond + " , isPairEnable : " + isPair);

                                    BtUtils.getInstance().connectDevice(scanDevice.classicMac, scanDevice.bleMac); //连接BT
                                }


                            } else {
                                HyLog.e(TAG_SCAN, "showConnectWindow ignore");
                            }
                        } else if (broadcastInfo != null) {
                            ConnectPop.getInstance().showConnectWindow(MainActivity.this, scanDevice, false, broadcastInfo);
                        }

                    } else {
                        // A device that no longer reports open has its cancel time reset to 0L,
                        // its window hidden and its state set to 0.
                        if (scanDevice.bleMac != null) {
                            HyLog.e("connectPopLastCancelTimeMap  重置忽略时间 " + scanDevice.bleMac);
                            connectPopLastCancelTimeMap.put(scanDevice.bleMac, 0L);
                        }

                        ConnectPop.getInstance().hideConnectWindow(scanDevice);
                        HyLog.e(TAG_SCAN, "showConnectWindow put blemac : " + curMac + " , state:" + 0);
                        connectStateMaps.put(curMac, 0);
                    }
                }
            }

            @Override
            public void onStartScan() {
                isScaning = true;
                HyLog.e("扫描开始");
            }

            @Override
            public void onStopSan() {
                isScaning = false;
                HyLog.e("扫描结束 " + isDebug);
            }
        });
    }

    /**
     * Loops over every HeadsetClient held by QcyManagerHelper and gives each a new callback
     * object. It runs in onCreate and again for each supported device found by the scan, so later
     * clients get callbacks as well.
     */
    private void setSDKListener() {

        HashMap<String, HeadsetClient> maps = QcyManagerHelper.getInstance().getAllClients();
        Iterator iterator = maps.keySet().iterator();
        while (iterator.hasNext()) {
            String mac = (String) iterator.next();
            if (maps.get(mac) != null) {
                maps.get(mac).setHeadsetCallback(new HeadsetCallback() {
                    @Override
                    public void onBatteryChange(String curMac, int left, int right, int box, boolean isLeftCharging, boolean isRightCharging, boolean isBoxCharging) {
                        HyLog.e("headset callback onBatteryChange mac: + "+curMac +" , leftBattery: " + left + " , rightBattery : " + right + " , boxBattery : " + box + " , isLeftCharge : " + isLeftCharging + " , isRightCharge : " + isRightCharging + " , isBoxCharge : " + isBoxCharging);
                        Battery battery = new Battery(curMac, left, right, box, isLeftCharging, isRightCharging, isBoxCharging);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        if (null != settings) {
                            settings.setBattery(battery);
                            updateSettings(curMac, settings);

                            boolean isNotify = settings.getNotify() == 1;

                            HyLog.e("isNotify :" + isNotify);
                            if (isNotify) {
                                sendBatteryNotify(settings);
                            }
                        }
                        EventBus.getDefault().post(battery);
                        ConnectState state = new ConnectState(curMac, 2);
                        ConnectPop.getInstance().updateFloatState(state, battery);
                    }

                    @Override
                    public void onButtonFunctionChange(String curMac, HashMap hashMap) {
                        HyLog.e("headset callback onButtonFunctionChange HashMap: " + hashMap.size() + " , mac : " + curMac);
                        Set<String> keys = (Set<String>) hashMap.keySet();
                        Iterator iter_key = keys.iterator();
                        while (iter_key.hasNext()) {
                            String key = (String) iter_key.next();
                            Object value = hashMap.get(key);
                            HyLog.e("headset callback onButtonFunctionChange HashMap key : " + key + " , value : " + value.toString());
                        }

                        // The key map from the client is saved as received and then posted.
                        ButtonFunction buttonFunction = new ButtonFunction(curMac, hashMap);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        if (null != settings) {
                            settings.setButtonFunction(buttonFunction);
                            updateSettings(curMac, settings);
                        }

                        EventBus.getDefault().post(buttonFunction);
                    }

                    public void onCharacterDataReceive(String curMac, UUID uuid, byte[] bytes) {
                        HyLog.e("headset callback onCharacterDataReceive uuid: " + uuid.toString() + " , mac : " + curMac);
                    }

                    public void onCharacteristicFounded(String curMac, ArrayList arrayList) {
                        HyLog.e("headset callback onCharacteristicFounded arrayList: " + arrayList.size() +" , mac : " + curMac);
                    }

                    @Override
                    public void onConnectionStateChange(final String curMac, int b) {
                        HyLog.e("headset callback onConnectionStateChange newState: " + b +" , mac : " + curMac);

                        // The raw state is written to the map first, so the branches below already
                        // see the new value.
                        connectStateMaps.put(curMac, b);
                        HyLog.e(TAG_SCAN, "showConnectWindow put blemac : " + curMac + " , state:" + 1);
                        // On connect the client is added again, the classic mac from the helper's
                        // BLE-mac map is paired and saved, and 500 ms later battery, version and
                        // EQ are requested.
                        if (b == 2) {
                            QcyManagerHelper.getInstance().addClient(curMac, MainActivity.this);

                            if (QcyManagerHelper.getInstance().getBleMacs() != null && QcyManagerHelper.getInstance().getBleMacs().get(curMac) != null) {
                                ScanDevice scanDevice1 = (ScanDevice) QcyManagerHelper.getInstance().getBleMacs().get(curMac);
                                if (scanDevice1 != null) {
                                    String classMac = scanDevice1.classicMac;
                                    HyLog.e("curMac : " + curMac + " , classicMac : " + classMac);
                                    pairDevice(classMac); //配对BT
                                    saveDevice(curMac, scanDevice1.name, classMac);
                                }
                            }

                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HyLog.e("getBattery");
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).requestBattery();
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).requestVersion();
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).requestEqData();
                                }
                            }, 500);
                        } else if (b == 0) {
                            boolean isReconnect = false;
                            // Index 0 of fragmentCardList is the FragmentHome page built in
                            // initViewPager; it is refreshed on each disconnect.
                            FragmentHome fragmentHome = (FragmentHome) fragmentCardList.get(0).getDataFragment();
                            fragmentHome.updateData();
                            List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(MainActivity.this).getDevicess();
                            HyLog.e("device list size : " + devices.size());

                            String deviceName = "";
                            boolean isBind = false;
                            for (int i = 0; i < devices.size(); i++) {
                                DeviceSettings settings = devices.get(i);
                                HyLog.e("device item mac: " + settings);

                                if (settings.getBleMac().equalsIgnoreCase(curMac)) {
                                    deviceName = settings.getName();
                                    isBind = true;
                                    break;
                                }
                            }


                            // The map was just set to b, which is 0 here, so the state check
                            // passes and isReconnect equals isBind. Any stored device reconnects
                            // at once.
                            if (connectStateMaps.containsKey(curMac)) {
                                int bleState = connectStateMaps.get(curMac);
                                if (bleState != 1 && bleState != 2) {
                                    isReconnect = isBind;
                                }
                            } else {
                                isReconnect = isBind;
                            }

                            HyLog.e("是否重新连接 " + curMac + " : " + isReconnect + " , OtaActivity.isOtaRunning : " + OtaActivity.isOtaRunning + " ");
                            if (isReconnect) {
                                try {
                                    QcyManagerHelper.getInstance().addClient(curMac, MainActivity.this);
                                    // The reconnect is wrapped so that a failing connect is logged
                                    // and does not leave the callback.
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMac).connect(curMac, Producter.isJL(deviceName));
                                } catch (Exception error) {
                                    HyLog.e("connectDevice error : " + error);
                                    error.printStackTrace();
                                }
                            }

                            // The battery notification is removed only when the device that
                            // dropped is the one it shows.
                            if (null != currentNotifySettings) {
                                if (currentNotifySettings.getBleMac().equalsIgnoreCase(curMac)) {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(android.os.Process.myPid());
                                }
                            }
                        }
                        ConnectState state = new ConnectState(curMac, b);
                        EventBus.getDefault().post(state);
                        ConnectPop.getInstance().updateFloatState(state, null);
                    }

                    @Override
                    public void onDiyanshiChangeChange(String curMac, boolean isOpen) {
                        HyLog.e("headset callback onDiyanshiChangeChange gameMode: " + isOpen +" , mac : " + curMac);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        if (null != settings) {
                            settings.setGameMode(isOpen);
                            updateSettings(curMac, settings);
                        }

                        // Game mode goes out as a MessageEntity with ACTION_GAME_MODE, the mac and
                        // the boolean.
                        MessageEntity messageEntity = MessageEntity.obtainMessage();
                        messageEntity.mWhat = MessageEntity.ACTION_GAME_MODE;
                        messageEntity.mac = curMac;
                        messageEntity.mMsg = isOpen;
                        EventBus.getDefault().post(messageEntity);
                    }

                    @Override
                    public void onEQDataChange(String curMac, int i, int index, int i2, byte[] eqData) {
                        HyLog.e("headset callback onEQDataChange index: " + index + " , i1: " + i + " , i2 :" + i2 + " , eqData size " + eqData.length + " data: " + BytesLogUtil.byte2String(eqData) + " data2: " + BytesLogUtil.bytes2Hex(eqData));

                        String modelName = getResources().getString(R.string.mode_default);
                        // Maps preset indexes to names; unknown indexes keep the default name.
                        // Example: -1 becomes custom and is stored as 255, 3 becomes heavy bass, 7
                        // stays default.
                        switch (index) {
                            case -1:
                                modelName = getResources().getString(R.string.mode_custom);
                                index = 255;
                                break;
                            case 255://自定义
                                modelName = getResources().getString(R.string.mode_custom);
                                break;
                            case 1:
                                modelName = getResources().getString(R.string.mode_default);
                                break;
                            case 3:
                                modelName = getResources().getString(R.string.mode_heavy_bass);
                                break;
                            case 4:
                                modelName = getResources().getString(R.string.mode_rock);
                                break;
                            case 2:
                                modelName = getResources().getString(R.string.mode_popular);
                                break;
                            case 6:
                                modelName = getResources().getString(R.string.mode_classical);
                                break;
                            case 5:
                                modelName = getResources().getString(R.string.mode_soft);
                                break;
                        }

                        EqData eqData1 = new EqData(curMac, index, eqData, modelName);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        if (null != settings) {
                            // The stored EQ list is replaced by this single entry, unlike the
                            // frame path, which appends.
                            List<EqData> lists = new ArrayList<>();
                            lists.add(eqData1);
                            settings.setEqData(lists);
                            updateSettings(curMac, settings);
                        }
                        EventBus.getDefault().post(eqData1);
                    }

                    @Override
                    public void onError(String curMac, int i) {
                        HyLog.e("headset callback onError errorCode: " + i+" , mac : " +curMac);
                    }

                    @Override
                    public void onLedModeChange(String curMac, boolean isOpen) {
                        HyLog.e("headset callback onLedModeChange b: " + isOpen+" , mac : " + curMac);
                    }

                    @Override
                    public void onMusicControlChange(String curMac, boolean isOpen) {
                        HyLog.e("headset callback onMusicControlChange b: " + isOpen +" , mac : " + curMac);
                    }

                    @Override
                    public void onNoiseValueChange(String curMac, int model, int strength) {
                        HyLog.e("headset callback onNoiseValueChange mode: " + model + " , noiseValue : " + strength+" , mac : " + curMac);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        // Anc is built directly from the reported mode and strength; only a stored
                        // device has it saved, but the event is always posted.
                        Anc anc = new Anc(curMac, model, strength);
                        if (null != settings) {
                            settings.setAnc(anc);
                            updateSettings(curMac, settings);
                        }
                        EventBus.getDefault().post(anc);
                    }

                    @Override
                    public void onRuerChange(String curMac, boolean isOpen) {
                        HyLog.e("headset callback onRuerChange b: " + isOpen+" , mac : " + curMac);
                    }

                    @Override
                    public void onSleepChange(String curMac, boolean isOpen) {
                        HyLog.e("headset callback onSleepChange b: " + isOpen +" , mac : " + curMac);
                    }

                    @Override
                    public void onTestActionChange(String curMac, int i) {
                        HyLog.e("headset callback onTestActionChange i: " + i +" , mac : " +curMac);
                    }

                    @Override
                    public void onVersionReceive(String curMac, String leftVersion, String rightVersion) {
                        HyLog.e("headset callback onVersionReceive leftVersion: " + leftVersion + " , rightVersion : " + rightVersion+" , mac : " + curMac);
                        Version version = new Version(curMac, leftVersion, rightVersion);
                        DeviceSettings settings = getSettingsByMac(curMac);
                        if (null != settings) {
                            settings.setVersion(version);
                            updateSettings(curMac, settings);

                            // A received version starts the server version lookup for the stored
                            // device's name and type.
                            DataRequestHelper.getInstance(MainActivity.this).getVersion(settings.getName(), Producter.getTypeByName(settings.getName()));
                        }

                        EventBus.getDefault().post(version);
                    }

                    @Override
                    public void onVoiceValueChange(String curMac, int i, int i1, int i2) {
                        HyLog.e("headset callback onVoiceValueChange i: " + i + " , i1 : " + i1 + " , i2 : " + i2+" , mac : " + curMac);
                    }
                });
            }
        }
    }

    private void startLocation(final String curMAC) {

        // Both privacy calls on AMapLocationClient are made before LocationUtils starts its single
        // fix.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);

        LocationUtils.getInstance().startOnceLocationBaidu(new LocationUtils.LocationResultListener() {
            @Override
            public void onResult(double longitude, double latitude) {

                // The fix is saved as floats on this mac's stored entry; a mac with no stored
                // entry drops the result.
                DeviceSettings settings = getSettingsByMac(curMAC);
                if (null != settings) {
                    settings.setLongitude((float) longitude);
                    settings.setLatitude((float) latitude);
                    HyLog.e("更新定位信息 ：" + curMAC + " , 经纬度 ：" + settings.getLongitude() + "," + settings.getLatitude());
                    updateSettings(curMAC, settings);
                }

            }
        });
    }

    /**
     * Returns the first stored entry whose BLE mac matches, ignoring case, or null. Callers change
     * the returned object and pass it to updateSettings to have the change saved.
     */
    private DeviceSettings getSettingsByMac(String curMac) {
        List<DeviceSettings> lists = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        for (int i = 0; i < lists.size(); i++) {
            DeviceSettings settings = lists.get(i);
            if (curMac.equalsIgnoreCase(settings.getBleMac())) {
                return settings;
            }
        }
        return null;
    }

    /**
     * Replaces the first entry with the same BLE mac and writes the list back. With no match
     * nothing is written, so a device must first be added by saveDevice.
     */
    private void updateSettings(String curMac, DeviceSettings settings) {
        List<DeviceSettings> lists = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            DeviceSettings settings1 = lists.get(i);
            if (curMac.equalsIgnoreCase(settings1.getBleMac())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            lists.set(index, settings);
            SharePreferencesUtil.getSharedPreferences(this).setDevices(lists);
        }
    }

    // 管理fragment
    public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager mFragmentManager;
        private List<SocialFragment> fragmentList;
        /**
         * One tag per page that is currently instantiated, keyed by the page's data type.
         */
        private List<MainFragmentTag> tagList;

        public FragmentViewPagerAdapter(FragmentManager fm,
                                        List<SocialFragment> fragmentarrayList) {
            super(fm);
            tagList = new ArrayList<>();
            this.mFragmentManager = fm;
            this.fragmentList = fragmentarrayList;
            // Writes the outer activity's currentPager field, not a field of the adapter.
            currentPager = 0;
        }

        /**
         * Builds the tag in the form FragmentPagerAdapter uses for its fragments. Example:
         * container id 2131231000 and position 1 give "android:switcher:2131231000:1".
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }

        private void removeTag(MainFragmentTag tag) {
            if (tagList != null && tagList.size() > 0) {
                int index = -1;
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getDataType() == tag.getDataType()) {
                        index = i;
                        break;
                    }
                }

                tagList.remove(index); //移除tag
            }
        }

        /**
         * A tag is added only if no tag with the same data type exists, so re-instantiating a page
         * does not add a second one.
         */
        private void addTag(MainFragmentTag tag) {
            if (tagList != null) {
                boolean isAdd = true;
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getDataType() == tag.getDataType()) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    tagList.add(tag); //添加tag
                }
            }
        }

        /**
         * Returns the index of the last tag with the given type, or -1.
         */
        private int getDataFragment(int type) {
            int index = -1;
            if (tagList != null && tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    if (type == tagList.get(i).getDataType()) {
                        index = i;
                    }
                }
            }
            return index;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position).getDataFragment();
        }

        /**
         * 当Viewpager加载页面时来实例化instantiateItem() 方法。这个方法获得容器（Viewpager）和位置信息（position），生成Key，获得Fragment并将它们加入到容器中
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag is recorded before the superclass looks up or creates the fragment for this
            // position.
            if (fragmentList != null && fragmentList.size() > 0) {
                HyLog.e(TAG, "instantiateItem 添加 fragment tag = " + makeFragmentName(container.getId(), position) + ",type = " + fragmentList.get(position).getDataType());
                addTag(new MainFragmentTag(fragmentList.get(position).getDataType(), makeFragmentName(container.getId(), position)));
            }

            return super.instantiateItem(container, position);
        }

        /**
         * 当Viewpager卸载页面时来实例化destroyItem() 方法。它获取了容器（Viewpager）和位置并销毁了它所包含的Fragment
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's tag is removed before the superclass detaches the fragment.
            if (fragmentList != null && fragmentList.size() > 0) {
                HyLog.e(TAG, "instantiateItem 添加 fragment tag = " + makeFragmentName(container.getId(), position) + ",type = " + fragmentList.get(position).getDataType());
                removeTag(new MainFragmentTag(fragmentList.get(position).getDataType(), makeFragmentName(container.getId(), position)));
            }
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Pairs a page's data type with its fragment tag string.
     */
    public class MainFragmentTag {
        private String fragmentTag;
        private int dataType;

        public MainFragmentTag(int type, String str) {
            setDataType(type);
            setFragmentTag(str);
        }

        private void setDataType(int type) {
            this.dataType = type;
        }

        public int getDataType() {

            return dataType;
        }

        private void setFragmentTag(String fragment_name) {
            this.fragmentTag = fragment_name;
        }

        public String getFragmentTag() {

            return fragmentTag;
        }
    }

    /**
     * The order sets the page index: 0 home (600), 1 web (603), 2 social (604), 3 about (605).
     * Other code casts index 0 to FragmentHome.
     */
    List<SocialFragment> fragmentCardList = new ArrayList<>();
    FragmentViewPagerAdapter mainPagerAdapter = null;

    /**
     * Holds the data type of the selected page: 600 for home, 603 for web, 604 for social, 605 for about.
     */
    private int currentPager = 601;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected page's data type, not its position; positions outside the list
            // are ignored.
            if (position < fragmentCardList.size()) {
                currentPager = fragmentCardList.get(position).getDataType();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViewPager() {

        SocialFragment mainFragment = new SocialFragment(new FragmentHome(), 600);
        SocialFragment mainFragment1 = new SocialFragment(new FragmentWeb(), 603);
        SocialFragment fragmentSocial = new SocialFragment(new FragmentSocial(), 604);
        SocialFragment fragmentAbout = new SocialFragment(new FragmentAbout(), 605);
        fragmentCardList.add(mainFragment);
        fragmentCardList.add(mainFragment1);
        fragmentCardList.add(fragmentSocial);
        fragmentCardList.add(fragmentAbout);
        mainPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentCardList);
        // Swiping is turned off through setNoScroll, so pages change only through the tabs.
        main_viewpager.setAdapter(mainPagerAdapter);

        main_viewpager.setOnPageChangeListener(onPageChangeListener);
        main_viewpager.setNoScroll(true);
        // The limit covers every page, so all four fragments stay alive; other code gets
        // FragmentHome from index 0.
        main_viewpager.setOffscreenPageLimit(3);
    }


    /**
     * Indexed together with the tabs: entry i supplies the title and image of tab i, and both
     * arrays have one entry per page.
     */
    private int[] titles = {R.string.hy_string_home, R.string.hy_string_discover, R.string.hy_string_social, R.string.about};
    private int[] mImgs = {R.drawable.main_discover_tab_selector, R.drawable.main_home_tab_selector, R.drawable.main_discover_tab_selector, R.drawable.main_user_tab_selector};
    private TabLayout main_tab_ly;

    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // getCustomView is set for each tab in initTabLy; the colour changes only when the
            // tv_name view is found.
            TextView textView = tab.getCustomView().findViewById(R.id.tv_name);
            if (null != textView) {
                textView.setTextColor(getResources().getColor(R.color.main_text_select));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView textView = tab.getCustomView().findViewById(R.id.tv_name);
            if (null != textView) {
                textView.setTextColor(getResources().getColor(R.color.main_text_unselect));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void initTabLy() {
        main_tab_ly.setSelectedTabIndicatorHeight(0);
        // setupWithViewPager creates one tab per adapter page, so this must run after
        // initViewPager has set the adapter.
        main_tab_ly.setupWithViewPager(main_viewpager);

        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = main_tab_ly.getTabAt(i);
            if (null != tab) {
                // The last tab uses the user layout and the others the shared tab layout. Tab 0
                // starts in the selected colour because the listener is attached only after this
                // loop.
                if (i == titles.length - 1) {
                    tab.setCustomView(R.layout.main_item_tab_user);
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                    if (i == 0) {
                        textView.setTextColor(getResources().getColor(R.color.main_text_select));
                    }
                    textView.setText(titles[i]);
                    ImageView view = (ImageView) tab.getCustomView().findViewById(R.id.iv_img);
                    view.setImageResource(mImgs[i]);
                } else {
                    tab.setCustomView(R.layout.main_item_tab);
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
                    if (i == 0) {
                        textView.setTextColor(getResources().getColor(R.color.main_text_select));
                    }
                    textView.setText(titles[i]);
                    ImageView view = (ImageView) tab.getCustomView().findViewById(R.id.iv_img);
                    view.setImageResource(mImgs[i]);
                }
            }
        }

        main_tab_ly.setOnTabSelectedListener(mOnTabSelectedListener);
    }

    private void initViews() {
        main_viewpager = findViewById(R.id.tab_main_viewpager);
        main_tab_ly = findViewById(R.id.main_tab_ly);
        // The pager must come before the tabs, since initTabLy reads the adapter.
        initViewPager();
        initTabLy();
    }

    @Override
    public void onBackPressed() {
        // In delete mode Back only leaves the mode and refreshes the home page.
        if (FragmentHome.isDeleteMode) {
            FragmentHome fragment = (FragmentHome) fragmentCardList.get(0).getDataFragment();
            fragment.updateData();
            FragmentHome.isDeleteMode = false;
        } else {
            // Two Back presses within 1500 ms send the user to the home screen without finishing
            // this activity; the first press only arms the flag. Example: presses at 0 ms and 900
            // ms go home, while a second press at 2000 ms just arms it again.
            if (exit) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                exit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 1500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyLog.e("MainActivity onCreate");
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.bg_default));
        setContentView(R.layout.activity_tab_main);

        WebViewManager.getInstance().initialize(this);


        // The adapter-state receiver is registered before the managers start, so STATE_ON or
        // STATE_OFF during startup is still handled.
        registerReceiver(mBluetoothStateLReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        initPermission();
        initViews();

        initSDK();
        // the supported models (the server's list) that the scan and the device list match against
        DataRequestHelper.getInstance(this).getAppList(this);

        // Runs after initSDK, because it calls into QcyManagerHelper and PodsManager.
        initConnect();

        // Runs after initConnect, so the clients initConnect created get callbacks.
        setSDKListener();

        EventBus.getDefault().register(this);

        initServiceChannel();

        initBroadcast();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications left from an earlier run are cleared at startup.
        notificationManager.cancelAll();
    }

    /**
     * 初始化服务环境
     */
    private void initServiceChannel() {
        // Creates "service_channel" at minimum importance with lights and vibration off and hidden
        // on the lock screen. Both notification builders refer to this channel on Android O and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = null;
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel("service_channel");
            }
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("service_channel", "background_service", NotificationManager.IMPORTANCE_MIN);
            }
            notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//设置是否应在锁定屏幕上显示此频道的通知
            notificationChannel.enableVibration(false);//设置是否应该为此频道的通知振动
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        HyLog.e("main onDestroy");
        // Both receivers, the EventBus subscription, the scan loop and the PodsManager listener
        // registered during onCreate are released here.
        unregisterReceiver(mBluetoothStateLReceiver);
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        scanHandler.removeCallbacksAndMessages(null);
        PodsManager.getInstance().removePodsManagerListener(podsManagerListener);
        super.onDestroy();
    }

    /**
     * Sends a command, and optional data, to BleScanService. On Android O and later a background
     * app must use startForegroundService, so the app's background state picks the call. Any
     * exception is logged.
     */
    private void sendCommand(int cmd, Serializable data) {
        HyLog.e("sendCommand command= " + cmd);
        try {
            Intent serviceIntent = new Intent(this, BleScanService.class);
            serviceIntent.putExtra("cmd", cmd);
            if (data != null) {
                serviceIntent.putExtra("data", data);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (MyApplication.getInstance().isBackground()) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            HyLog.e("startService Exception --------> " + e);
        }
    }

    private boolean exit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and every other key go to the default handling; only this log is added.
        HyLog.e(TAG, "KEYCODE_BACK currentState =");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                return super.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        isFront = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        HyLog.e("MainActivity onResume");
        if (!isCheck) {
            checkPermissionEnable();
        }
        isFront = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isFront = false;
        super.onStop();
    }

    /**
     * Static pairing state. currentPairClassMac is set by pairDevice and compared without case in
     * the bond and A2DP branches, and its initial "" matches no real address.
     */
    public static String currentPairClassMac = "";
    public static String currentPairBleMac = "";
    /**
     * Mac that the ConnectState and ButtonFunctionDetail subscribers compare against.
     */
    public static String currentBtMac = "";
    public static boolean isShowScanLog = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState device) {
        HyLog.e("onGetMessage : " + device.toString());

        // When any ConnectState reports 2, each discovered device that Utils.bleMacToBtMac pairs
        // with currentBtMac is connected. On API 25 and below this is bond plus RFCOMM; newer
        // versions use BluetoothUtil.connect with HeadsetCore's adapter and profile proxies.
        if (device.getConnectState() == 2) {
            if (!Utils.isEmptyList(deviceList)) {
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothDevice bluetoothDevice = deviceList.get(i);
                    if (bluetoothDevice != null && Utils.bleMacToBtMac(currentBtMac, bluetoothDevice.getAddress())) {
                        HyLog.e("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            bondAndConnect(bluetoothDevice);
                        } else {
                            HeadsetCore qcyCore = HeadsetCore.getInstance();
                            BluetoothUtil.connect(bluetoothDevice.getAddress(), qcyCore.getBluetoothAdapter(), qcyCore.getHeadsetProxy(), qcyCore.getA2dpProxy());
                        }
                    }
                }
            }
        }
    }

    private void showTip(String msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ButtonFunctionDetail detail) {
        // Only details for currentBtMac are saved; the mac is used to look up the stored entry,
        // which is updated and written back.
        if (!detail.getAddress().equalsIgnoreCase(currentBtMac)) {
            return;
        }
        HyLog.e("onGetMessage buttonFunction: " + detail.getButtonFunction().toString());
        DeviceSettings settings = getSettingsByMac(currentBtMac);
        settings.setButtonFunction(detail.getButtonFunction());
        updateSettings(currentBtMac, settings);
    }

    /**
     * Priority 100 puts this subscriber ahead of lower-priority MessageEntity subscribers on the
     * same posting thread. An OTA start stops the scan loop and an OTA end starts it again; for
     * example, mMsg true calls setScanState(false).
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEntity msg) {
        HyLog.e("onGetMessage main : " + msg);
        switch (msg.mWhat) {
            case MessageEntity.ACTION_OTA_STATE:
                boolean isOta = (boolean) msg.mMsg;
                setScanState(!isOta);

                break;
        }
    }
}
