/*
 * Shows details of a bound device whose BLE MAC arrives in the "address" intent extra. initView
 * finds the matching DeviceSettings in the list loaded by SharePreferencesUtil, fills in the name,
 * MACs, serial number and versions, and asks PodsManager whether the box connector is connected.
 * Producter's two protocol checks on the device name decide which version value is shown and which
 * rows are hidden.
 */
package com.oblator.smartTws.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import java.util.List;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private DeviceSettings deviceSettings;
    private String curMac;

    private TextView tv_name, tv_version, tv_mac, tv_mac_ble, tv_mac_box, tv_sn, tv_device_model, tv_version_hard;

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);
        tv_version = findViewById(R.id.tv_version);
        tv_mac = findViewById(R.id.tv_mac);
        tv_mac_ble = findViewById(R.id.tv_mac_ble);
        tv_mac_box = findViewById(R.id.tv_mac_box);
        tv_sn = findViewById(R.id.tv_sn);
        tv_device_model = findViewById(R.id.tv_device_model);
        tv_version_hard = findViewById(R.id.tv_version_hard);

        // The first entry whose BLE MAC matches the address, ignoring case, is used. With no
        // match, deviceSettings stays null and every field keeps its layout default.
        String address = getIntent().getStringExtra("address");
        List<DeviceSettings> bindList = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + bindList.size() + " , address : " + address);
        for (int i = 0; i < bindList.size(); i++) {
            DeviceSettings deviceSettings1 = bindList.get(i);
            HyLog.e("bind device : " + deviceSettings1.toString());
            if (deviceSettings1.getBleMac().equalsIgnoreCase(address)) {
                curMac = address;
                deviceSettings = deviceSettings1;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);
        // Everything below needs a found device with a non-null name; the model text starts as the
        // name and may be overridden further down.
        if (deviceSettings != null && deviceSettings.getName() != null) {
            tv_name.setText(deviceSettings.getName());
            tv_device_model.setText(deviceSettings.getName());
            if (deviceSettings.getVersion() != null) {
                tv_version_hard.setText(deviceSettings.getVersion().getVersionHard());
            }
            tv_mac.setText(deviceSettings.getClassicMac());
            tv_mac_ble.setText(deviceSettings.getBleMac());

            TextView tv_connect_box = findViewById(R.id.tv_box);
            // The box label defaults to the disconnect string. When PodsManager has a connector
            // for the box MAC, its isConnected result picks between connected and disconnect.
            int stateId = R.string.disconnect;
            String content = getString(R.string.disconnect);
            if (PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null) {
                HyLog.e(deviceSettings.getBoxMac() + " box is has state " + PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).isConnected());
                stateId = PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).isConnected() ? R.string.connected : R.string.disconnect;
                tv_connect_box.setText("Box mac(" + getString(stateId) + ")");
            } else {
                HyLog.e(deviceSettings.getBoxMac() + " box is not has state ");
                tv_connect_box.setText("Box mac(" + content + ")");
            }
            tv_mac_box.setText(deviceSettings.getBoxMac());
            // The serial row is hidden when the serial number is null or empty.
            if (deviceSettings.getSn() != null && deviceSettings.getSn().length() > 0) {
                tv_sn.setText(deviceSettings.getSn());
            } else {
                findViewById(R.id.ctl_sn).setVisibility(View.GONE);
            }
            // The first protocol shows the left version and hides the model and hardware-version
            // rows. The second shows the general version and maps name substrings to a model code,
            // checking "AbleBuds Pro" and "AbleBuds Free" before "AblePods". If neither check
            // matches, the version text is left unset.
            if (Producter.isQcyProtocol(deviceSettings.getName())) {
                if (deviceSettings.getVersion() != null) {
                    tv_version.setText(deviceSettings.getVersion().getLeftVersion());
                }
                findViewById(R.id.ctl_device_model).setVisibility(View.GONE);
                findViewById(R.id.ctl_version_hard).setVisibility(View.GONE);
            } else if (Producter.isHyProtocol(deviceSettings.getName())) {
                if (deviceSettings.getVersion() != null) {
                    tv_version.setText(deviceSettings.getVersion().getVersion());
                }
                if (deviceSettings.getName().contains("AbleBuds Pro") || deviceSettings.getName().contains("AbleBuds Free")) {
                   tv_device_model.setText("T01AH");
                }else if (deviceSettings.getName().contains("AblePods")) {
                    tv_device_model.setText("T01A");
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon has a click listener here.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView, because initView looks up its views with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        initView();
    }
}
