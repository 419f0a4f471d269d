/*
 * Static helpers that connect the earbud Bluetooth layer to per-device settings, UI events and
 * notifications. Incoming data arrives two ways: raw frames parsed by analysisHyProtocolData, and
 * SDK callbacks installed by setSDKListener. Both usually load DeviceSettings by MAC through
 * SharePreferencesUtil, change one part, save it back and post the new value on the default
 * EventBus. Battery updates also refresh the floating ConnectPop and can raise a notification on
 * "service_channel", so initServiceChannel has to run first on Android 8 and later for that
 * notification to appear. Other helpers register broadcast receivers, start or stop discovery,
 * pair and connect classic Bluetooth, and keep the saved device list keyed by BLE and classic MAC.
 */
package com.oblator.smartTws.main.util;

import android.annotation.SuppressLint;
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
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.headset.core.HeadsetCore;
import app.headset.core.HeadsetCallback;
import app.headset.core.HeadsetClient;
import app.util.BluetoothUtil;

import com.amap.api.location.AMapLocationClient;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.ScanDevice;
import com.oblator.smartTws.bean.eventbus.Anc;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.bean.eventbus.GameModeState;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.bean.eventbus.Version;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.main.receiver.NetWorkReceiver;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.ui.social.SocialFragment;
import com.oblator.smartTws.ui.home.FragmentHome;
import com.oblator.smartTws.ui.home.OtaActivity;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.BytesLogUtil;
import com.oblator.smartTws.utils.ClsUtils;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.HyProtocolUtils;
import com.oblator.smartTws.utils.LocationUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.Utils;
import com.oblator.smartTws.view.BatteryView;
import com.oblator.smartTws.view.pop.ConnectPop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class DeviceSettUtil {
    /**
     * UUID for the RFCOMM socket that bondAndConnect opens to a bonded device. It is parsed with
     * UUID.fromString on each connection attempt.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Log tag passed to HyLog for the connection-window message written in
     * onConnectionStateChange.
     */
    public static final String TAG_SCAN = "Scan";


    /**
     * Parses one reply frame from the connector. The unsigned byte at index 2 selects the command
     * group, and the one at index 3 selects the sub-command. The connector's address keys every
     * settings lookup and every posted event. With a null connector the address stays empty.
     * vendorId and productId are read only by the battery branch.
     */
    public static void analysisHyProtocolData(Context context, boolean isSelected, byte[] bytes, HyPodsConnector connector, Handler mhandler, String vendorId, String productId) {
        String devieAdress = "";
        if (connector != null) {
            devieAdress = connector.getDeviceAddress();
        }

        HyLog.e("收到数据 ： " + BytesLogUtil.byte2String(bytes));
        // The command byte at index 3 is read next, so this check requires at least four bytes.
        if (bytes.length > 3) {
            byte byte1 = bytes[0];
            byte byte2 = bytes[1];
            // Masking with 0xFF turns the signed bytes into 0..255, so the switch labels can
            // match. Without the mask, 0x82 would read as -126 and never hit case 0x82.
            int byte3 = bytes[2] & 0xFF;
            int byte4 = bytes[3] & 0xFF;

            switch (byte3) {
                case 0x82:
                    switch (byte4) {
                        //获取耳机设置状态
                        case 1: {
                            HyLog.e("TWS 获取耳机设置状态：" + BytesLogUtil.byte2String(bytes));
                            // The button-settings reply reads odd offsets 5 through 19, so a frame
                            // needs at least 20 bytes.
                            if (bytes.length > 19) {
                                // Function ids sit at every other byte from offset 5: left double,
                                // triple, quadruple and long-long press first, then the same four
                                // for the right earbud.
                                int left_docuble_function = bytes[5] & 0xFF;
                                int left_three_function = bytes[7] & 0xFF;
                                int left_four_function = bytes[9] & 0xFF;
                                int left_longlong_function = bytes[11] & 0xFF;
                                int right_docuble_function = bytes[13] & 0xFF;
                                int right_three_function = bytes[15] & 0xFF;
                                int right_four_function = bytes[17] & 0xFF;
                                int right_longlong_function = bytes[19] & 0xFF;

                                // Settings are updated and events are posted only when a record
                                // exists for this address. A frame for an unsaved device is parsed
                                // and then dropped.
                                DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, devieAdress);
                                if (settings != null) {
                                    // Keys are local button slots. "1", "3", "5" and "9" are the
                                    // left double, triple, quadruple and long-long presses, and
                                    // "2", "4", "6" and "10" are the same presses on the right.
                                    // HyProtocolUtils translates each protocol value into a local
                                    // function id before it is stored.
                                    HashMap maps = new HashMap<>();
                                    maps.put("3", HyProtocolUtils.getLocalFuncIdByHyProtocol(left_three_function));
                                    maps.put("5", HyProtocolUtils.getLocalFuncIdByHyProtocol(left_four_function));
                                    maps.put("9", HyProtocolUtils.getLocalFuncIdByHyProtocol(left_longlong_function));
                                    maps.put("4", HyProtocolUtils.getLocalFuncIdByHyProtocol(right_three_function));
                                    maps.put("6", HyProtocolUtils.getLocalFuncIdByHyProtocol(right_four_function));
                                    maps.put("10", HyProtocolUtils.getLocalFuncIdByHyProtocol(right_longlong_function));
                                    maps.put("1", HyProtocolUtils.getLocalFuncIdByHyProtocol(left_docuble_function));
                                    maps.put("2", HyProtocolUtils.getLocalFuncIdByHyProtocol(right_docuble_function));
                                    ButtonFunction buttonFunction = new ButtonFunction(devieAdress, maps);

                                    settings.setButtonFunction(buttonFunction);
                                    HyLog.e("updateSettings: 调用类 updateSettings：===>2222222");
                                    // Saving comes before posting, so a subscriber that rereads
                                    // the stored settings sees the new mapping. Both the
                                    // ButtonFunction and the whole DeviceSettings object are
                                    // posted.
                                    SharePreferencesUtil.updateSettings(context, devieAdress, settings);
                                    EventBus.getDefault().post(buttonFunction);
                                    EventBus.getDefault().post(settings);
                                }
                            }
                            break;
                        }
                        case 2: {
                            // The EQ reply needs 16 bytes: the type at index 4 and ten band values
                            // at indices 5 through 14.
                            if (bytes.length >= 16) {
                                int eq = bytes[4] & 0xFF;
                                HyLog.e("updateSettings: 调用类 updateSettings：===>" + eq);
                                DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, devieAdress);

                                if (settings != null) {
                                    byte[] eqData = new byte[10];
                                    // The protocol EQ id is mapped to a local type. Type 255 takes
                                    // its ten bands straight from the frame, and types 1 through 6
                                    // use the fixed tables below. Any other value leaves all ten
                                    // bands at zero, because a new byte array starts zeroed.
                                    // Example: local type 3 yields 8, 7, 5, 4 followed by six
                                    // zeros.
                                    int eqValue = HyProtocolUtils.getLocalEqTypeByHyProtocol(eq);
                                    if (eqValue == 255) {
                                        // Copies frame bytes 5..14 into bands 0..9. Masking and
                                        // then casting back to byte keeps the same bit pattern, so
                                        // negative gains arrive unchanged.
                                        eqData[0] = (byte) (bytes[5] & 0xFF);
                                        eqData[1] = (byte) (bytes[6] & 0xFF);
                                        eqData[2] = (byte) (bytes[7] & 0xFF);
                                        eqData[3] = (byte) (bytes[8] & 0xFF);
                                        eqData[4] = (byte) (bytes[9] & 0xFF);
                                        eqData[5] = (byte) (bytes[10] & 0xFF);
                                        eqData[6] = (byte) (bytes[11] & 0xFF);
                                        eqData[7] = (byte) (bytes[12] & 0xFF);
                                        eqData[8] = (byte) (bytes[13] & 0xFF);
                                        eqData[9] = (byte) (bytes[14] & 0xFF);
                                    } else if (eqValue == 1) {
                                        //默认
                                        eqData[0] = 0;
                                        eqData[1] = 0;
                                        eqData[2] = 0;
                                        eqData[3] = 0;
                                        eqData[4] = 0;
                                        eqData[5] = 0;
                                        eqData[6] = 0;
                                        eqData[7] = 0;
                                        eqData[8] = 0;
                                        eqData[9] = 0;

                                    } else if (eqValue == 2) {
                                        //流行
                                        eqData[0] = -6;
                                        eqData[1] = 5;
                                        eqData[2] = -3;
                                        eqData[3] = -2;
                                        eqData[4] = 5;
                                        eqData[5] = 4;
                                        eqData[6] = -4;
                                        eqData[7] = -3;
                                        eqData[8] = 6;
                                        eqData[9] = 4;
                                    } else if (eqValue == 3) {
                                        //重低音
                                        eqData[0] = 8;
                                        eqData[1] = 7;
                                        eqData[2] = 5;
                                        eqData[3] = 4;
                                        eqData[4] = 0;
                                        eqData[5] = 0;
                                        eqData[6] = 0;
                                        eqData[7] = 0;
                                        eqData[8] = 0;
                                        eqData[9] = 0;
                                    } else if (eqValue == 4) {
                                        //摇滚
                                        eqData[0] = 7;
                                        eqData[1] = 6;
                                        eqData[2] = 2;
                                        eqData[3] = 1;
                                        eqData[4] = -3;
                                        eqData[5] = -4;
                                        eqData[6] = 2;
                                        eqData[7] = 1;
                                        eqData[8] = 4;
                                        eqData[9] = 5;
                                    } else if (eqValue == 5) {
                                        //轻松
                                        eqData[0] = 5;
                                        eqData[1] = -5;
                                        eqData[2] = -4;
                                        eqData[3] = -4;
                                        eqData[4] = 3;
                                        eqData[5] = 2;
                                        eqData[6] = 4;
                                        eqData[7] = 4;
                                        eqData[8] = 0;
                                        eqData[9] = 0;
                                    } else if (eqValue == 6) {
                                        //经典
                                        eqData[0] = 6;
                                        eqData[1] = 7;
                                        eqData[2] = 1;
                                        eqData[3] = 2;
                                        eqData[4] = -1;
                                        eqData[5] = 1;
                                        eqData[6] = -4;
                                        eqData[7] = -6;
                                        eqData[8] = -7;
                                        eqData[9] = -8;
                                    }

                                    // The display name is looked up from the local type, not the
                                    // protocol id. The EqData carries the address, the type, all
                                    // ten bands and that name.
                                    EqData data = new EqData(devieAdress, eqValue, eqData, HyProtocolUtils.getEqTypeNameByLocalType(context, eqValue));
                                    List<EqData> eqDatas = new ArrayList<>();
                                    // The stored EQ list replaces the fresh ArrayList. A non-empty
                                    // list is cleared first, so after the add it holds exactly
                                    // this one entry.
                                    eqDatas = SharePreferencesUtil.getSharedPreferences(context).getEqData(devieAdress);
                                    if (!Utils.isEmptyList(eqDatas)) {
                                        eqDatas.clear();
                                    }
                                    eqDatas.add(data);

                                    // The EQ list is set on the settings, which are then saved and
                                    // the EQ posted. The custom list is saved separately under
                                    // its own key.
                                    settings.setEqData(eqDatas);
                                    if (eqValue == 255) {
                                        //如果是自定义的 ， 需要保存起来
                                        SharePreferencesUtil.getSharedPreferences(context).saveCustomEqData(devieAdress, eqDatas);
                                    }
                                    HyLog.e("updateSettings: 调用类 updateSettings：===>33333333");
                                    // Only the EqData is posted here, not the whole settings
                                    // object as in the button branch.
                                    SharePreferencesUtil.updateSettings(context, devieAdress, settings);
                                    EventBus.getDefault().post(data);
                                }
                            }
                            break;
                        }
                        //游戏模式(迪燕士)
                        case 7: {
                            // The game-mode byte is forwarded as is in a GameModeState. It is not
                            // written into the saved settings in this branch.
                            int model = bytes[4] & 0xFF;
                            EventBus.getDefault().post(new GameModeState(devieAdress, model));

                            break;
                        }
                        //获取设备蓝牙名
                        case 8: {
                            // Only logs byte 4 as two hex digits. Nothing is stored or posted for
                            // this sub-command.
                            HyLog.e("TWS 设备蓝牙名：" + String.format("%02X", bytes[4]));
                            break;
                        }
                        //ANC状态
                        case 9: {
                            // Any ANC byte other than 2 or 3, including 0 and unknown values, is
                            // saved as mode 1. So this branch only ever stores 1, 2 or 3.
                            if (bytes.length > 4) {
                                int ancMode = bytes[4] & 0xFF;
                                HyLog.e("hy ancMode :" + ancMode);
                                DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, devieAdress);
                                if (settings != null) {
                                    Anc anc = settings.getAnc();
                                    // A stored Anc object is reused, so any fields besides mac and
                                    // mode keep their saved values. A new Anc is created only when
                                    // none was stored.
                                    if (anc == null) {
                                        anc = new Anc();
                                    }
                                    anc.setMac(devieAdress);

                                    if (ancMode == 2) {
                                        anc.setAncMode(2);
                                    } else if (ancMode == 3) {
                                        anc.setAncMode(3);
                                    } else {
                                        anc.setAncMode(1);
                                    }
                                    settings.setAnc(anc);
                                    HyLog.e("updateSettings: 调用类 updateSettings：===>444444444444");
                                    SharePreferencesUtil.updateSettings(context, devieAdress, settings);
                                    EventBus.getDefault().post(anc);
                                }
                            }
                            break;
                        }

                        //版本号
                        case 13: {
                            // The version string is three unsigned bytes joined with dots; for
                            // example 0x01, 0x02, 0x0A gives "1.2.10". The same string fills both
                            // the software and hardware fields.
                            String venr = (bytes[4] & 0xff) + "." + (bytes[5] & 0xff) + "." + (bytes[6] & 0xff);
                            Version version = new Version(devieAdress, venr, venr);
                            version.setVersionType(1);
                            version.setVersion(venr);
                            version.setVersionHard(venr);

                            HyLog.e("TWS 设备固件版本：" + venr);
                            DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, devieAdress);
                            // The version is attached to the loaded settings object only; no
                            // updateSettings call follows in this branch. The Version event is
                            // posted whether or not settings were found.
                            if (settings != null) {
                                settings.setVersion(version);
                            }
                            EventBus.getDefault().post(version);
                            break;
                        }
                        //电量通知
                        case 12: {
                            int batteryLeft = bytes[4] & 0xFF;
                            int batteryRight = bytes[5] & 0xFF;
                            int batteryBox = bytes[6] & 0xFF;
                            HyLog.e("TWS batteryBox :" + batteryBox + " , batteryLeft :" + batteryLeft + " , batteryRight :" + batteryRight);

                            // 255 marks charging; checked before clamping to 100
                            boolean isLeftCharging = batteryLeft == 255 ? true : false;
                            boolean isRightCharging = batteryRight == 255 ? true : false;
                            boolean isBoxCharging = batteryBox == 255 ? true : false;

                            // Values above 100 are clamped after the charging flags are taken. A
                            // raw 255 becomes 100% with its charging flag set, while a raw 120
                            // becomes 100% with no flag.
                            if (batteryLeft > 100) {
                                batteryLeft = 100;
                            }
                            if (batteryRight > 100) {
                                batteryRight = 100;
                            }
                            if (batteryBox > 100) {
                                batteryBox = 100;
                            }

                            Battery battery = new Battery(devieAdress, batteryLeft, batteryRight, batteryBox, isLeftCharging, isRightCharging, isBoxCharging);
                            EventBus.getDefault().post(battery);
                            // The floating popup receives connection state 2 together with the
                            // battery, the same state value that onBatteryChange passes.
                            ConnectPop.getInstance().updateFloatState(new ConnectState(devieAdress, 2), battery);

                            DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, devieAdress);
                            if (settings != null) {
                                settings.setBattery(battery);
                                SharePreferencesUtil.updateSettings(context, devieAdress, settings);
                            }

                            // Vendor and product ids are put on the in-memory settings after the
                            // save. sendBatteryNotify reads them to choose the device image.
                            try {
                                settings.setVendorId(vendorId);
                                settings.setProductId(productId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A notification is sent when settings are missing or their notify
                            // flag is 1. Because sendBatteryNotify returns early on null settings,
                            // a notification only appears for saved settings with notify equal to
                            // 1.
                            boolean isNotify = settings == null || settings.getNotify() == 1;
                            HyLog.e("isNotify :" + isNotify);
                            if (isNotify) {
                                sendBatteryNotify(context, settings, battery);
                            }

                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 0xA1:
                    if (byte3 == 0x13) {
                        HyLog.e("respond find box");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 实现配对并连接蓝牙
     */
    @SuppressLint("MissingPermission")
    public static void bondAndConnect(BluetoothDevice bluetoothDevice) {
        // Starts bonding for an unbonded device through ClsUtils.createBond, and returns at once
        // if that returns false or throws. The bond state is read again afterwards. The RFCOMM
        // socket is opened only when that second read gives BOND_BONDED.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            boolean result = false;
            try {
                result = ClsUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!result) {
                return;
            }
            showTip("正在与【" + bluetoothDevice.getName() + "】进行配对");
        }

        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // BluetoothSocket.connect blocks until the link opens or fails, so this method
                // must not run on the main thread. An IOException is printed and reported through
                // showTip.
                BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
                socket.connect();
                showTip("成功与【" + bluetoothDevice.getName() + "】建立连接");
            } catch (IOException e) {
                e.printStackTrace();
                showTip("连接【" + bluetoothDevice.getName() + "】失败");
            }

        }
    }

    public static void showTip(String showText) {
    }

    /**
     * 发送电量通知
     *
     * @param context
     */
    private static void sendBatteryNotify(Context context, DeviceSettings currentNotifySettings, Battery battery) {

        // Returns without notifying when settings or battery is null, or when both earbuds report
        // 0. For example, left 0, right 0 and case 80 shows nothing.
        if (currentNotifySettings == null) {
            return;
        }

        if (battery == null) {
            return;
        }

        if (battery.getLeftBattery() == 0 && battery.getRightBattery() == 0) {
            return;
        }

        MainActivity.currentNotifySettings = currentNotifySettings;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        // On API 26 and later the builder is tied to "service_channel", which initServiceChannel
        // creates. Older versions use NotificationCompat without a channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder builder = new Notification.Builder(context).setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true).setWhen(System.currentTimeMillis());
            builder.setChannelId("service_channel");
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setOngoing(false);
            builder.setPriority(Notification.PRIORITY_LOW);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        //绘制成一个bitmap
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_layout);
        // The content is inflated as an ordinary View, filled in and rendered to a Bitmap, and
        // only that image goes into the RemoteViews. RemoteViews cannot host the custom
        // BatteryView directly.
        View view = LayoutInflater.from(context).inflate(R.layout.notify_content, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_state = view.findViewById(R.id.tv_state);
        ImageView iv_device = view.findViewById(R.id.iv_device);

        TextView tv_battery_left = view.findViewById(R.id.tv_battery_left);
        TextView tv_battery_right = view.findViewById(R.id.tv_battery_right);
        TextView tv_battery_box = view.findViewById(R.id.tv_battery_box);

        BatteryView bv_left = view.findViewById(R.id.bv_left);
        BatteryView bv_right = view.findViewById(R.id.bv_right);
        BatteryView bv_box = view.findViewById(R.id.bv_box);

        LinearLayout ll_battery_left = view.findViewById(R.id.ll_battery_left);
        LinearLayout ll_battery_right = view.findViewById(R.id.ll_battery_right);
        LinearLayout ll_box = view.findViewById(R.id.ll_box);

        tv_name.setText(currentNotifySettings.getName());

        DeviceImageUtils.setDeviceImage(context, currentNotifySettings.getVendorId(), currentNotifySettings.getProductId(), iv_device, 100);

        if ("AirBuds Pro".equalsIgnoreCase(currentNotifySettings.getName())) {
            //AirBuds Pro没有充盒
            view.findViewById(R.id.ll_box).setVisibility(View.GONE);
        } else if ("AirBuds U".equalsIgnoreCase(currentNotifySettings.getName())){
            view.findViewById(R.id.ll_box).setVisibility(View.GONE);
        } else {
            Producter.isHyProtocol(currentNotifySettings.getName());
        }

        HyLog.e("onStartCommand data : " + battery.toString());
        // A charging part hides its row with INVISIBLE, which keeps the row's space so the rest of
        // the layout does not shift. A part that is not charging shows its row.
        ll_battery_left.setVisibility(battery.isLeftCharge() ? View.INVISIBLE : View.VISIBLE);
        ll_battery_right.setVisibility(battery.isRightCharge() ? View.INVISIBLE : View.VISIBLE);
        ll_box.setVisibility(battery.isBoxCharge() ? View.INVISIBLE : View.VISIBLE);

        tv_battery_left.setText(battery.getLeftBattery() + "%");
        tv_battery_right.setText(battery.getRightBattery() + "%");
        tv_battery_box.setText(battery.getBoxBattery() + "%");

        bv_left.setPower(battery.getLeftBattery());
        bv_right.setPower(battery.getRightBattery());
        bv_box.setPower(battery.getBoxBattery());

        Bitmap bitmap = DrawUtils.convertViewToBitmap(context, view);
        contentView.setImageViewBitmap(R.id.iv_notify, bitmap);
        notification.contentView = contentView;

        // The process id serves as the notification id, so cancel followed by notify replaces any
        // earlier battery notification. onConnectionStateChange cancels the same id when the
        // matching device disconnects.
        notificationManager.cancel(Process.myPid());
        notificationManager.notify(Process.myPid(), notification);
    }

    /**
     * Sets both privacy flags on AMapLocationClient first, then makes a one-time location request
     * through LocationUtils. The result is written into the saved settings for curMAC when the
     * callback fires.
     */
    public static void startLocation(Context ctx, String curMAC) {
        AMapLocationClient.updatePrivacyShow(ctx, true, true);
        AMapLocationClient.updatePrivacyAgree(ctx, true);

        LocationUtils.getInstance().startOnceLocationBaidu(new LocationUtils.LocationResultListener() {
            @Override
            public void onResult(double latitude, double longtitude) {
                // Settings are reloaded inside the callback rather than captured beforehand, so
                // the save writes over the latest stored copy. Nothing is saved when the device
                // has no record.
                DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(ctx, curMAC);
                if (settings != null) {
                    settings.setLongitude((float) latitude);
                    settings.setLatitude((float) longtitude);
                    HyLog.e("更新定位信息 ：" + curMAC + " , 经纬度 ：" + settings.getLongitude() + "," + settings.getLatitude());
                    HyLog.e("updateSettings: 调用类 updateSettings：===>1111111");
                    SharePreferencesUtil.updateSettings(ctx, curMAC, settings);
                }
            }
        });
    }

    /**
     * Uses the fixed id 888, separate from the battery notification keyed by the process id. The
     * notification is posted only when flag is 0x01; for other flags it is built and then dropped.
     */
    private static void sendLeaveEarNotify(Context context, int flag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder builder = new Notification.Builder(context).setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle())
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId("service_channel");
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setOngoing(false);
            builder.setPriority(Notification.PRIORITY_LOW);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_leave_ear);

        if (flag == 0x01) {
            contentView.setTextViewText(R.id.tv_content, context.getString(R.string.leave_ear));
            notification.bigContentView = contentView;
            notification.contentView = contentView;
            notificationManager.notify(888, notification);
        }


    }

    /**
     * Creates "service_channel" at minimum importance on Android 8 and later. An existing channel
     * is fetched and submitted again. For an existing channel the platform applies only some
     * changes, so the light, vibration and lockscreen settings take full effect on first creation.
     */
    public static void initServiceChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "service_channel";//通道id
            CharSequence channelName = "background_service";//通道名称
            int importance = NotificationManager.IMPORTANCE_MIN;//通道优先级
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = null;
            if (notificationManager != null) {

                mChannel = notificationManager.getNotificationChannel(channelId);
            }
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, channelName, importance);
            }
            mChannel.enableLights(false);//闪光
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.enableVibration(false); //震动
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    public static void initNetWorkBroadcast(Context context, NetWorkReceiver netWorkReceiver) {
        NetWorkReceiver netWorkReceiver2 = new NetWorkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //监听的是wifi打开关闭导致的状态改变
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        //监听的是wifi状态DetailedState的改变
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        //监听的是网络状态改变
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netWorkReceiver2, intentFilter);
    }

    /**
     * Registers one receiver for bond-state changes, screen on, off and unlock, discovery results
     * and discovery end, and A2DP and headset connection changes. The receiver has to tell these
     * apart by the intent action. Unregistering is not done here.
     */
    public static void initBroadcast(Context context, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Case-insensitive linear search of the saved devices for a matching charging-case MAC.
     * Returns false when nothing matches. box_mac must be non-null, because equalsIgnoreCase is
     * called on it.
     */
    public static boolean isBindBoxMac(Context context, String box_mac) {
        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        for (int i = 0; i < devicess.size(); i++) {
            DeviceSettings settings = devicess.get(i);
            if (box_mac.equalsIgnoreCase(settings.getBoxMac())) {
                return true;
            }
        }
        return false;
    }


    @SuppressLint("MissingPermission")
    public static void setScan(boolean on, BluetoothAdapter bluetoothAdapter) {
        // Turning the scan on always cancels a running discovery first and then starts a new one,
        // so repeated calls restart discovery rather than stack. Turning it off cancels only when
        // discovery is active.
        if (on) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        } else {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Returns the BLE MAC of the first saved device whose classic MAC matches, ignoring case.
     * Returns null when no device matches.
     */
    public static String getBindBleMacByClassMac(Context context, String classicMac) {
        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        for (int i = 0; i < devicess.size(); i++) {
            DeviceSettings settings = devicess.get(i);
            if (classicMac.equalsIgnoreCase(settings.getClassicMac())) {
                return settings.getBleMac();
            }
        }
        return null;

    }


    /**
     * States 2 and 0 both lead to deviceConnect for the caller's curMAC; any other state is only
     * logged.
     */
    public static void connectStateChange(Context context, ConnectState state, String curMAC) {
        if (state != null) {
            HyLog.e("onGetMessage : " + state.toString());


            switch (state.getConnectState()) {
                case 2:
                    deviceConnect(context, curMAC);
                    break;
                case 0:
                    deviceConnect(context, curMAC);
                    break;
            }

        }
    }


    /**
     * Connects the classic profiles only when curMAC is non-empty and at least one device is
     * saved. It passes the adapter and the headset and A2DP proxies held by HeadsetCore to
     * BluetoothUtil.connect.
     */
    public static void deviceConnect(Context context, String curMAC) {

        HyLog.e("BluetoothDevice: " + " 经典蓝牙地址：==>" + curMAC);

        //根据蓝牙蓝牙地址进行连接
        if (!TextUtils.isEmpty(curMAC)) {

            if (!Utils.isEmptyList(SharePreferencesUtil.getSharedPreferences(context).getDevicess())) {
                //连接经典蓝牙
                HeadsetCore instance = HeadsetCore.getInstance();
                BluetoothUtil.connect(curMAC,
                        instance.getBluetoothAdapter(),
                        instance.getHeadsetProxy(),
                        instance.getA2dpProxy());
            }
        }
    }


    /**
     * Inserts or updates the device in the saved list and makes it primary. A fresh DeviceSettings
     * is built first and takes any EQ list stored under curMac. That object is stored only when no
     * existing entry matches.
     */
    public static void saveDevice(Context context, String curMac, String name, String classicMac, String vendorId, String productId) {
        DeviceSettings deviceSettings = new DeviceSettings(name, curMac, classicMac, vendorId, productId);
        List<DeviceSettings> db_devices = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        List<EqData> eqDatas = SharePreferencesUtil.getSharedPreferences(context).getEqData(curMac);
        if (eqDatas != null && eqDatas.size() > 0) {
            deviceSettings.setEqData(eqDatas);
        }

        if (db_devices == null) {
            db_devices = new ArrayList<DeviceSettings>();
            db_devices.add(deviceSettings);
        } else {

            int index = -1;


            // One pass sets each entry's primary flag by comparing its BLE MAC with curMac. It
            // also records in index the last entry that matches curMac by BLE MAC or classicMac by
            // classic MAC. Example: entry 0 matches by BLE MAC and entry 1 by classic MAC, leaving
            // index at 1, so entry 1 receives curMac. curMac and classicMac must be non-null here.
            for (int i = 0; i < db_devices.size(); i++) {

                DeviceSettings deviceSettings1 = db_devices.get(i);

                if (curMac.equalsIgnoreCase(deviceSettings1.getBleMac())) {
                    index = i;
                    deviceSettings1.setPrimary(true);
                } else {
                    deviceSettings1.setPrimary(false);
                }

                if (classicMac.equalsIgnoreCase(deviceSettings1.getClassicMac())) {
                    index = i;
                }

            }


            HyLog.e("index ： " + index);
            // The matched entry is updated in place. Only non-empty values overwrite the BLE MAC,
            // name and classic MAC, so blank inputs keep the saved data, and the entry is marked
            // primary.
            if (index != -1) {
                HyLog.e("index ： " + classicMac + "  , " + db_devices.get(index).toString());
                if (curMac != null && curMac.length() > 0) {
                    db_devices.get(index).setBleMac(curMac);
                }
                db_devices.get(index).setPrimary(true);
                if (name != null && name.length() > 0) {
                    db_devices.get(index).setName(name);
                }
                if (classicMac != null && classicMac.length() > 0 && !classicMac.equalsIgnoreCase(db_devices.get(index).getClassicMac())) {
                    db_devices.get(index).setClassicMac(classicMac);
                }

            } else {
                //不包含这个设备
                deviceSettings.setBleMac(curMac);
                db_devices.add(deviceSettings);
            }
        }

        HyLog.e("bind 存储设备数据 DeviceSettUtil saveDevice");
        // The whole list is written back in one call. The primary flags cleared on other entries
        // are therefore saved along with the new or updated entry.
        SharePreferencesUtil.getSharedPreferences(context).setDevices(db_devices);
    }


    /**
     * Stores the classic MAC in the static MainActivity.currentPairClassMac before asking BtUtils
     * to pair. A null MAC is ignored and leaves the previous value in place.
     */
    public static void pairDevice(String currentPairClassMac) {
        if (currentPairClassMac != null) {
            MainActivity.currentPairClassMac = currentPairClassMac;
            /*
             * 实现配对并且连接
             */
            BtUtils.getInstance().pairDevice(currentPairClassMac);
        }
    }

    /**
     * 启动时 连接设备
     *
     * @param context
     */
    public static void initConnect(Context context, HashMap<String, ScanDevice> bleMacs) {
        // For each saved device, decides how to bring it up at launch, then records it in bleMacs
        // keyed by its BLE MAC.
        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        //启动的时候发现进行连接蓝牙

        for (int i = 0; i < devicess.size(); i++) {
            DeviceSettings devicesetting = devicess.get(i);
            HyLog.e("绑定设备  :  " + i + " , " + devicesetting);
            boolean isConnectBT = BluetoothUtil.isConnected(devicesetting.getClassicMac(), BluetoothAdapter.getDefaultAdapter());
            HyLog.e("初始连接 :  " + devicesetting.getBleMac() + " , box mac :" + devicesetting.getBoxMac() + " , isConnectBT：" + isConnectBT);
            // When CONNECT_BLE_BEFORE_BT is true, a device is added to PodsManager only if its
            // classic link is already connected; otherwise classic pairing starts instead. When
            // the flag is false, every device is added to PodsManager whatever its classic state.
            if (MyApplication.CONNECT_BLE_BEFORE_BT) {
                if (isConnectBT) {
                    PodsManager.getInstance().addPods(devicesetting.getBleMac(),devicesetting.getClassicMac());
                } else {
                    BtUtils.getInstance().pairDevice(devicesetting.getClassicMac());
                }
            } else {
                PodsManager.getInstance().addPods(devicesetting.getBleMac(),devicesetting.getClassicMac());
            }

            // The ScanDevice entry carries the name and both MACs, with zero numeric fields and
            // null as the last argument. Devices sharing a BLE MAC overwrite one another, because
            // HashMap.put keeps only the last value.
            ScanDevice scanDevice = new ScanDevice(devicesetting.getName(), devicesetting.getBleMac(), devicesetting.getClassicMac(), 0, 0, null);
            bleMacs.put(devicesetting.getBleMac(), scanDevice);
        }
    }


    /**
     * Installs one HeadsetCallback on each client QcyManagerHelper holds at this moment; clients
     * added later get no callback from this call. The callbacks record states in connectStateMaps,
     * save settings changes and post events. mhandler delays the first data requests after a
     * connect. currentNotifySettings is the value captured at this call and decides whether a
     * disconnect clears the battery notification.
     */
    public static void setSDKListener(Context context, List<SocialFragment> fragmentCardList, HashMap<String, Integer> connectStateMaps, Handler mhandler, DeviceSettings currentNotifySettings) {


        //添加监听，获取一些需要的信息
        HashMap<String, HeadsetClient> allClients = QcyManagerHelper.getInstance().getAllClients();
        for (String mac : allClients.keySet()) {

            if (allClients.get(mac) != null) {
                allClients.get(mac).setHeadsetCallback(new HeadsetCallback() {
                    public void onCharacterDataReceive(String curMAC, UUID uuid, byte[] bytes) {
                        HyLog.e("headset callback onCharacterDataReceive uuid: " + uuid.toString() + " , mac : " + curMAC);
                    }

                    public void onCharacteristicFounded(String curMAC, ArrayList arrayList) {
                        HyLog.e("headset callback onCharacteristicFounded arrayList: " + arrayList.size() + " , mac : " + curMAC);
                    }

                    @Override
                    public void onConnectionStateChange(String curMAC, int newState) {
                        HyLog.e("headset callback onConnectionStateChange newState: " + newState + " , mac : " + curMAC);
                        // connectStateMaps is updated for every state change before any branch
                        // runs.
                        connectStateMaps.put(curMAC, newState);
                        HyLog.e(TAG_SCAN, "showConnectWindow put blemac : " + curMAC + " , state:1");
                        // State 2 handling: register the client, and look up the scan record by
                        // BLE MAC to get its classic MAC. If found, start classic pairing and save
                        // the device. Then, after 500 ms, ask the headset for battery, version and
                        // info.
                        if (newState == 2) {
                            QcyManagerHelper.getInstance().addClient(curMAC, context);

                            String blemac = curMAC;
                            String classicMac = "";

                            // Pairing and saving happen only when a scan record exists. Otherwise
                            // classicMac stays empty and only the delayed requests run.
                            if (QcyManagerHelper.getInstance().getBleMacs() != null && QcyManagerHelper.getInstance().getBleMacs().get(blemac) != null) {
                                ScanDevice scanDevice = (ScanDevice) QcyManagerHelper.getInstance().getBleMacs().get(blemac);
                                if (scanDevice != null) {
                                    classicMac = scanDevice.classicMac;
                                    HyLog.e("curMac : " + blemac + " , classicMac : " + classicMac);
                                    //实现配对连接
                                    DeviceSettUtil.pairDevice(classicMac);
                                    saveDevice(context,blemac,scanDevice.name,classicMac,scanDevice.getVendorId(),scanDevice.getProductId());

                                }
                            }

                            if (OtaActivity.isOtaRunning) {
                            }
                            //直接读取电量
                            mhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HyLog.e("getBattery");
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(blemac).requestBattery();
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(blemac).requestVersion();
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(blemac).requestInfo();
                                }
                            }, 500);

                        } else if (newState == 0) {
                            // On disconnect, the home fragment in the first card is refreshed.
                            // This requires fragmentCardList to be non-empty and its first data
                            // fragment to be a FragmentHome; otherwise the get or the cast throws.
                            FragmentHome mFragmentHome = (FragmentHome) fragmentCardList.get(0).getDataFragment();
                            mFragmentHome.updateData();
                            // 断开连接的时候判断设备是否是需要连接的 ， 需要重连
                            boolean needConnect = false;

                            List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
                            HyLog.e("device list size : " + devicess.size());
                            String name = "";
                            // A reconnect is wanted only for a saved device with a matching BLE
                            // MAC. The loop stops at the first match and keeps its name for
                            // Producter.isJL.
                            for (int i = 0; i < devicess.size(); i++) {
                                DeviceSettings deviceSettings1 = devicess.get(i);
                                HyLog.e("device item mac: " + deviceSettings1);
                                if (deviceSettings1.getBleMac().equalsIgnoreCase(curMAC)) {
                                    needConnect = true;
                                    name = deviceSettings1.getName();
                                    break;
                                }
                            }

                            if (connectStateMaps.containsKey(curMAC)) {
                                if (connectStateMaps.get(curMAC) == 1) {
                                    needConnect = false;
                                }

                                if (connectStateMaps.get(curMAC) == 2) {
                                    needConnect = false;
                                }
                            }

                            HyLog.e("是否重新连接 " + curMAC + " : " + needConnect + " , OtaActivity.isOtaRunning : " + OtaActivity.isOtaRunning + " ");
                            // Reconnecting registers the client again and connects, with the
                            // second argument derived from the saved name. Failures are logged and
                            // swallowed, so the state event below is still posted.
                            if (needConnect) {
                                //需要重新连接
                                try {
                                    QcyManagerHelper.getInstance().addClient(curMAC, context);
                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(curMAC).connect(curMAC, Producter.isJL(name));
                                } catch (Exception e) {
                                    HyLog.e("connectDevice error : " + e);
                                    e.printStackTrace();
                                }
                            }

                            // The battery notification, keyed by the process id, is cleared only
                            // when the disconnecting device is the one currentNotifySettings
                            // belongs to.
                            if (currentNotifySettings != null && currentNotifySettings.getBleMac().equalsIgnoreCase(curMAC)) {
                                // 断开连接取消通知
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(Process.myPid());
                            }
                        }


                        // Every state, not only 0 and 2, is posted to EventBus and forwarded to
                        // the floating popup with a null battery.
                        ConnectState connectState = new ConnectState(curMAC, newState);
                        EventBus.getDefault().post(connectState);
                        ConnectPop.getInstance().updateFloatState(connectState, null);
                    }

                    @Override
                    public void onButtonFunctionChange(String mac, HashMap hashMap) {
                        HyLog.e("headset callback onButtonFunctionChange HashMap: " + hashMap.size() + " , mac : " + mac);
                        Set<String> keySet = hashMap.keySet();
                        for (String key : keySet) {
                            HyLog.e("headset callback onButtonFunctionChange HashMap key : " + key + " , value : " + hashMap.get(key).toString());
                        }

                        // The SDK's map is used unchanged as the button mapping. The event is
                        // posted even when no settings are saved for this MAC.
                        ButtonFunction buttonFunction = new ButtonFunction(mac, hashMap);

                        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, mac);
                        if (settings != null) {
                            settings.setButtonFunction(buttonFunction);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>888888");
                            SharePreferencesUtil.updateSettings(context, mac, settings);
                        }
                        EventBus.getDefault().post(buttonFunction);

                    }

                    @Override
                    public void onDiyanshiChangeChange(String mac, boolean mode) {
                        HyLog.e("headset callback onDiyanshiChangeChange gameMode: " + mode + " , mac : " + mac);

                        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, mac);

                        if (settings != null) {
                            settings.setGameMode(mode);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>1010101010");
                            SharePreferencesUtil.updateSettings(context, mac, settings);
                        }

                        // Game mode reaches subscribers as a MessageEntity tagged
                        // ACTION_GAME_MODE, carrying the MAC and the boolean mode. The frame
                        // parser posts a GameModeState instead.
                        MessageEntity messageEntity = MessageEntity.obtainMessage();
                        messageEntity.mWhat = MessageEntity.ACTION_GAME_MODE;
                        messageEntity.mac = mac;
                        messageEntity.mMsg = mode;


                        EventBus.getDefault().post(messageEntity);

                    }

                    @Override
                    public void onEQDataChange(String mac, int left_right, int index, int eqSize, byte[] eqData) {
                        HyLog.e("headset callback onEQDataChange index: " + index + " , i1: " + left_right + " , i2 :" + eqSize + " , eqData size " + eqData.length + " data: " + BytesLogUtil.byte2String(eqData) + " data2: " + BytesLogUtil.bytes2Hex(eqData));

                        String name = context.getResources().getString(R.string.mode_default);
                        // Maps the SDK's index to a display name. -1 is rewritten to 255 so custom
                        // EQ uses the same type as the frame parser. An unknown index keeps the
                        // default name and its own number. Example: -1 gives type 255 named
                        // mode_custom, and 7 gives type 7 named mode_default.
                        switch (index) {
                            case -1:
                                //自定义
                                name = context.getResources().getString(R.string.mode_custom);
                                index = 255;
                                break;
                            case 255:
                                name = context.getResources().getString(R.string.mode_custom);
                                break;
                            case 1:
                                name = context.getResources().getString(R.string.mode_default);
                                break;
                            case 4:
                                name = context.getResources().getString(R.string.mode_rock);
                                break;
                            case 5:
                                name = context.getResources().getString(R.string.mode_soft);
                                break;
                            case 2:
                                name = context.getResources().getString(R.string.mode_popular);
                                break;
                            case 3:
                                name = context.getResources().getString(R.string.mode_heavy_bass);
                                break;
                            case 6:
                                name = context.getResources().getString(R.string.mode_classical);
                                break;
                            default:
                                break;
                        }

                        EqData data = new EqData(mac, index, eqData, name);


                        // The stored EQ list is replaced by a new one-element list, so settings
                        // hold one EQ entry, as in the frame parser.
                        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, mac);
                        if (settings != null) {
                            List<EqData> eqDatas = new ArrayList<EqData>();
                            eqDatas.add(data);
                            settings.setEqData(eqDatas);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>55555555555555");
                            SharePreferencesUtil.updateSettings(context, mac, settings);
                        }
                        EventBus.getDefault().post(data);
                    }

                    @Override
                    public void onError(String mac, int i) {
                        HyLog.e("headset callback onError errorCode: " + i + " , mac : " + mac);
                    }

                    @Override
                    public void onLedModeChange(String mac, boolean b) {
                        HyLog.e("headset callback onLedModeChange b: " + b + " , mac : " + mac);
                    }

                    @Override
                    public void onMusicControlChange(String mac, boolean b) {
                        HyLog.e("headset callback onMusicControlChange b: " + b + " , mac : " + mac);
                    }

                    @Override
                    public void onNoiseValueChange(String mac, int mode, int noiseValue) {
                        HyLog.e("headset callback onNoiseValueChange mode: " + mode + " , noiseValue : " + noiseValue + " , mac : " + mac);
                        // A new Anc built from the SDK's mode and noise value replaces the stored
                        // one outright. Unlike the frame parser, no mode normalisation is applied.
                        DeviceSettings deviceSettings = SharePreferencesUtil.getSettingsByMac(context, mac);
                        Anc anc = new Anc(mac, mode, noiseValue);
                        if (deviceSettings != null) {
                            deviceSettings.setAnc(anc);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>99999999999");
                            SharePreferencesUtil.updateSettings(context, mac, deviceSettings);
                        }
                        EventBus.getDefault().post(anc);
                    }

                    @Override
                    public void onRuerChange(String mac, boolean b) {
                        HyLog.e("headset callback onRuerChange b: " + b + " , mac : " + mac);
                    }

                    @Override
                    public void onSleepChange(String mac, boolean b) {
                        HyLog.e("headset callback onSleepChange b: " + b + " , mac : " + mac);
                    }

                    @Override
                    public void onTestActionChange(String mac, int i) {
                        HyLog.e("headset callback onTestActionChange i: " + i + " , mac : " + mac);
                    }

                    @Override
                    public void onVersionReceive(String mac, String left, String right) {
                        HyLog.e("headset callback onVersionReceive leftVersion: " + left + " , rightVersion : " + right + " , mac : " + mac);
                        // Separate left and right version strings from the SDK are passed straight
                        // to Version. The event is posted even when no settings are saved.
                        Version version = new Version(mac, left, right);
                        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, mac);
                        if (settings != null) {
                            settings.setVersion(version);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>777777");
                            SharePreferencesUtil.updateSettings(context, mac, settings);
                        }
                        EventBus.getDefault().post(version);
                    }

                    @Override
                    public void onVoiceValueChange(String mac, int i, int i1, int i2) {
                        HyLog.e("headset callback onVoiceValueChange i: " + i + " , i1 : " + i1 + " , i2 : " + i2 + " , mac : " + mac);
                    }

                    @Override
                    public void onBatteryChange(String mac, int left, int right, int pan, boolean isLeftCharging, boolean isRightCharging, boolean isBoxCharging) {
                        HyLog.e("headset callback onBatteryChange mac: + " + mac +
                                " , leftBattery: " + left +
                                " , rightBattery : " + right +
                                " , boxBattery : " + pan +
                                " , isLeftCharge : " + isLeftCharging +
                                " , isRightCharge : " + isRightCharging +
                                " , isBoxCharge : " + isBoxCharging);
                        // Battery values are used as given, without the frame parser's 255 check
                        // or clamping to 100. A notification is considered only when settings
                        // exist and notify is 1. The event and the popup refresh happen in every
                        // case.
                        Battery battery = new Battery(mac, left, right, pan, isLeftCharging, isRightCharging, isBoxCharging);

                        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, mac);
                        if (settings != null) {
                            settings.setBattery(battery);
                            HyLog.e("updateSettings: 调用类 updateSettings：===>666666");
                            SharePreferencesUtil.updateSettings(context, mac, settings);
                            boolean isNotify = settings.getNotify() == 1 ? true : false;
                            HyLog.e("isNotify :" + isNotify);
                            if (isNotify) {
                                sendBatteryNotify(context, settings, battery);
                            }
                        }
                        EventBus.getDefault().post(battery);
                        ConnectPop.getInstance().updateFloatState(new ConnectState(mac, 2), battery);
                    }
                });
            }
        }

    }

}
