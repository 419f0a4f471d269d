/*
 * Shows one paired earbud device and lets the user control it. The device is chosen by the BLE
 * address passed in the launching intent. The screen handles reconnecting, per-ear battery,
 * noise-control mode and level, EQ presets, game mode, the find feature, and links to related
 * screens. onCreate binds views, loads the stored DeviceSettings for that address, requests fresh
 * data and builds the EQ grid; onResume rechecks the link and reloads the stored settings. Each
 * device action branches on Producter.isQcyProtocol between QcyManagerHelper's client and
 * PodsManager's connector. Subscribed EventBus events, most checked against this address, update
 * the views and the copy kept through SharePreferencesUtil, and currentConnectState decides which
 * controls stay enabled.
 */
package com.oblator.smartTws.ui.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupType;
import com.oblator.smartTws.bean.eventbus.Anc;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.ButtonFunctionDetail;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.bean.eventbus.EqDataDetail;
import com.oblator.smartTws.bean.eventbus.FinishPage;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.bean.eventbus.Version;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.ota.bes.sdk.device.HmDevice;
import com.oblator.smartTws.ui.social.SocialDetailActivity;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.ui.adapter.SoundEffectRecyclerAdapter;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.HyProtocolUtils;
import com.oblator.smartTws.utils.MusicPlayer;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.SystemUtils;
import com.oblator.smartTws.view.BatteryView;
import com.oblator.smartTws.view.SwitchButton;
import com.oblator.smartTws.view.pop.CommonPop;
import com.oblator.smartTws.view.pop.DeletePop;
import com.oblator.smartTws.view.pop.SelectMorePop;
import com.oblator.smartTws.view.pop.SetNamePop;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fixed views such as back, more, reconnect, find, the ANC tiles and the level radios all register
 * this activity as their click listener, so onClick dispatches on the view id.
 */
