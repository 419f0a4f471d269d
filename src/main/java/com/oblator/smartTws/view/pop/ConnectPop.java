/*
 * Shows a bottom prompt that offers to connect an earbud device. When the app is in the background
 * it is a system overlay window, otherwise it is a Dialog, and later calls update it as the
 * connection changes. One lazily created instance holds the inflated view, its child views, the
 * shown device and a showState that records which display path is active. showConnectWindow must
 * run first, because it stores the context and finds the views that the update and hide methods
 * use. A chain of checks decides whether a prompt may be shown, and a Handler hides it after 30
 * seconds unless a connected state cancels that timer.
 */
package com.oblator.smartTws.view.pop;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.BluetoothUtil;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.BroadcastInfo;
import com.oblator.smartTws.bean.ScanDevice;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.ui.home.ProductActivity;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.ScreenUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.SystemUtils;
import com.oblator.smartTws.view.BaseTextView;
import com.oblator.smartTws.view.BatteryView;

import org.greenrobot.eventbus.EventBus;

/**
 *  蓝牙耳机连接提醒弹窗
 */
public class ConnectPop {

    /**
     * Single shared instance, created on the first getInstance call; nothing in this class ever
     * clears it.
     */
    private static ConnectPop instanse = null;
    /**
     * Taken from the context passed to showConnectWindow; hideConnectWindow(ScanDevice) uses it to
     * remove the overlay.
     */
    WindowManager windowManager;
    /**
     * Root of the prompt layout, inflated again on each showConnectWindow call that passes the
     * checks; the child view fields always point into the latest inflation.
     */
    private View floatView;

    private ImageView iv_cancel;
    private TextView tv_title;
    private TextView tv_tip;
    private LinearLayout ll_battery;
    private BaseTextView tv_confirm;

    private BatteryView bv_left_battery;
    private TextView tv_left_battery;

    private BatteryView bv_right_battery;
    private TextView tv_right_battery;

    private BatteryView bv_box_battery;
    private TextView tv_box_battery;
    private ImageView iv_device;
    private ImageView iv_device_left;
    private ImageView iv_device_right;
    private ImageView ivDevice;

    /**
     * Device of the most recently shown prompt; updateFloatState and hideConnectWindow(ScanDevice)
     * compare incoming BLE MACs against it.
     */
    private ScanDevice currentDevice;

    /**
     * Set on every showConnectWindow call, even one that is refused. hideConnectWindow reads it
     * inside its try block, so if no show has happened yet the exception is caught and printed.
     */
    private Context mContext;
    /**
     * Only created on the foreground path; hideConnectWindow dismisses it whenever it is non-null,
     * whatever showState says.
     */
    Dialog bottomDialog;
    /**
     * showState values: 0 means nothing is shown, 1 means an overlay added through WindowManager,
     * 2 means the Dialog. hideConnectWindow(ScanDevice) picks its removal path from this.
     */
    final int STATE_NOT_SHOWING = 0;
    final int STATE_SHOWING_WINDOW = 1;
    final int STATE_SHOWING_DIALOG = 2;
    private int showState = STATE_NOT_SHOWING;
    /**
     * Time in ms of the last show, cancel or outside tap; showConnectWindow refuses a new prompt
     * while less than 3000 ms have passed since it.
     */
    private long lastShowTime = 0;
    /**
     * 5 × 60 × 1000 = 300000 ms. After the cancel icon is tapped for a BLE MAC, that device is not
     * prompted again for this long.
     */
    private long AFTER_CANCEL_SHOW_TIME = 5 * 60 * 1000;
    /**
     * 30 × 1000 = 30000 ms after a show, the prompt hides itself unless updateFloatState cancels
     * the timer on a connected state.
     */
    private long HIDE_ALTER_DELAY_TIME = 30 * 1000;

    /**
     * Holds only the auto-hide runnable. The no-argument constructor binds it to the looper of the
     * thread that first creates the instance.
     */
    private Handler delayHandler = new Handler();

    public static ConnectPop getInstance() {
        if (instanse == null) {
            instanse = new ConnectPop();
        }
        return instanse;
    }

