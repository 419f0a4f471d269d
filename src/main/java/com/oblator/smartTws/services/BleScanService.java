/*
 * Keeps the app alive as a foreground service and shows earbud battery levels in its notification.
 * onCreate creates the notification channel and then starts foreground with a notification
 * rendered as a bitmap. A self-reposting runnable requests battery levels and runs an earbud scan
 * every scanTimeMillis; setScanState starts and stops it, guarded by the isScaning flag that the
 * scan callbacks keep. onStartCommand with cmd 100 redraws the notification from a Battery extra
 * under the same id.
 */
package com.oblator.smartTws.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import headset.sdk.client.DeviceScanCallback;
import app.device.DeviceInfo;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.SystemUtils;
import com.oblator.smartTws.view.BatteryView;

/**
 * 蓝牙扫描
 */
public class BleScanService extends Service {
    /**
     * The "cmd" extra value that makes onStartCommand redraw the notification from the "data"
     * extra.
     */
    public static final int CMD_UPDATE_NOTIFY = 100;
    /**
     * The O+ builder uses this same id, so the channel created in initServiceChannel is the one
     * the notification is posted to.
     */
    public static final String CHANNEL_ID = "service_channel";
    public static final String CHANNEL_NAME = "background_service";
    public static final int NOTICE_ID = 1186;


    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    // 扫描间隔（毫秒）
    private long scanTimeMillis = 31 * 1000L;
    /**
     * The no-argument Handler binds to the constructing thread's looper, which is the main thread
     * for a service, so scans are triggered on the main thread.
     */
    private Handler scanHandler = new Handler();

    /**
     * Each run scans and then re-posts itself after scanTimeMillis, so with 31000 ms scans happen
     * at 0 s, 31 s, 62 s and so on, until the queued callbacks are removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scanDevice();
            scanHandler.postDelayed(this, scanTimeMillis);
        }
    };

    /**
     * Lets clients in the same process get this running instance directly.
     */
    public class LocalBinder extends Binder {
        public BleScanService getService() {
            // Return this instance of BleScanService so clients can call public methods
            return BleScanService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On O+ the channel must exist before startForeground posts to it, so it is created first.
        // isStartForeground is false on a new instance, so foreground is entered on every
        // creation.
        initServiceChannel();
        if (!isStartForeground) {
            HyLog.e("启动开始把服务置为前台");
            inItForeground("");
        }
    }

    /**
     * Set and cleared by the scan callbacks. setScanState reads it so it does not restart the loop
     * while a scan is in progress.
     */
    private boolean isScaning = false;
    private boolean isStartForeground = false;

    /**
     * Uses the platform builder on O+ so the channel id can be set, and NotificationCompat below
     * that. The content is then replaced by a bitmap of the battery layout; no battery values are
     * filled in here, so it shows the layout's defaults.
     */
    private Notification getNotification() {
        // Tapping the action opens MainActivity. FLAG_IMMUTABLE is needed for PendingIntents on
        // newer targets.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this)
                    .addAction(R.mipmap.ic_launcher, "", pIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
            builder.setChannelId(CHANNEL_ID);
            notification = builder.build();
        } else {
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this);
            compatBuilder.addAction(R.mipmap.ic_launcher, "", pIntent);
            compatBuilder.setContentTitle(getString(R.string.app_name));
            compatBuilder.setOngoing(false);
            compatBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            compatBuilder.setSmallIcon(R.mipmap.ic_launcher);
            compatBuilder.setAutoCancel(true);
            compatBuilder.setWhen(System.currentTimeMillis());
            notification = compatBuilder.build();
        }
        // RemoteViews cannot host custom views such as BatteryView, so the layout is inflated
        // off-screen, turned into a bitmap and shown through an ImageView.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_layout);
        View contentLayout = LayoutInflater.from(this).inflate(R.layout.notify_content, null);
        TextView tv_battery_left = contentLayout.findViewById(R.id.tv_battery_left);
        TextView tv_battery_right = contentLayout.findViewById(R.id.tv_battery_right);
        TextView tv_battery_box = contentLayout.findViewById(R.id.tv_battery_box);
        BatteryView bv_left_pod = contentLayout.findViewById(R.id.bv_left);
        BatteryView bv_right_pod = contentLayout.findViewById(R.id.bv_right);
        BatteryView bv_left_box = contentLayout.findViewById(R.id.bv_box);

        Bitmap notificationBitmap = DrawUtils.convertViewToBitmap(this, contentLayout);
        contentView.setImageViewBitmap(R.id.iv_notify, notificationBitmap);
        // Assigning contentView directly overrides whatever layout the builder produced.
        notification.contentView = contentView;
        return notification;
    }