public class ProductActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_more;
    private LinearLayout ll_disconnect;
    private LinearLayout ll_map, ll_ota;
    private SoundEffectRecyclerAdapter<EqItem> eqAdapter;
    private TextView tv_connect;
    private TextView tv_left_battery;
    private TextView tv_right_battery;

    private RelativeLayout relLeftEar, relRightEar;
    private BatteryView bv_left_battery;
    private BatteryView bv_right_battery;

    private TextView tv_find;

    private ImageView ivLeft, ivRight;

    private LinearLayout linLeft, linRight;

    /**
     * Shared by the tv_find button and the find-device grid tile, so either one can stop the sound
     * or mode that the other started. It is true from the tap that starts finding until the next
     * tap that stops it.
     */
    private boolean isFinding = false;

    //anc

    private ConstraintLayout ctl_anc_on, ctl_anc_thought, ctl_normal;
    private ImageView iv_anc_on, iv_through, iv_normal;
    private TextView tv_anc_on, tv_through, tv_normal;

    private RadioButton rb_light, rb_balance, rb_deep;
    private TextView tv_range1, tv_range2, tv_range3;

    //sound
    private RecyclerView rv_style;
    /**
     * Backing list of eqAdapter; the adapter is built over this same list object, so updateEqUI
     * clears and refills it in place and then calls notifyDataSetChanged. After a rebuild it holds
     * six presets in grid order followed by one custom entry with index 255 at the end, and the
     * reset and click handlers rely on that last position.
     */
    private List<EqItem> eqDataList = new ArrayList<>();

    private RecyclerView rv_more;

    private SwitchButton sb_game;

    /**
     * BLE MAC taken from the intent extra "address"; stored devices and incoming events are
     * matched against it with equalsIgnoreCase.
     */
    private String address;

    /**
     * Set true in onResume and false in onPause; only the battery handler reads it.
     */
    private boolean pageIsTop = true;
    /**
     * Last ButtonFunction received for this address; onDestroy writes it back into deviceSettings
     * before the activity goes away.
     */
    private ButtonFunction buttonFunction;
    private DeviceSettings deviceSettings;
    /**
     * Most recent Battery event, kept so that initData can prefer live values over the battery
     * saved in DeviceSettings.
     */
    private Battery mBattery = null;

    private BaseRecyclerAdapter<Setting> adapter;

    /**
     * Tiles of the lower settings grid. initView adds only the gesture, settings and find-device
     * types, plus the OTA type when the product supports OTA; the click handler switches on these
     * type constants.
     */
    private List<Setting> settingList = new ArrayList<>();
    private final int TYPE_GESTURE = 0;
    private final int TYPE_EARPLUGS = 1;
    private final int TYPE_FIND_DEVICE = 2;
    private final int TYPE_SETTINGS = 3;
    private final int TYPE_HEAD = 4;
    private final int TYPE_AI_VOICE = 5;
    private final int TYPE_RESET = 6;
    private final int TYPE_SOUND = 7;
    private final int TYPE_HELP = 8;
    private final int TYPE_UPDATA = 9;

    /**
     * Link state used across the screen: updateState shows re_connect for 0, connecting for 1 and
     * connected for 2. Only updateState writes it, and grid tiles other than find-device are
     * active only while it is 2.
     */
    private int currentConnectState = 0;

    private void checkBtState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        int finalHandle;
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            finalHandle = a2dp;
        } else {
            if (headset == BluetoothProfile.STATE_CONNECTED) {
                finalHandle = headset;
            } else {
                if (health == BluetoothProfile.STATE_CONNECTED) {
                    finalHandle = health;
                } else {
                    finalHandle = -1;
                }
            }
        }
        bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                boolean isConnected = false;
                HyLog.e("onServiceConnected profile : " + profile);
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                if (devices != null && devices.size() > 0) {
                    for (BluetoothDevice device : devices) {

                        HmDevice deviceModel = new HmDevice();
                        deviceModel.setDeviceName(device.getName());
                        deviceModel.setDeviceMAC(device.getAddress());
                        HyLog.e("onServiceConnected device : " + deviceModel.toString());
                        if (deviceSettings != null && deviceSettings.getClassicMac().equalsIgnoreCase(deviceModel.getDeviceMAC())) {
                            isConnected = true;
                            break;
                        }
                    }
                }
                if (isConnected) {
                    HyLog.e("");
                    setViewGroupEnable(findViewById(R.id.ll_ota), true);
                } else {
                    HyLog.e("");
                    setViewGroupEnable(findViewById(R.id.ll_ota), false);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                HyLog.e("onServiceDisconnected profile : " + profile);
            }
        }, finalHandle);
    }

    /**
     * Returns true only when Bluetooth is on and the device link is up, setting the state to 2.
     * Otherwise it shows a prompt or starts a connection and returns false, setting the state to 0
     * on the link paths. onResume calls it and ignores the result.
     */
    private boolean checkState() {
        if (!SystemUtils.isBleEnable()) {
            HyLog.e("");
            // With Bluetooth off, the popup asks the user to enable it; confirming starts the
            // system ACTION_REQUEST_ENABLE screen with request code 100, and the method returns
            // false without touching the link state.
            CommonPop commonPop = new CommonPop(this);
            commonPop.setContent(getResources().getString(R.string.open_ble), "");
            commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                @Override
                public void onConfirm() {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 100);
                }

                @Override
                public void onCancel() {

                }
            });
            new XPopup.Builder(this).asCustom(commonPop);
            commonPop.show();
            return false;
        }

        // deviceSettings must already be set by initData or updateDeviceSetting, because getName
        // is called on it directly here before the later null checks.
        if (Producter.isQcyProtocol(deviceSettings.getName())) {
            // Not connected: mark disconnected, show the connecting popup, register this activity
            // as a client and connect, passing whether the product is JL. The method then returns
            // false; the later ConnectState event moves the state forward.
            if (!QcyManagerHelper.getInstance().getQcyHeadsetClient(address).isConnected()) {
                HyLog.e("");
                updateState(0);
                showLoadingPop(getString(R.string.connecting), true);
                if (deviceSettings != null) {
                    QcyManagerHelper.getInstance().addClient(address, this);
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).connect(address, Producter.isJL(deviceSettings.getName()));
                }
                return false;
            }
            // A connected client whose s() result does not match this address, ignoring case, is
            // treated as another device being linked, so the state drops to 0 without starting a
            // connection.
            if (!QcyManagerHelper.getInstance().getQcyHeadsetClient(address).s().equalsIgnoreCase(address)) {
                HyLog.e("当前设备未连接");
                updateState(0);
                return false;
            }
            HyLog.e("");
            updateState(2);
        } else {
            // For PodsManager devices, a missing connector and a connector that is not connected
            // are handled alike. The device is added again with both its BLE and classic MAC, and
            // the method returns false.
            if (PodsManager.getInstance().getConnector(address) == null || !PodsManager.getInstance().getConnector(address).isConnected()) {
                HyLog.e("当前设备未连接");
                updateState(0);
                showLoadingPop(getString(R.string.connecting), true);
                if (deviceSettings != null) {
                    PodsManager.getInstance().addPodsByCheckBt(deviceSettings.getBleMac(), deviceSettings.getClassicMac());
                }
                return false;
            }
            HyLog.e("");
            updateState(2);
        }
        return true;
    }

    /**
     * Builds the EQ preset grid over eqDataList, wires selection, and fills it through updateEqUI
     * from a fresh stored copy of the settings. It runs last in onCreate because it needs rv_style
     * from initView and the address, and because eqAdapter must exist before updateDeviceSetting
     * in onResume calls updateEqUI.
     */
    private void initAdp() {
        // The list is emptied before the adapter is attached; updateEqUI at the end of this method
        // refills it.
        eqDataList.clear();

        eqAdapter = new SoundEffectRecyclerAdapter<EqItem>(this, R.layout.item_sound_effect2, eqDataList) {
            @Override
            public void convert(BaseViewHolder holder, EqItem eqData, int position) {
                RelativeLayout clt_root = holder.getView(R.id.clt_root);
                TextView tv_value = holder.getView(R.id.tv_value);
                TextView tv_value2 = holder.getView(R.id.tv_value2);
                tv_value.setText(eqData.eqData.getName());
                tv_value2.setText(eqData.eqData.getName());
                TextView tv_reset = holder.getView(R.id.tv_reset);

                // Only the custom entry gets the reset handler. It zeroes that entry's bands,
                // stores it as the single saved EQ for the address, and sends the bands to the
                // device over the matching protocol.
                if (eqData.eqData.getIndex() == 255) {
                    tv_reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ten bytes, matching the ten band values that setEQCustomer takes
                            // below; a new array is zero-filled in Java.
                            byte[] resetData = new byte[10];
                            eqData.eqData.setEqData(resetData);
                            eqDataList.set(position, eqData);

                            // The stored settings are re-read by address so the save below starts
                            // from the persisted copy rather than the in-memory deviceSettings.
                            DeviceSettings deviceSetting = SharePreferencesUtil.getSettingsByMac(ProductActivity.this, address);

                            if (deviceSetting != null) {
                                List<EqData> eqDataList = new ArrayList<>();
                                // The local list shadows the field, so the field is reached
                                // through ProductActivity.this. Its last element is the custom
                                // entry because updateEqUI always appends it last.
                                eqDataList.add(ProductActivity.this.eqDataList.get(ProductActivity.this.eqDataList.size() - 1).eqData);
                                deviceSetting.setEqData(eqDataList);
                                SharePreferencesUtil.updateSettings(ProductActivity.this, address, deviceSetting);
                                SharePreferencesUtil.getSharedPreferences(ProductActivity.this).saveEqData(address, eqDataList);
                            }

                            // Qcy devices get the index and the band array through the client's J;
                            // other devices need a live PodsManager connector or nothing is sent.
                            if (Producter.isQcyProtocol(deviceSettings.getName())) {
                                QcyManagerHelper.getInstance().getQcyHeadsetClient(address).J(eqData.eqData.getIndex(), eqData.eqData.getEqData());
                            } else {
                                if (PodsManager.getInstance().getConnector(address) != null) {
                                    // Outside the if block above, eqDataList is the field again,
                                    // so this is the custom entry just reset. All ten bytes are
                                    // read by position, so its array must hold at least ten
                                    // values.
                                    EqItem eqItem = eqDataList.get(eqDataList.size() - 1);
                                    PodsManager.getInstance().setEQCustomer(address, (byte) eqItem.eqData.getEqData()[0], (byte) eqItem.eqData.getEqData()[1], (byte) eqItem.eqData.getEqData()[2], (byte) eqItem.eqData.getEqData()[3], (byte) eqItem.eqData.getEqData()[4], (byte) eqItem.eqData.getEqData()[5], (byte) eqItem.eqData.getEqData()[6], (byte) eqItem.eqData.getEqData()[7], (byte) eqItem.eqData.getEqData()[8], (byte) eqItem.eqData.getEqData()[9]);
                                }
                            }
                        }
                    });
                }

                // Styling reads the entry at the bound position from the shared list, which is
                // also where the click handler writes isSelect.
                EqItem eqItem = eqDataList.get(position);

                // Every tile shows only tv_value; the reset view and the second label are hidden
                // here for all positions.
                tv_reset.setVisibility(View.GONE);
                tv_value2.setVisibility(View.GONE);
                tv_value.setVisibility(View.VISIBLE);
                tv_value2.setVisibility(View.GONE);

                // The selected tile gets the blue 15dp background with white text; all others get
                // the white 8dp background with the main text colour.
                if (eqItem.isSelect) {
                    clt_root.setBackground(getDrawable(R.drawable.bg_blue_radius_15dp));
                    tv_value.setTextColor(getResources().getColor(R.color.white));
                    tv_value2.setTextColor(getResources().getColor(R.color.white));
                } else {
                    clt_root.setBackground(getDrawable(R.drawable.bg_white_radius_8dp));
                    tv_value.setTextColor(getResources().getColor(R.color.text_main));
                    tv_value2.setTextColor(getResources().getColor(R.color.text_main));
                }
            }
        };
        // Two columns, so the six presets form three rows and the custom entry starts a fourth
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rv_style.setLayoutManager(layoutManager);
        rv_style.setAdapter(eqAdapter);
        // Tapping a tile makes it the only selected one and redraws the grid. The device is sent
        // anything only when PodsManager has a connector for the address; otherwise the change is
        // visual.
        eqAdapter.setOnItemClickListener(new SoundEffectRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                EqItem item = eqDataList.get(position);
                for (int i = 0; i < eqDataList.size(); i++) {
                    if (i == position) {
                        eqDataList.get(i).isSelect = true;
                    } else {
                        eqDataList.get(i).isSelect = false;
                    }
                }
                eqAdapter.notifyDataSetChanged();

                if (PodsManager.getInstance().getConnector(address) != null) {
                    // The custom tile resends the first saved custom curve, records it as both
                    // current and custom EQ, and opens SoundEffectActivity to edit it.
                    // getCustomEqData(address) must return at least one entry here, since get(0)
                    // is read without a size check.
                    if (item.eqData.getIndex() == 255) {
                        EqData eqData = SharePreferencesUtil.getSharedPreferences(ProductActivity.this).getCustomEqData(address).get(0);
                        PodsManager.getInstance().setEQCustomer(address, (byte) eqData.getEqData()[0], (byte) eqData.getEqData()[1], (byte) eqData.getEqData()[2], (byte) eqData.getEqData()[3], (byte) eqData.getEqData()[4], (byte) eqData.getEqData()[5], (byte) eqData.getEqData()[6], (byte) eqData.getEqData()[7], (byte) eqData.getEqData()[8], (byte) eqData.getEqData()[9]);
                        saveEqDetail(true, eqData);
                        Intent intent = new Intent(new Intent(ProductActivity.this, SoundEffectActivity.class));
                        intent.putExtra("address", address);
                        startActivity(intent);
                    } else {
                        HyLog.e("sendCMD111111111");
                        // Presets send their local index converted by HyProtocolUtils into the
                        // protocol EQ type. They are saved with isCustom false, so the stored
                        // custom curve is left untouched.
                        PodsManager.getInstance().getConnector(address).requestStatus(HyProtocolUtils.getHyProtocolEqTypeByLocalType(item.eqData.getIndex()));
                        saveEqDetail(false, item.eqData);
                    }

                }
            }
        });
        // Each tile gets 5dp on every side, so neighbouring tiles end up twice that apart while
        // the outer edges keep a single 5dp margin.
        int spacingInPixels = DrawUtils.dp2px(this, 5);
        rv_style.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        // This local shadows the field; updateEqUI receives the freshly stored copy, though its
        // custom-entry branch still reads the field deviceSettings.
        DeviceSettings deviceSettings = SharePreferencesUtil.getSettingsByMac(this, address);
        updateEqUI(deviceSettings);
    }

    /**
     * Gives every grid item the same inset on all four sides; the value is in pixels, already
     * converted by the caller.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * Looks up the stored device whose BLE MAC equals the address, ignoring case, and takes the
     * first match. It then fills the header, ear images, battery row and feature sections from it.
     * If no stored device matches, deviceSettings stays null and nothing below is shown or hidden.
     */
    private void initData() {
        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + devicess.size() + " , address : " + address);

        for (int i = 0; i < devicess.size(); i++) {

            DeviceSettings deviceSetting = devicess.get(i);
            HyLog.e("bind device : " + deviceSetting.toString());

            if (deviceSetting.getBleMac().equalsIgnoreCase(address)) {
                deviceSettings = deviceSetting;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);

        if (deviceSettings != null) {
            TextView tv_title = findViewById(R.id.tv_title);
            // The title is clickable, but onClick has no case for tv_title, so taps on it fall
            // through the switch.
            tv_title.setOnClickListener(this);

            // Both ear images come from the same vendor and product lookup and differ only in the
            // final argument passed to DeviceImageUtils.
            DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), ivLeft, 300);
            DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), ivRight, 400);

            // A non-empty nickname wins over the device name; getNickName is called without a null
            // check.
            if (deviceSettings.getNickName().length() > 0) {
                tv_title.setText(deviceSettings.getNickName());
            } else {
                tv_title.setText(deviceSettings.getName());
            }

            // The battery block runs only when a battery is stored. Within it, an mBattery
            // received during this session replaces the stored one, so live values win; an
            // mBattery alone, with nothing stored, shows nothing here.
            Battery battery = deviceSettings.getBattery();
            if (deviceSettings.getBattery() != null) {
                if (mBattery != null) {
                    battery = mBattery;
                } else {
                    battery = deviceSettings.getBattery();
                }
                // A charging ear hides its battery row, shows "--" and zero power; otherwise the
                // percentage is shown, for example 80 becomes "80%" and power 80.
                linLeft.setVisibility(battery.isLeftCharge() ? View.GONE : View.VISIBLE);
                linRight.setVisibility(battery.isRightCharge() ? View.GONE : View.VISIBLE);

                if (battery.isLeftCharge()) {
                    bv_left_battery.setPower(0);
                    tv_left_battery.setText("--");
                } else {
                    tv_left_battery.setText(battery.getLeftBattery() + "%");
                    bv_left_battery.setPower(battery.getLeftBattery());
                }

                if (battery.isRightCharge()) {
                    bv_right_battery.setPower(0);
                    tv_right_battery.setText("--");
                } else {
                    tv_right_battery.setText(battery.getRightBattery() + "%");
                    bv_right_battery.setPower(battery.getRightBattery());
                }

                battery.isBoxCharge();
            }

            // The ANC section is shown only for supported vendor and product ids, and the saved
            // mode is applied only when an Anc object is stored.
            if (Producter.isSupportAnc(this, deviceSettings.getVendorId(), deviceSettings.getProductId())) {
                findViewById(R.id.ll_anc).setVisibility(View.VISIBLE);
                if (deviceSettings.getAnc() != null) {
                    updateAncUI(deviceSettings.getAnc());
                }
            } else {
                findViewById(R.id.ll_anc).setVisibility(View.GONE);
            }

            // The level row is hidden for names without range support; updateAncUI shows it again
            // only for names that do support it.
            if (!Producter.isSupportAncRange(deviceSettings.getName())) {
                findViewById(R.id.ll_anc_range).setVisibility(View.GONE);
            }

            // Products with game mode get the switch set from the stored value; the others lose
            // the whole ll_other section.
            if (Producter.isSupportGameMode(deviceSettings.getName())) {
                sb_game.setChecked(deviceSettings.isGameMode());
            } else {
                findViewById(R.id.ll_other).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every view field and its click listener, wires the game switch and builds the settings
     * grid. It must run before initData and before any updateState call, because both use these
     * fields and the grid adapter.
     */
    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);

        linLeft = findViewById(R.id.linLeft);
        linRight = findViewById(R.id.linRight);

        iv_more = findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        ll_disconnect = findViewById(R.id.ll_disconnect);
        ll_disconnect.setOnClickListener(this);
        tv_connect = findViewById(R.id.tv_connect);
        tv_connect.setOnClickListener(this);

        tv_left_battery = findViewById(R.id.tv_left_battery);
        tv_right_battery = findViewById(R.id.tv_right_battery);
        relLeftEar = findViewById(R.id.relLeftEar);
        relRightEar = findViewById(R.id.relRightEar);
        bv_left_battery = findViewById(R.id.bv_left_battery);
        bv_right_battery = findViewById(R.id.bv_right_battery);

        ll_map = findViewById(R.id.ll_map);
        ll_ota = findViewById(R.id.ll_ota);
        ll_map.setOnClickListener(this);
        ll_ota.setOnClickListener(this);

        tv_find = findViewById(R.id.tv_find);
        tv_find.setOnClickListener(this);

        //anc
        ctl_anc_on = findViewById(R.id.ctl_anc_on);
        ctl_anc_thought = findViewById(R.id.ctl_anc_thought);
        ctl_normal = findViewById(R.id.ctl_normal);
        iv_anc_on = findViewById(R.id.iv_anc_on);
        iv_through = findViewById(R.id.iv_through);
        iv_normal = findViewById(R.id.iv_normal);
        rb_light = findViewById(R.id.rb_light);
        rb_balance = findViewById(R.id.rb_balance);
        rb_deep = findViewById(R.id.rb_deep);
        rb_light.setOnClickListener(this);
        rb_balance.setOnClickListener(this);
        rb_deep.setOnClickListener(this);
        rb_light.setOnClickListener(this);
        rb_balance.setOnClickListener(this);
        rb_deep.setOnClickListener(this);
        tv_range1 = findViewById(R.id.tv_range1);
        tv_range2 = findViewById(R.id.tv_range2);
        tv_range3 = findViewById(R.id.tv_range3);

        tv_anc_on = findViewById(R.id.tv_anc_on);
        tv_through = findViewById(R.id.tv_through);
        tv_normal = findViewById(R.id.tv_normal);

        ctl_anc_on.setOnClickListener(this);
        ctl_anc_thought.setOnClickListener(this);
        ctl_normal.setOnClickListener(this);

        //sound
        rv_style = findViewById(R.id.rv_style);
        findViewById(R.id.ll_sound).setOnClickListener(this);

        //other
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.ll_ota).setOnClickListener(this);

        sb_game = findViewById(R.id.sb_game);

        // The isPressed check lets only user taps reach the device, so setChecked calls from
        // initData and from game-mode events do not send the value straight back. The new state
        // goes to the Qcy client's n.
        sb_game.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {

                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).n(isChecked);
                }
            }
        });

        settingList.add(new Setting(TYPE_GESTURE, getString(R.string.gesture_custom), R.drawable.icn_gesture));
        settingList.add(new Setting(TYPE_SETTINGS, getString(R.string.settings), R.drawable.icn_setting));
        settingList.add(new Setting(TYPE_FIND_DEVICE, getString(R.string.find_ear), R.drawable.find_device));

        // The stored settings are read by address before initData runs, so a stored entry for this
        // address must exist; getVendorId is called on it without a null check.
        DeviceSettings deviceSetting = SharePreferencesUtil.getSettingsByMac(this, address);
        if (Producter.isSupportOTA(this, deviceSetting.getVendorId(), deviceSetting.getProductId())) {
            settingList.add(new Setting(TYPE_UPDATA, getString(R.string.ota), R.drawable.icn_update));
        }


        rv_more = findViewById(R.id.rv_more);
        // A tile is active when the link state is 2 or when it is the find-device tile, which must
        // work while disconnected; setViewGroupEnable also dims inactive tiles.
        adapter = new BaseRecyclerAdapter<Setting>(this, R.layout.item_producter_setting, settingList) {
            @Override
            public void convert(BaseViewHolder holder, Setting data, int position) {
                holder.setText(R.id.tv_content, data.content).setImageResource(R.id.icon, data.icon);

                if (currentConnectState == 2 || data.type == TYPE_FIND_DEVICE) {
                    setViewGroupEnable((ViewGroup) holder.getView(R.id.ll_root), true);
                } else {
                    setViewGroupEnable((ViewGroup) holder.getView(R.id.ll_root), false);
                }
            }
        };
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
        rv_more.setLayoutManager(layoutManager2);
        rv_more.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The same rule as in convert, so taps on dimmed tiles do nothing.
                if (currentConnectState == 2 || settingList.get(position).type == TYPE_FIND_DEVICE) {
                    switch (settingList.get(position).type) {
                        case TYPE_GESTURE:
                            Intent intent = new Intent(new Intent(ProductActivity.this, GestureActivity.class));
                            if (deviceSettings != null) {
                                intent.putExtra("address", deviceSettings.getBleMac());
                            }
                            startActivity(intent);
                            break;
                        case TYPE_EARPLUGS:

                            break;
                        case TYPE_FIND_DEVICE:
                            // For Qcy devices, find toggles a sound from the local MusicPlayer
                            // using the shared isFinding flag, without changing tv_find's text.
                            // Other devices open MapActivity with the stored location, or with no
                            // extras when deviceSettings is null.
                            if (Producter.isQcyProtocol(deviceSettings.getName())) {
                                if (isFinding) {
                                    isFinding = false;
                                    MusicPlayer.getInstance().stop();
                                } else {
                                    isFinding = true;
                                    // Only starting playback is guarded; an exception is printed
                                    // and isFinding stays true.
                                    try {
                                        MusicPlayer.getInstance().play();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Intent intent2 = new Intent(new Intent(ProductActivity.this, MapActivity.class));
                                if (deviceSettings != null) {
                                    intent2.putExtra("address", deviceSettings.getBleMac());
                                    intent2.putExtra("longitude", deviceSettings.getLongitude());
                                    intent2.putExtra("latitude", deviceSettings.getLatitude());
                                }
                                startActivity(intent2);
                            }

                            break;
                        case TYPE_SETTINGS:
                            Intent intent3 = new Intent(new Intent(ProductActivity.this, DeviceSettingsActivity.class));
                            if (deviceSettings != null) {
                                intent3.putExtra("address", deviceSettings.getBleMac());
                            }
                            startActivity(intent3);
                            break;
                        case TYPE_AI_VOICE:

                            break;
                        case TYPE_UPDATA:
                            Intent intent5 = new Intent(new Intent(ProductActivity.this, OtaActivity.class));
                            if (deviceSettings != null) {
                                intent5.putExtra("address", deviceSettings.getBleMac());
                            }
                            startActivity(intent5);
                            break;
                        case TYPE_HEAD:

                            break;
                        case TYPE_RESET:
                            HyLog.e("reset onclick");
                            // Reset asks for confirmation first. Confirming on Qcy devices calls
                            // the client's G and then readData to pull fresh values; other devices
                            // only get requestVersion on their connector when one exists.
                            CommonPop commonPop = new CommonPop(ProductActivity.this);
                            commonPop.setContent(getResources().getString(R.string.reset), getResources().getString(R.string.reset_tip));

                            commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                                @Override
                                public void onConfirm() {
                                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                                        QcyManagerHelper.getInstance().getQcyHeadsetClient(address).G();
                                        readData();
                                    } else {
                                        if (PodsManager.getInstance().getConnector(address) != null) {
                                            PodsManager.getInstance().getConnector(address).requestVersion();
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            new XPopup.Builder(ProductActivity.this).asCustom(commonPop);
                            commonPop.show();
                            break;
                        case TYPE_SOUND:
                            Intent intent7 = new Intent(new Intent(ProductActivity.this, SoundEffectActivity.class));
                            if (deviceSettings != null) {
                                intent7.putExtra("address", deviceSettings.getBleMac());
                            }
                            startActivity(intent7);
                            break;
                        case TYPE_HELP:
                            // Opens the bundled help page in SocialDetailActivity; the lang query
                            // value is the current locale's language code, for example "en" or
                            // "de".
                            Intent intent8 = new Intent(ProductActivity.this, SocialDetailActivity.class);
                            intent8.putExtra("title", getString(R.string.help));
                            intent8.putExtra("url", "file:///android_asset/ikodoo-help/index.html#/help?lang=" + Locale.getDefault().getLanguage());
                            startActivity(intent8);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Pulls fresh device state, or connects first when the link is down. Nothing at all happens
     * unless QcyManagerHelper returns a client for the address, and that gate holds even on the
     * PodsManager path. The Qcy path asks for battery, version and EQ, while the PodsManager path
     * asks for ear info, settings and ANC settings.
     */
    private void readData() {
        if (QcyManagerHelper.getInstance().getQcyHeadsetClient(address) != null) {
            if (deviceSettings != null && Producter.isQcyProtocol(deviceSettings.getName())) {
                if (!QcyManagerHelper.getInstance().getQcyHeadsetClient(address).isConnected()) {
                    HyLog.e("");
                    if (deviceSettings != null) {
                        // When not connected, the client is registered again and connected,
                        // passing the JL flag from the device name; the data requests are left for
                        // a later call once the link is up.
                        QcyManagerHelper.getInstance().addClient(address, this);
                        QcyManagerHelper.getInstance().getQcyHeadsetClient(address).connect(address, Producter.isJL(deviceSettings.getName()));
                    }
                } else {
                    HyLog.e("");
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).requestBattery();
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).requestVersion();
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).requestEqData();
                }
            } else {
                if (!PodsManager.getInstance().isConnected(address)) {
                    HyLog.e("");
                    // The PodsManager path reads deviceSettings without a null check, so readData
                    // must not run on this branch before a stored device was found.
                    PodsManager.getInstance().addPodsByCheckBt(deviceSettings.getBleMac(), deviceSettings.getClassicMac());
                } else {
                    HyLog.e("");
                    PodsManager.getInstance().getEarPodInfo(address);
                    PodsManager.getInstance().getEarPodSettings(address);
                    PodsManager.getInstance().getEarPodAncSettings(address);
                }
            }
        }
    }

    /**
     * Makes eqData the single stored EQ for the address, both inside DeviceSettings and in the
     * separate EQ store. When isCustom is true, it also becomes the saved custom curve that the
     * custom tile reads back. Nothing is written when no settings are stored for the address.
     */
    private void saveEqDetail(boolean isCustom, EqData eqData) {
        DeviceSettings deviceSetting = SharePreferencesUtil.getSettingsByMac(ProductActivity.this, address);

        if (deviceSetting != null) {
            List<EqData> reList = new ArrayList<>();
            reList.add(eqData);
            deviceSetting.setEqData(reList);
            SharePreferencesUtil.updateSettings(ProductActivity.this, address, deviceSetting);
            SharePreferencesUtil.getSharedPreferences(ProductActivity.this).saveEqData(address, reList);
            if (isCustom)
                SharePreferencesUtil.getSharedPreferences(ProductActivity.this).saveCustomEqData(address, reList);
        }
    }

    /**
     * Enables or disables a view tree recursively. Leaf views are dimmed to alpha 0.2 when
     * disabled and restored to 1.0 when enabled, while nested groups keep their own alpha and pass
     * the change down. For example, a row holding an icon and a label leaves the row's alpha alone
     * and sets both children to 0.2. The argument must be a non-null ViewGroup.
     */
    private void setViewGroupEnable(ViewGroup view, boolean isEnable) {
        view.setEnabled(isEnable);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewGroupEnable((ViewGroup) child, isEnable);
            } else {
                child.setAlpha(isEnable ? 1.0f : 0.2f);
            }
            child.setEnabled(isEnable);
        }
    }

    /**
     * One settings tile: type selects the action in the grid click handler, content is its label
     * and icon a drawable resource id.
     */
    class Setting {
        int type;
        String content;
        int icon;

        public Setting(int type, String content, int icon) {
            this.type = type;
            this.content = content;
            this.icon = icon;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                // The menu items carry the numbers 0, 3 and 2, and the switch below has cases 0 to
                // 3. Which branch runs therefore depends on what SelectMorePop passes as position
                // for a tap.
                SelectMorePop selectMorePop = new SelectMorePop(this);
                List<SelectMorePop.Item> list = new ArrayList<>();
                list.add(new SelectMorePop.Item(getString(R.string.device_info), 0));
                list.add(new SelectMorePop.Item(getString(R.string.set_name), 3));
                list.add(new SelectMorePop.Item(getString(R.string.delete), 2));
                selectMorePop.setData(list);
                selectMorePop.setOnSelectListener(new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(new Intent(ProductActivity.this, DeviceInfoActivity.class));
                                if (deviceSettings != null) {
                                    intent.putExtra("address", deviceSettings.getBleMac());
                                }
                                startActivity(intent);
                                break;
                            case 1:
                                HyLog.e("ll_clear_pair onclick");
                                CommonPop commonPop = new CommonPop(ProductActivity.this);
                                commonPop.setContent(getResources().getString(R.string.clear_pair), getResources().getString(R.string.clear_pair_tip));

                                commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                                    @Override
                                    public void onConfirm() {
                                        QcyManagerHelper.getInstance().getQcyHeadsetClient(address).b();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                new XPopup.Builder(ProductActivity.this).asCustom(commonPop);
                                commonPop.show();
                                break;
                            case 2:
                                HyLog.e("delete device onclick..");
                                // Deleting unbinds the device completely. It removes the stored
                                // entry and resets MainActivity's last-cancel time for this MAC to
                                // 0. It then disconnects and drops the protocol client or
                                // connectors, posts ACTION_UNBIND_DEVICE for other screens, and
                                // closes this one.
                                DeletePop deletePop = new DeletePop(ProductActivity.this);
                                deletePop.setOnSelectListener(new DeletePop.SelectListener() {
                                    @Override
                                    public void onConfirm(String msg) {
                                        HyLog.e("delete device onConfirm");
                                        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(ProductActivity.this).getDevicess();
                                        int index = -1;
                                        // Matching here uses exact equals, unlike the
                                        // case-insensitive checks elsewhere, and the loop keeps
                                        // the last matching index; the list is saved only when a
                                        // match was found.
                                        for (int i = 0; i < devicess.size(); i++) {
                                            DeviceSettings settingsItem = devicess.get(i);
                                            if (deviceSettings.getBleMac().equals(settingsItem.getBleMac())) {
                                                index = i;
                                            }
                                        }

                                        if (index != -1) {
                                            devicess.remove(index);
                                            SharePreferencesUtil.getSharedPreferences(ProductActivity.this).setDevices(devicess);
                                        }
                                        if (deviceSettings.getBleMac() != null) {
                                            HyLog.e("connectPopLastCancelTimeMap 解绑. 重置忽略时间 " + deviceSettings.getBleMac());
                                            // Puts 0L into MainActivity's shared
                                            // connectPopLastCancelTimeMap for this BLE MAC,
                                            // replacing any earlier last-cancel time kept for it.
                                            MainActivity.connectPopLastCancelTimeMap.put(deviceSettings.getBleMac(), 0L);
                                        }
                                        HyLog.e("delete device onConfirm :" + deviceSettings.toString());
                                        if (Producter.isQcyProtocol(deviceSettings.getName())) {
                                            HyLog.e("delete device isQcyProtocol");
                                            QcyManagerHelper.getInstance().getQcyHeadsetClient(deviceSettings.getBleMac()).disconnect();
                                            QcyManagerHelper.getInstance().removeClient(deviceSettings.getBleMac());
                                        } else {
                                            HyLog.e("delete device isHyProtocol");
                                            // PodsManager devices may hold separate connectors for
                                            // the BLE MAC and the box MAC; each is disconnected
                                            // and removed only when it exists.
                                            if (PodsManager.getInstance().getConnector(deviceSettings.getBleMac()) != null) {
                                                HyLog.e("delete device disconnect " + deviceSettings.getBleMac());
                                                PodsManager.getInstance().getConnector(deviceSettings.getBleMac()).disconnect();
                                                PodsManager.getInstance().removeConnector(deviceSettings.getBleMac());
                                            }
                                            if (PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null) {
                                                HyLog.e("");
                                                PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).disconnect();
                                                PodsManager.getInstance().removeConnector(deviceSettings.getBoxMac());
                                            } else {
                                                HyLog.e("unbind 盒子 null");
                                            }
                                        }
                                        // mWhat marks the message as an unbind, mac names the
                                        // device and mMsg is set to 0 before the post.
                                        MessageEntity msg2 = MessageEntity.obtainMessage();
                                        msg2.mWhat = MessageEntity.ACTION_UNBIND_DEVICE;
                                        msg2.mac = deviceSettings.getBleMac();
                                        msg2.mMsg = 0;
                                        EventBus.getDefault().post(msg2);
                                        finish();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                new XPopup.Builder(ProductActivity.this).asCustom(deletePop);
                                deletePop.show();
                                break;
                            case 3:
                                // The rename dialog is prefilled with the nickname, or with the
                                // device name when no nickname is set. A null or empty result
                                // changes nothing; otherwise the nickname is saved under the BLE
                                // MAC and the title updated.
                                SetNamePop setNamePop = new SetNamePop(ProductActivity.this);
                                if (deviceSettings.getNickName().length() > 0) {
                                    setNamePop.setData(getString(R.string.set_name), deviceSettings.getNickName());
                                } else {
                                    setNamePop.setData(getString(R.string.set_name), deviceSettings.getName());
                                }

                                setNamePop.setOnSelectListener(new SetNamePop.SelectListener() {
                                    @Override
                                    public void onConfirm(String msg) {
                                        if (msg != null && msg.length() > 0) {
                                            deviceSettings.setNickName(msg);

                                            SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);

                                            TextView tv_title = findViewById(R.id.tv_title);

                                            tv_title.setText(deviceSettings.getNickName());
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                                new XPopup.Builder(ProductActivity.this).asCustom(setNamePop);
                                setNamePop.show();
                                break;
                        }
                    }
                });

                // The popup is attached to the more icon with a shadowed background; the builder
                // is configured before asCustom so those options apply to selectMorePop.
                XPopup.Builder builder = new XPopup.Builder(this);
                builder.atView(iv_more);
                builder.popupType(PopupType.AttachView);
                builder.hasShadowBg(Boolean.TRUE);
                builder.asCustom(selectMorePop);
                selectMorePop.show();
                break;
            case R.id.ll_map:
                Intent intent = new Intent(new Intent(this, MapActivity.class));
                if (deviceSettings != null) {
                    intent.putExtra("longitude", deviceSettings.getLongitude());
                    intent.putExtra("latitude", deviceSettings.getLatitude());
                    intent.putExtra("address", deviceSettings.getBleMac());
                }
                startActivity(intent);
                break;
            // Manual reconnect. With Bluetooth off it prompts and returns; otherwise it shows the
            // connecting popup and starts a link. Qcy devices always reconnect to the stored BLE
            // MAC, while PodsManager devices are added again only when no connected connector
            // exists.
            case R.id.ll_disconnect:
                if (!SystemUtils.isBleEnable()) {
                    HyLog.e("");
                    CommonPop commonPop = new CommonPop(this);
                    commonPop.setContent(getResources().getString(R.string.open_ble), "");

                    commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                        @Override
                        public void onConfirm() {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 100);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    new XPopup.Builder(this).asCustom(commonPop);
                    commonPop.show();
                    return;
                }
                showLoadingPop(getString(R.string.connecting), true);
                if (deviceSettings != null) {
                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                        QcyManagerHelper.getInstance().addClient(address, this);
                        QcyManagerHelper.getInstance().getQcyHeadsetClient(address).connect(deviceSettings.getBleMac(), Producter.isJL(deviceSettings.getName()));
                    } else {
                        if (PodsManager.getInstance().getConnector(address) == null || !PodsManager.getInstance().getConnector(address).isConnected()) {
                            HyLog.e("当前设备未连接");
                            PodsManager.getInstance().addPodsByCheckBt(deviceSettings.getBleMac(), deviceSettings.getClassicMac());
                        } else {
                            HyLog.e("");
                        }
                    }
                }

                break;
            case R.id.ll_ota:
                Intent intent2 = new Intent(new Intent(this, OtaActivity.class));
                if (deviceSettings != null) {
                    intent2.putExtra("address", deviceSettings.getBleMac());
                }
                startActivity(intent2);
                break;
            // Toggles finding. isFinding and the button text flip first, then the device is told.
            // Qcy devices play or stop a local MusicPlayer sound, while PodsManager devices get
            // setMode on their connector twice, first argument true then false, with the new on or
            // off state as the second argument.
            case R.id.tv_find:
                HyLog.e("" + isFinding);
                if (isFinding) {
                    isFinding = false;
                    tv_find.setText(getResources().getString(R.string.find));

                    if (Producter.isQcyProtocol(deviceSettings.getName())) {
                        MusicPlayer.getInstance().stop();
                    } else {
                        if (PodsManager.getInstance().getConnector(address) != null) {
                            PodsManager.getInstance().getConnector(address).setMode(true, false);
                            PodsManager.getInstance().getConnector(address).setMode(false, false);
                        }
                    }
                } else {
                    isFinding = true;
                    tv_find.setText(getResources().getString(R.string.find_stop));

                    try {
                        if (Producter.isQcyProtocol(deviceSettings.getName())) {
                            MusicPlayer.getInstance().play();
                        } else {
                            if (PodsManager.getInstance().getConnector(address) != null) {
                                PodsManager.getInstance().getConnector(address).setMode(true, true);
                                PodsManager.getInstance().getConnector(address).setMode(false, true);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Only shows the connecting popup while the state is 0; no connection is started from
            // this button.
            case R.id.tv_connect:
                if (currentConnectState == 0) {
                    showLoadingPop(getString(R.string.connecting), true);
                }
                break;

            // Mode numbers follow updateAncUI: 2 is ANC on, 3 transparency, 1 normal. PodsManager
            // devices receive the mode with its stored level, and normal always sends level 1. The
            // mode is stored and the UI refreshed even when no connector exists.
            // deviceSettings.getAnc() must be non-null.
            case R.id.ctl_anc_on:
                if (Producter.isQcyProtocol(deviceSettings.getName())) {
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).L(2);
                } else {
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                    }
                }

                deviceSettings.getAnc().setAncMode(2);
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            case R.id.ctl_anc_thought:
                if (Producter.isQcyProtocol(deviceSettings.getName())) {
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).L(3);
                } else {
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                    }
                }

                deviceSettings.getAnc().setAncMode(3);
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            case R.id.ctl_normal:
                if (Producter.isQcyProtocol(deviceSettings.getName())) {
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).L(1);
                } else {
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(1, 1);
                    }
                }
                deviceSettings.getAnc().setAncMode(1);
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            // Level radios: light is 0, balance 1, deep 2, applied to the ANC or transparency
            // level depending on the current mode. In normal mode only the save and refresh run.
            // Levels reach the device only through a PodsManager connector; with the Qcy protocol
            // only the stored value changes.
            case R.id.rb_light:
                if (deviceSettings.getAnc().getAncMode() == 2) {
                    deviceSettings.getAnc().setAncLevel(0);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                    }
                } else if (deviceSettings.getAnc().getAncMode() == 3) {
                    deviceSettings.getAnc().setTransparentLevel(0);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                    }
                }
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            case R.id.rb_balance:
                if (deviceSettings.getAnc().getAncMode() == 2) {
                    deviceSettings.getAnc().setAncLevel(1);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                    }
                } else if (deviceSettings.getAnc().getAncMode() == 3) {
                    deviceSettings.getAnc().setTransparentLevel(1);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                    }
                }
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            // In ANC mode deep stores and sends level 2.
            case R.id.rb_deep:
                if (deviceSettings.getAnc().getAncMode() == 2) {
                    deviceSettings.getAnc().setAncLevel(2);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(2, deviceSettings.getAnc().getAncLevel());
                    }
                } else if (deviceSettings.getAnc().getAncMode() == 3) {
                    deviceSettings.getAnc().setTransparentLevel(1);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setNoiseMode(3, deviceSettings.getAnc().getTransparentLevel());
                    }
                }
                SharePreferencesUtil.updateSettings(ProductActivity.this, deviceSettings.getBleMac(), deviceSettings);
                updateAncUI(deviceSettings.getAnc());
                break;
            case R.id.ll_sound:
                Intent intent3 = new Intent(new Intent(this, SoundEffectActivity.class));
                if (deviceSettings != null) {
                    intent3.putExtra("address", deviceSettings.getBleMac());
                }
                startActivity(intent3);
                break;
            case R.id.ll_help:
                Intent intent8 = new Intent(this, SocialDetailActivity.class);
                intent8.putExtra("title", getString(R.string.help));
                intent8.putExtra("url", "file:///android_asset/ikodoo-help/index.html#/help?lang=" + Locale.getDefault().getLanguage());
                startActivity(intent8);
                break;
        }
    }

    /**
     * One EQ tile: the EQ entry it shows and whether it is the single selected tile.
     */
    class EqItem {
        EqData eqData;
        boolean isSelect;

        public EqItem(EqData eqData, boolean isSelect) {
            this.eqData = eqData;
            this.isSelect = isSelect;
        }
    }

    /**
     * Order matters here. Registering with EventBus first lets replies to readData reach this
     * activity, and the address must be read before initView looks up stored settings. initData
     * needs the views from initView, readData needs deviceSettings from initData, and initAdp
     * comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product2);
        EventBus.getDefault().register(this);
        MusicPlayer.getInstance().initMusic(this);
        address = getIntent().getStringExtra("address");
        initView();
        initData();
        readData();
        initAdp();
    }

    @Override
    protected void onDestroy() {
        // The last button function is copied into the in-memory settings only; it was already
        // saved when its event arrived.
        if (buttonFunction != null) {
            deviceSettings.setButtonFunction(buttonFunction);
        }
        // The current Anc state is posted before unregistering so other subscribers can pick up
        // changes made here; deviceSettings and its Anc must be non-null at this point.
        EventBus.getDefault().post(deviceSettings.getAnc());
        EventBus.getDefault().unregister(this);
        MusicPlayer.getInstance().stop();
        super.onDestroy();
    }

    /**
     * Only events for this address count. On state 2, battery is requested through the Qcy client
     * whichever protocol the device uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState connectState) {
        if (!connectState.getAddress().equalsIgnoreCase(address)) {
            return;
        }
        HyLog.e("onGetMessage : " + connectState.toString());
        int state = connectState.getConnectState();
        updateState(state);
        if (state == 2) {
            QcyManagerHelper.getInstance().getQcyHeadsetClient(address).requestBattery();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageIsTop = false;
        HyLog.e("" + pageIsTop);
    }

    /**
     * Every return to this screen rechecks the link and reloads the stored settings, which also
     * rebuilds the EQ grid; the result of checkState is not used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageIsTop = true;
        HyLog.e("" + pageIsTop);
        checkState();
        updateDeviceSetting();
    }

    /**
     * Stores the new state and redraws the settings grid so each tile re-evaluates whether it is
     * enabled. State 2 hides the loading popup and the reconnect row and enables the ANC, sound
     * and OTA sections; states 0 and 1 disable those sections and change only the status text. Any
     * other value only redraws the grid.
     */
    private void updateState(int state) {
        currentConnectState = state;

        adapter.notifyDataSetChanged();
        if (state == 2) {
            showLoadingPop("", false);
            ll_disconnect.setVisibility(View.GONE);
            tv_connect.setText(getString(R.string.connected));
            setViewGroupEnable(findViewById(R.id.ll_anc), true);
            setViewGroupEnable(findViewById(R.id.ll_sound), true);
            setViewGroupEnable(findViewById(R.id.ll_ota), true);
        } else if (state == 0) {
            setViewGroupEnable(findViewById(R.id.ll_anc), false);
            setViewGroupEnable(findViewById(R.id.ll_sound), false);
            setViewGroupEnable(findViewById(R.id.ll_ota), false);
            tv_connect.setText(getString(R.string.re_connect));
        } else if (state == 1) {
            setViewGroupEnable(findViewById(R.id.ll_anc), false);
            setViewGroupEnable(findViewById(R.id.ll_sound), false);
            setViewGroupEnable(findViewById(R.id.ll_ota), false);
            tv_connect.setText(getString(R.string.connecting));
        }
    }

    /**
     * Replaces deviceSettings with the first stored device matching the address and rebuilds the
     * EQ grid from it. When the address is null or no stored device matches, the current object
     * and grid are kept.
     */
    private void updateDeviceSetting() {
        if (address != null) {
            List<DeviceSettings> list = SharePreferencesUtil.getSharedPreferences(ProductActivity.this).getDevicess();
            for (int i = 0; i < list.size(); i++) {
                DeviceSettings deviceSetting = list.get(i);
                HyLog.e("bind device : " + deviceSetting);
                if (deviceSetting.getBleMac().equalsIgnoreCase(address)) {
                    deviceSettings = deviceSetting;
                    HyLog.e("current deviceSetting : " + deviceSettings);
                    updateEqUI(deviceSettings);
                    return;
                }
            }
        }
    }

    /**
     * The event is stored in mBattery before any address check, so initData can later prefer it
     * over the stored battery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Battery battery) {
        HyLog.e("onGetMessage battery: " + battery.toString());
        mBattery = battery;

        if (pageIsTop && battery != null && !battery.getMac().equalsIgnoreCase(address)) {
            return;
        }
        Battery bat = battery;
        // Same display rule as in initData: a charging ear hides its row and shows "--" with zero
        // power, otherwise its percentage.
        linLeft.setVisibility(bat.isLeftCharge() ? View.GONE : View.VISIBLE);
        linRight.setVisibility(bat.isRightCharge() ? View.GONE : View.VISIBLE);
        if (bat.isLeftCharge()) {
            bv_left_battery.setPower(0);
            tv_left_battery.setText("--");
        } else {
            tv_left_battery.setText(bat.getLeftBattery() + "%");
            bv_left_battery.setPower(bat.getLeftBattery());
        }

        if (bat.isRightCharge()) {
            bv_right_battery.setPower(0);
            tv_right_battery.setText("--");
        } else {
            tv_right_battery.setText(bat.getRightBattery() + "%");
            bv_right_battery.setPower(bat.getRightBattery());
        }

        bat.isBoxCharge();
    }

    /**
     * Priority 100 makes EventBus deliver this before lower-priority subscribers on the same
     * thread mode. For ACTION_GAME_MODE, mMsg must hold a Boolean or the cast throws; setChecked
     * here does not loop back to the device because the switch listener ignores unpressed changes.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void receiveMsg(MessageEntity messageEntity) {
        HyLog.e("onGetMessage Anc: " + messageEntity);
        if (messageEntity.mWhat == MessageEntity.ACTION_GAME_MODE) {
            if (!messageEntity.mac.equalsIgnoreCase(address)) {
                return;
            }
            boolean on = (boolean) messageEntity.mMsg;
            sb_game.setChecked(on);
        }
    }

    /**
     * Closes the screen on any FinishPage event, without checking an address.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void receiveMsg(FinishPage messageEntity) {
        HyLog.e("onGetMessage Anc: " + messageEntity);
        finish();
    }

    /**
     * Re-reads the stored settings, replacing the in-memory object, then attaches and saves the
     * new button function. It also keeps it in buttonFunction so onDestroy applies it once more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ButtonFunctionDetail buttonFunctionDetail) {
        if (!buttonFunctionDetail.getAddress().equalsIgnoreCase(address)) {
            return;
        }
        HyLog.e("onGetMessage buttonFunction: " + buttonFunctionDetail.getButtonFunction().toString());
        deviceSettings = SharePreferencesUtil.getSettingsByMac(this, address);
        buttonFunction = buttonFunctionDetail.getButtonFunction();
        deviceSettings.setButtonFunction(buttonFunction);
        SharePreferencesUtil.updateSettings(this, address, deviceSettings);
    }

    /**
     * Replaces deviceSettings with the stored copy and attaches the version in memory only;
     * nothing is saved here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Version version) {
        if (!version.getMac().equalsIgnoreCase(address)) {
            return;
        }
        HyLog.e("onGetMessage version: " + version.toString());
        deviceSettings = SharePreferencesUtil.getSettingsByMac(this, address);
        deviceSettings.setVersion(version);
    }

    /**
     * A null mac is dropped before comparing. The Anc goes into a fresh stored copy in memory
     * without saving, and the mode tiles and level radios are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Anc anc) {
        if (anc.getMac() == null || !anc.getMac().equalsIgnoreCase(address)) {
            return;
        }
        HyLog.e("onGetMessage Anc: " + anc);
        deviceSettings = SharePreferencesUtil.getSettingsByMac(this, address);
        deviceSettings.setAnc(anc);
        updateAncUI(anc);
    }

    /**
     * The reported EQ list is saved under the address; the grid is not rebuilt here but on the
     * next onResume through updateDeviceSetting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EqDataDetail eqDataDetail) {
        if (!eqDataDetail.getAddress().equalsIgnoreCase(address)) {
            return;
        }
        DeviceSettings deviceSetting = SharePreferencesUtil.getSettingsByMac(ProductActivity.this, address);
        deviceSetting.setEqData(eqDataDetail.getList());
        SharePreferencesUtil.updateSettings(ProductActivity.this, address, deviceSetting);
    }

    /**
     * Highlights the tile for mode 1, 2 or 3 and sets up the level row for the two modes that have
     * levels. Any other mode leaves every view unchanged, and a level outside 0 to 2 leaves the
     * radios as they were.
     */
    private void updateAncUI(Anc anc) {
        int ancMode = anc.getAncMode();
        switch (ancMode) {
            case 1:
                iv_anc_on.setImageResource(R.drawable.anc_normal);
                tv_anc_on.setTextColor(getResources().getColor(R.color.text_main));
                iv_through.setImageResource(R.drawable.through_normal);
                tv_through.setTextColor(getResources().getColor(R.color.text_main));
                iv_normal.setImageResource(R.drawable.normal_check);
                tv_normal.setTextColor(getResources().getColor(R.color.orange));//check
                // Normal mode has no levels, so the range row is hidden whatever the product
                // supports.
                findViewById(R.id.ll_anc_range).setVisibility(View.GONE);
                break;
            case 2:
                iv_anc_on.setImageResource(R.drawable.anc_check);
                tv_anc_on.setTextColor(getResources().getColor(R.color.orange));
                iv_through.setImageResource(R.drawable.through_normal);
                tv_through.setTextColor(getResources().getColor(R.color.text_main));
                iv_normal.setImageResource(R.drawable.normal_uncheck);
                tv_normal.setTextColor(getResources().getColor(R.color.text_main));
                tv_range1.setText(getString(R.string.light));
                tv_range2.setText(getString(R.string.balance));
                tv_range3.setText(getString(R.string.deep));
                tv_range2.setVisibility(View.VISIBLE);
                rb_balance.setVisibility(View.VISIBLE);
                // The range row becomes visible only for products with range support; otherwise it
                // stays as initData left it.
                if (Producter.isSupportAncRange(deviceSettings.getName())) {
                    findViewById(R.id.ll_anc_range).setVisibility(View.VISIBLE);
                }
                int ancLevel = anc.getAncLevel();
                switch (ancLevel) {
                    case 0:
                        rb_light.setChecked(true);
                        rb_balance.setChecked(false);
                        rb_deep.setChecked(false);
                        break;
                    case 1:
                        rb_light.setChecked(false);
                        rb_balance.setChecked(true);
                        rb_deep.setChecked(false);
                        break;
                    case 2:
                        rb_light.setChecked(false);
                        rb_balance.setChecked(false);
                        rb_deep.setChecked(true);
                        break;
                }
                break;
            case 3:
                iv_anc_on.setImageResource(R.drawable.anc_normal);
                tv_anc_on.setTextColor(getResources().getColor(R.color.text_main));
                iv_through.setImageResource(R.drawable.through_check);
                tv_through.setTextColor(getResources().getColor(R.color.orange));
                iv_normal.setImageResource(R.drawable.normal_uncheck);
                tv_normal.setTextColor(getResources().getColor(R.color.text_main));
                // Transparency relabels the outer options and hides the middle one. INVISIBLE
                // keeps its slot, so the first and last options stay in their ANC positions.
                tv_range1.setText(getString(R.string.transparent_transparent));
                tv_range2.setText(getString(R.string.transparent_people));
                tv_range3.setText(getString(R.string.transparent_people));
                tv_range2.setVisibility(View.INVISIBLE);
                rb_balance.setVisibility(View.INVISIBLE);
                if (Producter.isSupportAncRange(deviceSettings.getName())) {
                    findViewById(R.id.ll_anc_range).setVisibility(View.VISIBLE);
                }
                int transparentLevel = anc.getTransparentLevel();
                switch (transparentLevel) {
                    case 0:
                        rb_light.setChecked(true);
                        rb_balance.setChecked(false);
                        rb_deep.setChecked(false);
                        break;
                    case 1:
                        rb_light.setChecked(false);
                        rb_balance.setChecked(true);
                        rb_deep.setChecked(true);
                        break;
                    case 2:
                        rb_light.setChecked(false);
                        rb_balance.setChecked(false);
                        rb_deep.setChecked(true);
                        break;
                }
                break;
        }
    }

    /**
     * Rebuilds the EQ list: six presets with indices 1 to 6 named from the sound_effect array,
     * which needs at least six strings, then one custom entry with index 255. It then selects the
     * tile whose index matches the first stored EQ, or index 1 when none is stored. Finally it
     * refreshes the grid and scrolls to the selected tile.
     */
    private void updateEqUI(DeviceSettings deviceSettings) {
        List<EqData> eqDatas = deviceSettings.getEqData();

        eqDataList.clear();
        if (eqDatas != null) {
            HyLog.e("current eqData size : " + eqDatas.size());
        }
        String[] eqDataArray = getResources().getStringArray(R.array.sound_effect);

        EqItem item1 = new EqItem(new EqData(address, 1, new byte[10], eqDataArray[0]), false);
        EqItem item2 = new EqItem(new EqData(address, 2, new byte[]{}, eqDataArray[1]), false);
        EqItem item3 = new EqItem(new EqData(address, 3, new byte[]{}, eqDataArray[2]), false);
        EqItem item4 = new EqItem(new EqData(address, 4, new byte[]{}, eqDataArray[3]), false);
        EqItem item5 = new EqItem(new EqData(address, 5, new byte[]{}, eqDataArray[4]), false);
        EqItem item6 = new EqItem(new EqData(address, 6, new byte[]{}, eqDataArray[5]), false);

        // Presets are added as 1, 4, 2, 5, 3, 6 so the two-column grid, filled row by row, shows
        // 1, 2, 3 down the left column and 4, 5, 6 down the right.
        eqDataList.add(item1);
        eqDataList.add(item4);
        eqDataList.add(item2);
        eqDataList.add(item5);
        eqDataList.add(item3);
        eqDataList.add(item6);

        int type = -1;
        if (eqDatas != null && eqDatas.size() > 0) {
            HyLog.e("current eqData = " + eqDatas.get(0).toString());
            type = eqDatas.get(0).getIndex();

            // A stored custom EQ (index 255) becomes the custom tile itself, renamed to
            // mode_custom and preselected. Otherwise a new custom tile is made, with ten zeroed
            // bands for Qcy devices, or for other devices with the band bytes of the stored preset
            // entry.
            if (eqDatas.get(0).getIndex() == 255) {
                eqDatas.get(0).setName(getResources().getString(R.string.mode_custom));
                eqDataList.add(new EqItem(eqDatas.get(0), true));
            } else {
                // This reads the field deviceSettings, not the parameter, so the field must be set
                // before the grid is rebuilt.
                if (Producter.isQcyProtocol(this.deviceSettings.getName())) {
                    eqDataList.add(new EqItem(new EqData(address, 255, new byte[10], getResources().getString(R.string.mode_custom)), false));
                } else {
                    eqDataList.add(new EqItem(new EqData(address, 255, eqDatas.get(0).getEqData(), getResources().getString(R.string.mode_custom)), false));
                }
            }
        } else {
            // With nothing stored, the custom tile starts with ten zeroed bands.
            eqDataList.add(new EqItem(new EqData(address, 255, new byte[10], getResources().getString(R.string.mode_custom)), false));
        }

        if (type == -1) {
            type = 1;
        }

        // Example: stored index 4 selects position 1, the second tile, and stored index 255
        // selects the custom tile at position 6. An index matching no tile leaves every tile
        // unselected and scrolls to position 0.
        int select = 0;
        for (int i = 0; i < eqDataList.size(); i++) {
            EqItem item = eqDataList.get(i);
            if (type == item.eqData.getIndex()) {
                item.isSelect = true;
                select = i;
            } else {
                item.isSelect = false;
            }
        }

        eqAdapter.notifyDataSetChanged();
        rv_style.smoothScrollToPosition(select);
    }
}