    private ConnectPop() {

    }

    /**
     * For each of left, right and case, a charging flag hides both the bar and the text and resets
     * them to 0 and "--". Otherwise the level is shown in both, e.g. 80 becomes "80%". The case
     * level is only written when it is above 0, so a 0 while not charging leaves the old bar and
     * text visible. A null battery changes nothing.
     */
    private void setConnectBattery(Battery battery) {
        if (battery != null) {
            bv_left_battery.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
            tv_left_battery.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
            bv_right_battery.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
            tv_right_battery.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);
            bv_box_battery.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
            tv_box_battery.setVisibility(battery.isBoxCharge() ? View.GONE : View.VISIBLE);
            if (battery.isLeftCharge()) {
                bv_left_battery.setPower(0);
                tv_left_battery.setText("--");
            } else {
                bv_left_battery.setPower(battery.getLeftBattery());
                tv_left_battery.setText(battery.getLeftBattery() + "%");
            }
            if (battery.isRightCharge()) {
                bv_right_battery.setPower(0);
                tv_right_battery.setText("--");
            } else {
                bv_right_battery.setPower(battery.getRightBattery());
                tv_right_battery.setText(battery.getRightBattery() + "%");
            }
            if (battery.isBoxCharge()) {
                bv_box_battery.setPower(0);
                tv_box_battery.setText("--");
            }  else if (battery.getBoxBattery() > 0){
                bv_box_battery.setPower(battery.getBoxBattery());
                tv_box_battery.setText(battery.getBoxBattery() + "%");
            }
        }
    }

    /**
     * 关闭窗口
     *
     */
    public void hideConnectWindow() {
        HyLog.e("hideConnectWindow showState ："+showState);
        // Dismisses the Dialog and removes the overlay together, whatever showState is.
        // WindowManager.removeView throws for a view that was never added, and the catch absorbs
        // that on the Dialog path.
        try {
            if (bottomDialog != null) {
                bottomDialog.dismiss();
            }
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the prompt counts as closed even when dismissal or removal threw.
        showState = STATE_NOT_SHOWING;
    }

    /**
     * True for both the overlay state and the Dialog state.
     */
    public boolean isShowing() {
        return showState != STATE_NOT_SHOWING;
    }

    /**
     * 弹出新设备的连接弹窗
     *
     * @param context
     * @param scanDevice 连接的设备
     */
    public void showConnectWindow(Context context, ScanDevice scanDevice, boolean connectState, BroadcastInfo broadcastInfo) {
        // These are stored before any check, so even a call that returns early replaces the
        // context and WindowManager that later hide and update calls use.
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        boolean isOpen = SharePreferencesUtil.getSharedPreferences(context).getAlertEnable();
        HyLog.e("Scan",  "pop showConnectWindow showState: " + showState + " , isbackground: " + MyApplication.getInstance().isBackground() + " ,alertEnable: " + isOpen + " , main isFront : "  + MainActivity.isFront + " , lastShowTime: " + lastShowTime);

        //设备弹窗开关为关闭时，不弹窗
        if (!isOpen) {
            HyLog.e( "connectPop 未打开弹窗开关");
            return;
        }

        // 避免重复弹窗
        if (isShowing()) {
            HyLog.e( "connectPop isshowing");
            return;
        }

        //处于后台或者处于前台但是在Main页面，才弹窗
        if (!MyApplication.getInstance().isBackground() && !MainActivity.isFront) {
            HyLog.e( "connectPop 应用在前台但不在主页面");
            return;
        }

        //未到忽略时间时不弹窗
        long alertIgnoreTime = SharePreferencesUtil.getSharedPreferences(context).getAlertIgnoreTime("");
        if (System.currentTimeMillis() < alertIgnoreTime) {
            HyLog.e( "connectPop","未到忽略时间" );
            return;
        }

        //限制弹窗间隔
        if (System.currentTimeMillis() - lastShowTime <= 3 * 1000) {
            HyLog.e( "connectPop","3秒内不再弹窗");
            return;
        }

        //已取消过，限制弹窗时间：5分钟内不再弹出
        String address = scanDevice.bleMac;
        if (address != null && MainActivity.connectPopLastCancelTimeMap.containsKey(scanDevice.bleMac)) {
            long cancelTime = MainActivity.connectPopLastCancelTimeMap.get(scanDevice.bleMac);
            if (System.currentTimeMillis() - cancelTime <= AFTER_CANCEL_SHOW_TIME) {
                HyLog.e( "connectPop", "已取消过，限制时间内不再弹窗 当前时间： " + scanDevice.bleMac + " - " + (System.currentTimeMillis() - cancelTime) / 1000 + " second");
                return;
            }
        }
        // Only set once every check has passed, so a refused call keeps the previous device for
        // updateFloatState and hide-by-device.
        currentDevice = scanDevice;
        HyLog.e("Scan", "currentDevice : " + scanDevice.toString());

        HyLog.e(showState + " currentShowDevice : " + scanDevice.toString());

        // Recorded before the view is attached. If the overlay permission is missing and nothing
        // appears, the 3-second gap still starts here.
        lastShowTime = System.currentTimeMillis();
        // Inflated with no parent, because it is attached later either to the WindowManager or to
        // the Dialog.
        floatView = LayoutInflater.from(context).inflate(R.layout.window_connect_pop_new, null);
        iv_cancel = floatView.findViewById(R.id.iv_cancel);
        tv_title = floatView.findViewById(R.id.tv_title);
        tv_tip = floatView.findViewById(R.id.tv_tip);
        ll_battery = floatView.findViewById(R.id.ll_battery);
        tv_confirm = floatView.findViewById(R.id.tv_confirm);
        bv_left_battery = floatView.findViewById(R.id.bv_left_battery);
        tv_left_battery = floatView.findViewById(R.id.tv_left_battery);
        bv_right_battery = floatView.findViewById(R.id.bv_right_battery);
        tv_right_battery = floatView.findViewById(R.id.tv_right_battery);
        bv_box_battery = floatView.findViewById(R.id.bv_box_battery);
        tv_box_battery = floatView.findViewById(R.id.tv_box_battery);

        // Initial layout: confirm button visible, battery row and tip hidden, until a tap or a
        // state update changes them.
        tv_confirm.setVisibility(View.VISIBLE);
        ll_battery.setVisibility(View.GONE);

        String title = scanDevice.name;
        HyLog.e("Scan", "device title = " + title);
        tv_title.setText(title);
        tv_tip.setVisibility(View.GONE);

        //设置设备图片
        ivDevice = floatView.findViewById(R.id.ivDevice);
        iv_device = floatView.findViewById(R.id.iv_device);
        iv_device_left = floatView.findViewById(R.id.iv_device_left);
        iv_device_right = floatView.findViewById(R.id.iv_device_right);
        // Battery levels from the broadcast fill the views now, but the row stays hidden until
        // updateFloatState sees state 2.
        if (null != broadcastInfo){
            Battery battery = broadcastInfo.getBattery();
            setConnectBattery(battery);
        }
        DeviceImageUtils.setDeviceImage(context, scanDevice.getVendorId(), scanDevice.getProductId(), ivDevice, 100);
        DeviceImageUtils.setDeviceImage(context, scanDevice.getVendorId(), scanDevice.getProductId(), iv_device, 100);
        DeviceImageUtils.setDeviceImage(context, scanDevice.getVendorId(), scanDevice.getProductId(), iv_device_left, 300);
        DeviceImageUtils.setDeviceImage(context, scanDevice.getVendorId(), scanDevice.getProductId(), iv_device_right, 400);

        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HyLog.e("tv_title onClick");

            }
        });

        // Records this BLE MAC's cancel time, which drives the 5-minute check, and also resets the
        // 3-second gap before closing.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastShowTime = System.currentTimeMillis();
                HyLog.e("connectPopLastCancelTimeMap put " + scanDevice.bleMac  + " , lastShowTime : " + lastShowTime);
                MainActivity.connectPopLastCancelTimeMap.put(scanDevice.bleMac, lastShowTime);
                hideConnectWindow();
            }
        });

        /**
         * 连接设备
         */
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the BLE address string on the default EventBus, then switches the prompt
                // to the connecting tip and hides the button so it cannot be tapped twice.
                if(null != broadcastInfo) {
                    EventBus.getDefault().post(broadcastInfo.getBleAddress());
                }
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setText(context.getResources().getString(R.string.alert_connect_tip));
                tv_confirm.setVisibility(View.GONE);
                if (currentDevice != null) {
                    tv_title.setText(currentDevice.name);
                }
                if (currentDevice != null) {
                    // In BLE-first mode the pods are added at once only if the classic device is
                    // already connected. Otherwise the pending MACs are stored on MainActivity
                    // and classic pairing is started.
                    if (MyApplication.CONNECT_BLE_BEFORE_BT) {
                        boolean isA2dp = BluetoothUtil.isConnected(scanDevice.classicMac, BluetoothAdapter.getDefaultAdapter());
                        if (isA2dp) {
                            PodsManager.getInstance().addPods(scanDevice.bleMac,scanDevice.classicMac);
                        } else {
                            MainActivity.currentPairClassMac = scanDevice.classicMac;
                            MainActivity.currentPairBleMac = scanDevice.bleMac;
                            BtUtils.getInstance().pairDevice(scanDevice.classicMac);
                        }
                    } else {
                        PodsManager.getInstance().addPods(scanDevice.bleMac, scanDevice.classicMac);
                    }

                }
            }
        });

        //点击弹窗时关闭弹窗
        floatView.setOnClickListener(new View.OnClickListener() {
            // Tapping the root closes the prompt without recording a per-device cancel, so
            // afterwards only the 3-second gap applies.
            @Override
            public void onClick(View view) {
                hideConnectWindow();
                lastShowTime = System.currentTimeMillis();
            }
        });


        // Background uses an overlay window, which needs the overlay permission; foreground uses a
        // Dialog tied to mContext.
        if (MyApplication.getInstance().isBackground()) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;        //android 8.0及以上版本使用TYPE_APPLICATION_OVERLAY
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;                      //android 8.0以下使用TYPE_PHONE
            }
            layoutParams.gravity = Gravity.BOTTOM;
            // Height is 300 dp; width is the screen width minus twice dp2px(16). For example, a
            // 1080 px screen with dp2px(16) = 48 gives 1080 − 96 = 984 px.
            layoutParams.height = DrawUtils.dp2px(context, 300);
            layoutParams.width = ScreenUtil.getScreenWidth(context) - DrawUtils.dp2px(context, 16) * 2;
            layoutParams.windowAnimations = android.R.style.Animation_InputMethod;
            // The window gets FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL, so it takes no focus and
            // touches outside it reach the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Without the permission nothing is added and showState stays 0, yet the auto-hide
            // timer below is still posted.
            boolean isHasPermission = SystemUtils.checkAlertPermission(mContext);
            HyLog.e("isHasPermission : " + isHasPermission);
            if (isHasPermission){
                windowManager.addView(floatView, layoutParams);
                showState = STATE_SHOWING_WINDOW;
            }
        } else {
            bottomDialog = new Dialog(mContext, R.style.BottomDialog);
            bottomDialog.setContentView(floatView);
            // Must follow setContentView, which attaches floatView and gives it layout params;
            // before that getLayoutParams returns null.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) floatView.getLayoutParams();
            layoutParams.height = DrawUtils.dp2px(context, 300);
            layoutParams.width = ScreenUtil.getScreenWidth(mContext) - DrawUtils.dp2px(mContext, 16) * 2;
            floatView.setLayoutParams(layoutParams);
            bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomDialog.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod); // 添加动画
            HyLog.e("Scan", "bottomDialog.isshowing " + bottomDialog.isShowing());
            bottomDialog.show();
            showState = STATE_SHOWING_DIALOG;
            // Resets the state however the Dialog closes, including back press, so isShowing does
            // not stay true after a dismissal outside hideConnectWindow.
            bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showState = STATE_NOT_SHOWING;
                }
            });
        }

        /**
         * 延时关闭弹窗
         */
        HyLog.e("开始超时计算");
        // Passing null removes every pending runnable on this handler, so only the newest
        // 30-second hide remains scheduled.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HyLog.e("超时取消");
                hideConnectWindow();
            }
        }, HIDE_ALTER_DELAY_TIME);
    }

    /**
     * Switches a showing prompt to the disconnected tip and image without checking which device
     * the prompt is for, unlike updateFloatState.
     */
    public void updateDisconnectState() {
        HyLog.e("updateDisconnectState "+isShowing());
        if (isShowing()) {
            //悬浮框显示为断开状态
            if (floatView != null) {
                ll_battery.setVisibility(View.GONE);
                tv_tip.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.GONE);
                ivDevice.setVisibility(View.VISIBLE);
                tv_tip.setText(mContext.getResources().getString(R.string.alert_disconnect_tip));
            }
        }
    }

    /**
     * 更新悬浮弹窗状态
     *
     * @param connectState
     * @param battery
     */
    public void updateFloatState(final ConnectState connectState, Battery battery) {
        // Acts only while a prompt is shown and the event's address equals the shown device's BLE
        // MAC, ignoring case.
        if (isShowing()) {
            if (connectState.getAddress().equalsIgnoreCase(currentDevice.bleMac)) {
                if (floatView != null) {
                    //刷新title
                    if (currentDevice != null) {
                        tv_title.setText(currentDevice.name);
                    }

                    // State 2 is handled as connected: the auto-hide timer is cancelled, so the
                    // prompt stays until it is closed. The image gives way to the battery row, and
                    // the confirm button's listener is replaced to close the prompt and open
                    // ProductActivity with the address.
                    if (connectState.getConnectState() == 2) {
                        delayHandler.removeCallbacksAndMessages(null);
                        ivDevice.setVisibility(View.GONE);
                        ll_battery.setVisibility(View.VISIBLE);
                        tv_tip.setVisibility(View.GONE);
                        tv_confirm.setVisibility(View.GONE);
                        tv_confirm.setText(mContext.getResources().getString(R.string.alert_more));
                        tv_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideConnectWindow();
                                Intent intent = new Intent(mContext, ProductActivity.class);
                                intent.putExtra("address", connectState.getAddress());
                                mContext.startActivity(intent);
                            }
                        });
                        if (battery != null) {
                            setConnectBattery(battery);
                        }
                    } else if (connectState.getConnectState() == 1) {
                        ll_battery.setVisibility(View.GONE);
                        tv_tip.setVisibility(View.VISIBLE);
                        tv_confirm.setVisibility(View.GONE);
                        tv_tip.setText(mContext.getResources().getString(R.string.alert_connect_tip));
                    } else {
                        //显示设备断开
                        ll_battery.setVisibility(View.GONE);
                        tv_tip.setVisibility(View.VISIBLE);
                        tv_confirm.setVisibility(View.GONE);
                        ivDevice.setVisibility(View.VISIBLE);
                        tv_tip.setText(mContext.getResources().getString(R.string.alert_disconnect_tip));
                    }
                }
            }
        }
    }

    /**
     * Closes the prompt only when it belongs to the given device, comparing BLE MACs without
     * regard to case. The removal path is chosen from showState, a failed overlay removal is
     * ignored, and the state is reset either way.
     */
    public void hideConnectWindow(ScanDevice device) {
        if (currentDevice != null && currentDevice.getBleMac() != null && currentDevice.getBleMac().equalsIgnoreCase(device.getBleMac())) {
            if (showState == STATE_SHOWING_WINDOW) {
                if (windowManager != null) {
                    try {
                        windowManager.removeView(floatView);
                    } catch (Exception e) {

                    }
                }
            } else if (showState == STATE_SHOWING_DIALOG) {
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
            }
            showState = STATE_NOT_SHOWING;
        }
    }


}