    @SuppressLint("NewApi")
    private void inItForeground(String msg) {
        // The process id is used as the notification id. onStartCommand posts updates under the
        // same id, so they replace the foreground notification instead of adding a second one.
        HyLog.e("inItForeground msg = " + msg + " , id : " + Process.myPid());
        startForeground(Process.myPid(), getNotification());
        isStartForeground = true;
    }

    /**
     * Channels exist only from O onward. An existing channel is fetched and re-registered, and
     * IMPORTANCE_MIN with lights and vibration off keeps it unobtrusive.
     */
    private void initServiceChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        if (notificationManager != null)
            notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        }
        notificationChannel.enableLights(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.enableVibration(false);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Returns without doing anything if Bluetooth is off or the headset client is still null.
     * Otherwise it asks both managers for battery levels and starts an earbud scan; found devices
     * are ignored.
     */
    private void scanDevice() {
        if (!SystemUtils.isBleEnable()) {
            HyLog.e("蓝牙未打开");
            return;
        }
        if (null == QcyManagerHelper.getInstance().getQcyHeadsetClient("")) {
            HyLog.e("未初始化");
            return;
        }
        QcyManagerHelper.getInstance().getAllBattery();
        PodsManager.getInstance().getAllBattery();
        HyLog.e("scanEarbuds");
        QcyManagerHelper.getInstance().getQcyHeadsetClient("").scanEarbuds(new DeviceScanCallback() {
            @Override
            public void onStartScan() {
                isScaning = true;
                HyLog.e("扫描开始");
            }

            @Override
            public void onStopSan() {
                isScaning = false;
                HyLog.e("扫描结束 ");
            }

            @Override
            public void onDeviceFound(int rssi, String name,
                                      String address, String scanRecord, byte[] deviceType, DeviceInfo deviceInfo, BluetoothDevice bluetoothDevice) {

            }
        });
    }

    /**
     * Starting clears any pending posts, so only one loop exists, and post runs the first scan at
     * once; it is skipped while a scan is running. Stopping ends the SDK scan, clears the flag and
     * drops the queued runnable.
     */
    private void setScanState(boolean isStartScan) {
        HyLog.e("setScanState enable = " + isStartScan + " , isScaning:" + isScaning);
        if (isStartScan) {
            if (isScaning) return;
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler.post(runnable);
        } else {
            QcyManagerHelper.getInstance().getQcyHeadsetClient("").stopScan();
            isScaning = false;
            scanHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 粘性服务被系统重启时 intent 为 null
        int cmdI = intent != null ? intent.getIntExtra("cmd", -1) : -1;
        HyLog.e("onStartCommand cmd : " + cmdI);
        // A fresh base notification is built, then its content is swapped for a layout filled from
        // the Battery extra.
        if (cmdI == CMD_UPDATE_NOTIFY) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = getNotification();
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_layout);
            // The intent is non-null here, because cmdI can only be 100 when an intent was
            // delivered.
            Battery data = (Battery) intent.getSerializableExtra("data");

            View contentLayout = LayoutInflater.from(this).inflate(R.layout.notify_content, null);
            TextView tv_battery_left = contentLayout.findViewById(R.id.tv_battery_left);
            TextView tv_battery_right = contentLayout.findViewById(R.id.tv_battery_right);
            TextView tv_battery_box = contentLayout.findViewById(R.id.tv_battery_box);
            BatteryView bv_left_pod = contentLayout.findViewById(R.id.bv_left);
            BatteryView bv_right_pod = contentLayout.findViewById(R.id.bv_right);
            BatteryView bv_left_box = contentLayout.findViewById(R.id.bv_box);
            // Without data the bitmap shows the layout defaults. With data, a left level of 80,
            // for example, appears as "80%" and sets the left BatteryView to 80.
            if (data != null) {
                HyLog.e("onStartCommand data : " + data.toString());
                tv_battery_left.setText(data.getLeftBattery() + "%");
                tv_battery_right.setText(data.getRightBattery() + "%");
                tv_battery_box.setText(data.getBoxBattery() + "%");

                bv_left_pod.setPower(data.getLeftBattery());
                bv_right_pod.setPower(data.getRightBattery());
                bv_left_box.setPower(data.getBoxBattery());
            }

            Bitmap notificationBitmap = DrawUtils.convertViewToBitmap(this, contentLayout);
            contentView.setImageViewBitmap(R.id.iv_notify, notificationBitmap);
            notification.contentView = contentView;

            // Reusing the pid id replaces the foreground notification in place.
            notificationManager.notify(Process.myPid(), notification);
        }
        // When the system recreates a sticky service it passes a null intent, which yields cmd -1,
        // so no redraw happens then.
        return START_STICKY;
    }

}
