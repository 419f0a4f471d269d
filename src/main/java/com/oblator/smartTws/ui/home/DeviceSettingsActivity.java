/*
 * Shows and edits the feature switches for the earbuds whose Bluetooth address arrives in the
 * "address" intent extra. onCreate registers on EventBus, reads the address, wires the switches
 * and asks the device connector to requestReset. onResume, and each ButtonFunction event for the
 * same address, reload the matching stored DeviceSettings and push its values into the switches. A
 * user toggle writes the changed field back to preferences and then sends the full feature set to
 * the device through setFeatures. The deviceSettings field is the shared state: it stays null
 * until updateUI finds a stored entry, and both the toggle handler and the sleep melody link
 * depend on it.
 */
package com.oblator.smartTws.ui.home;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.SwitchButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SwitchButton sb_auto_receive;
    private SwitchButton sb_notify;
    private SwitchButton sb_camera;
    private SwitchButton sb_wear;
    private SwitchButton sb_health;
    private SwitchButton sb_sleep;
    private TextView tv_sleep;
    /**
     * Stored settings entry for this address, found by updateUI; it is null until a match is
     * found.
     */
    private DeviceSettings deviceSettings;
    /**
     * Bluetooth address from the "address" intent extra; it is the connector key and is matched,
     * ignoring case, against stored entries and incoming events.
     */
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_device_settings);
        // Registered here and unregistered in onDestroy, so ButtonFunction events reach
        // onGetMessage only while the activity exists.
        EventBus.getDefault().register(this);
        address = getIntent().getStringExtra("address");
        initView();
        // Only asks the device for data; the switches are filled in later by updateUI from
        // onResume, which runs after onCreate.
        readData();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        sb_auto_receive = findViewById(R.id.sb_auto_receive);
        sb_notify = findViewById(R.id.sb_notify);
        sb_camera = findViewById(R.id.sb_camera);
        sb_wear = findViewById(R.id.sb_wear);
        sb_health = findViewById(R.id.sb_health);
        sb_sleep = findViewById(R.id.sb_sleep);
        tv_sleep = findViewById(R.id.tv_sleep);


        sb_auto_receive.setOnCheckedChangeListener(this);
        sb_notify.setOnCheckedChangeListener(this);
        sb_camera.setOnCheckedChangeListener(this);
        sb_wear.setOnCheckedChangeListener(this);
        sb_health.setOnCheckedChangeListener(this);
        sb_sleep.setOnCheckedChangeListener(this);

        findViewById(R.id.cv_sleep).setOnClickListener(this);
    }

    private void readData() {
        // getConnector is looked up twice; when it returns null, nothing is sent.
        if (PodsManager.getInstance().getConnector(address) != null) {
            PodsManager.getInstance().getConnector(address).requestReset();
        }
    }

    /**
     * 设置到设备端
     */
    private void setToDevice() {
        if (PodsManager.getInstance().getConnector(address) != null) {
            // All six flags come from the stored int fields, each counted as on only when it
            // equals 1, so 0 or any other value means off. The first flag, smart voice, has no
            // switch on this screen and is sent as stored.
            PodsManager.getInstance().getConnector(address).setFeatures(
                    deviceSettings.getSmartVoice() == 1, deviceSettings.getAutoReceiveCall() == 1, deviceSettings.getDoublePhotograph() == 1
                    , deviceSettings.getMonitorWear() == 1, deviceSettings.getHealthRemind() == 1, deviceSettings.getSleepTrack() == 1);
        }
    }

    /**
     * 设备数据更新到界面
     */
    private void updateUI() {
        // Linear scan for the first entry whose BLE MAC matches address ignoring case, e.g. stored
        // "AA:BB:CC:DD:EE:FF" matches "aa:bb:cc:dd:ee:ff". If none matches, the field keeps
        // whatever it held before this call.
        List<DeviceSettings> binds = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + binds.size() + " , address : " + address);
        for (int i = 0; i < binds.size(); i++) {
            // This local shadows the field only inside the loop; after the loop, deviceSettings
            // means the field again.
            DeviceSettings deviceSettings = binds.get(i);
            HyLog.e("bind device : " + deviceSettings.toString());
            if (deviceSettings.getBleMac().equalsIgnoreCase(address)) {
                this.deviceSettings = deviceSettings;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);

        // With no stored entry for this address the switches keep their layout defaults, and any
        // toggle in onCheckedChanged is then ignored.
        if (deviceSettings != null) {
            // These programmatic setChecked calls also reach onCheckedChanged, but isPressed is
            // false there, so nothing is saved or sent back.
            sb_auto_receive.setChecked(deviceSettings.getAutoReceiveCall() == 1);
            sb_notify.setChecked(deviceSettings.getNotify() == 1);
            sb_camera.setChecked(deviceSettings.getDoublePhotograph() == 1);
            sb_wear.setChecked(deviceSettings.getMonitorWear() == 1);
            sb_health.setChecked(deviceSettings.getHealthRemind() == 1);
            sb_sleep.setChecked(deviceSettings.getSleepPlay() == 1);

            sb_auto_receive.invalidate();
            sb_camera.invalidate();
            sb_wear.invalidate();
            sb_health.invalidate();
            sb_sleep.invalidate();

            tv_sleep.setText(getString(deviceSettings.getSleepPlay() == 1 ? R.string.open : R.string.close));
            // Hy-protocol names keep all rows. Qcy-protocol names hide the auto-receive, wear and
            // health rows with their labels. Other names change nothing, and rows hidden here are
            // not shown again by this method.
            if (Producter.isHyProtocol(deviceSettings.getName())) {
            } else if (Producter.isQcyProtocol(deviceSettings.getName())) {
                findViewById(R.id.cv_auto_receiver).setVisibility(View.GONE);
                findViewById(R.id.tv_auto_receiver).setVisibility(View.GONE);

                findViewById(R.id.cv_smart_wear).setVisibility(View.GONE);
                findViewById(R.id.tv_smart_wear).setVisibility(View.GONE);

                findViewById(R.id.cv_health).setVisibility(View.GONE);
                findViewById(R.id.tv_health).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed separates user taps from the setChecked calls made by updateUI.
        if (buttonView.isPressed() && deviceSettings != null) {
            switch (buttonView.getId()) {
                case R.id.sb_auto_receive:
                    deviceSettings.setAutoReceiveCall(isChecked ? 1 : 0);
                    break;
                case R.id.sb_camera:
                    deviceSettings.setDoublePhotograph(isChecked ? 1 : 0);
                    break;
                case R.id.sb_health:
                    deviceSettings.setHealthRemind(isChecked ? 1 : 0);
                    break;
                case R.id.sb_notify:
                    deviceSettings.setNotify(isChecked ? 1 : 0);
                    // Turning notifications off also clears every notification this app is
                    // currently showing.
                    if (!isChecked) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }
                    break;
                case R.id.sb_sleep:
                    deviceSettings.setSleepPlay(isChecked ? 1 : 0);
                    break;
                case R.id.sb_wear:
                    deviceSettings.setMonitorWear(isChecked ? 1 : 0);
                    break;
            }
            // The change is saved under the entry's BLE MAC before the whole feature set is sent,
            // so the stored copy updates even when no connector exists.
            SharePreferencesUtil.updateSettings(this, deviceSettings.getBleMac(), deviceSettings);
            HyLog.e("setToDevice ：" + deviceSettings);
            setToDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cv_sleep:
                // The address extra is added only when an entry was found; otherwise the next
                // screen starts without it.
                Intent intent = new Intent(new Intent(this, SleepMelodyActivity.class));
                if (deviceSettings != null) {
                    intent.putExtra("address", deviceSettings.getBleMac());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so values changed elsewhere, such as in the sleep melody screen,
        // show up on return.
        updateUI();
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ButtonFunction deviceSettings) {
        // Events for other addresses are ignored; MAIN delivery lets updateUI touch the views
        // directly.
        if (!deviceSettings.getMac().equalsIgnoreCase(address)) {
            return;
        }
        updateUI();
    }
}
