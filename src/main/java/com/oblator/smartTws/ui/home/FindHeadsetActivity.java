/*
 * Runs the find-my-earbuds screen for the address in the intent: ringing the left or right earbud,
 * searching for the charging box, a lost-reminder switch and a map link. initData loads the stored
 * DeviceSettings and switches the layout between connected and disconnected states, based on the
 * earbud connector. It runs again on each ConnectState event for this address. The isLeftFinding
 * and isRightFinding flags hold the ringing state: starting a ring waits for confirmation in a
 * popup, while stopping does not. Either way, updateFindingState redraws the screen and setMode
 * sends the command. isFinding plays the same role for the box through findBox, and onDestroy
 * stops anything still running and unregisters from EventBus.
 */
package com.oblator.smartTws.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.lxj.xpopup.XPopup;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.DataUtils;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.DrawUtils;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.SwitchButton;
import com.oblator.smartTws.view.pop.CommonPop;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindHeadsetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchButton sb_lost;

    private ImageView ivLeft;
    private ImageView ivRight;
    private LinearLayout ll_ring_left;
    private LinearLayout ll_ring_right;
    private TextView tv_left;
    private TextView tv_right;
    private ImageView iv_find;
    private TextView tv_device;
    private TextView tv_connect_tip;
    private LinearLayout ll_map;
    private TextView tv_find;
    /**
     * Set in initData from the "address" intent extra; it is the key for the earbud connector and
     * the filter for incoming events.
     */
    private String address;
    /**
     * True while ringing of the left earbud was last requested; flipped only in onClick, and read
     * by updateFindingState and onDestroy.
     */
    private boolean isLeftFinding = false;
    /**
     * Right-side counterpart of isLeftFinding, with the same rules.
     */
    private boolean isRightFinding = false;
    /**
     * Stored entry for address; its box MAC keys a separate connector that is used for the box
     * search.
     */
    private DeviceSettings deviceSettings;
    /**
     * Charging-box search state; it flips only when the box connector is connected, and onDestroy
     * stops the search if it is still set.
     */
    private boolean isFinding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ear);
        // Paired with the unregister in onDestroy, so DeviceSettings and ConnectState events
        // arrive only while the activity exists.
        EventBus.getDefault().register(this);
        // initView must run first, because initData writes into sb_lost, tv_device and the ring
        // buttons; readData needs the address that initData reads.
        initView();
        initData();
        readData();
    }

    private void initData() {
        this.address = getIntent().getStringExtra("address");
        List<DeviceSettings> binds = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + binds.size() + " , address : " + address);
        // The first case-insensitive BLE MAC match wins; when none matches, the field keeps its
        // earlier value, which is null on the first run.
        for (int i = 0; i < binds.size(); i++) {
            DeviceSettings deviceSettings = binds.get(i);
            HyLog.e("bind device : " + deviceSettings.toString());
            if (deviceSettings.getBleMac().equalsIgnoreCase(address)) {
                this.deviceSettings = deviceSettings;
                break;
            }
        }
        HyLog.e("bind deviceSettings : " + deviceSettings);

        if (deviceSettings != null) {
            // This setChecked also fires onCheckedChanged. It is not pressed, so no device command
            // goes out, but the same value is saved again through DataUtils.
            sb_lost.setChecked(deviceSettings.getLostRemind() == 1);
        }

        if (deviceSettings != null) {
            // The nickname is shown when it is non-empty, otherwise the model name; the
            // disconnected branch below then replaces either one with the reconnect text.
            if (deviceSettings.getNickName().length() > 0) {
                tv_device.setText(deviceSettings.getNickName());
            } else {
                tv_device.setText(deviceSettings.getName());
            }
        }

        // Connected only when a connector exists and reports isConnected() true. A missing connector counts
        // as disconnected.
        boolean hasConnected = (PodsManager.getInstance().getConnector(address) != null && PodsManager.getInstance().getConnector(address).isConnected());
        HyLog.e("find headset isConnect : " + hasConnected);

        // Disconnected layout: a spinning placeholder image replaces the product image and the
        // connect tip is shown. The lost-reminder card and its tip are hidden, and both ring
        // buttons are disabled and labelled as disconnected.
        if (!hasConnected) {
            findViewById(R.id.iv_find).setVisibility(View.GONE);
            findViewById(R.id.iv_finding).setVisibility(View.VISIBLE);
            tv_device.setText(getString(R.string.find_reconnect));
            tv_connect_tip.setVisibility(View.VISIBLE);
            findViewById(R.id.cv_lost).setVisibility(View.GONE);
            findViewById(R.id.tv_tip).setVisibility(View.GONE);

            tv_left.setText(getString(R.string.disconnect));
            tv_right.setText(getString(R.string.disconnect));

            ll_ring_left.setEnabled(false);
            ll_ring_right.setEnabled(false);

            // The spin started here is cleared in the connected branch, so a later ConnectState
            // event that finds the connector connected stops it.
            DrawUtils.startAnimation(findViewById(R.id.iv_finding));
        } else {
            findViewById(R.id.iv_finding).clearAnimation();
            findViewById(R.id.iv_find).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_finding).setVisibility(View.GONE);
            tv_connect_tip.setVisibility(View.GONE);
            findViewById(R.id.cv_lost).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);

            tv_left.setText(getString(R.string.ring_left));
            tv_right.setText(getString(R.string.ring_right));
            ll_ring_left.setEnabled(true);
            ll_ring_right.setEnabled(true);


            // This overrides the GONE set a few lines above, leaving the tip hidden but still
            // taking up its layout space.
            tv_connect_tip.setVisibility(View.INVISIBLE);
        }

        // The box connector is only logged here; its connection is checked again when tv_find is
        // tapped.
        if (deviceSettings != null) {
            if (PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null) {
                HyLog.e(deviceSettings.getBoxMac() + " box is has state " + PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).isConnected());
            } else {
                HyLog.e(deviceSettings.getBoxMac() + " box is not has state ");
            }
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        sb_lost = findViewById(R.id.sb_lost);

        sb_lost.setOnCheckedChangeListener(this);

        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);

        ll_ring_left = findViewById(R.id.ll_ring_left);
        ll_ring_right = findViewById(R.id.ll_ring_right);

        ll_ring_left.setOnClickListener(this);
        ll_ring_right.setOnClickListener(this);

        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);

        iv_find = findViewById(R.id.iv_find);

        tv_device = findViewById(R.id.tv_device);
        tv_connect_tip = findViewById(R.id.tv_connect_tip);

        ll_map = findViewById(R.id.ll_map);

        tv_find = findViewById(R.id.tv_find);

        ll_map.setOnClickListener(this);

        tv_find.setOnClickListener(this);
    }

    private void readData() {
        PodsManager.getInstance().getEarPodSettings(address);
        // requestInfo is sent only when an earbud connector exists; otherwise just a log line is
        // written.
        if (PodsManager.getInstance().getConnector(address) != null) {
            HyLog.e("getBoxInfo ");
            PodsManager.getInstance().getConnector(address).requestInfo();
        } else {
            HyLog.e("connector null :" + address);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sb_lost:
                // Only a user tap sends the new state to the device with setAncEnabled.
                if (buttonView.isPressed()) {
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        PodsManager.getInstance().getConnector(address).setAncEnabled(isChecked);
                    }
                }
                // With no stored entry there is nothing to save.
                if (deviceSettings != null) {
                    deviceSettings.setLostRemind(isChecked ? 1 : 0);
                    // Saved under the intent's address rather than the entry's BLE MAC. This also
                    // runs for programmatic changes, so a value set by initData or onGetMessage is
                    // stored exactly as received.
                    DataUtils.updateSettings(this, address, deviceSettings);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_map:
                // Coordinates are attached only when an entry exists; otherwise MapActivity starts
                // without them.
                Intent intent = new Intent(new Intent(this, MapActivity.class));
                if (deviceSettings != null) {
                    intent.putExtra("longitude", deviceSettings.getLongitude());
                    intent.putExtra("latitude", deviceSettings.getLatitude());
                }
                startActivity(intent);
                break;
            case R.id.ll_ring_left:
                HyLog.e("findEarPod left , " + isLeftFinding);
                // Starting the ring needs confirmation in a CommonPop, and the flag flips only in
                // onConfirm, so cancelling leaves it off and sends nothing. Stopping, in the else
                // branch, flips the flag at once.
                if (!isLeftFinding) {
                    CommonPop commonPop = new CommonPop(this);
                    commonPop.setContent(getResources().getString(R.string.find_ear_max_tip),"");
                    commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                        @Override
                        public void onConfirm() {
                            isLeftFinding = !isLeftFinding;
                            updateFindingState(true, isLeftFinding);
                            if (PodsManager.getInstance().getConnector(address) != null) {
                                HyLog.e("findEarPod left :" + isLeftFinding);
                                // Throughout this class, a first argument of true to setMode goes
                                // with the left-side handlers and false with the right.
                                PodsManager.getInstance().getConnector(address).setMode(true, isLeftFinding);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The XPopup builder takes the pop as a custom view; show() then displays it.
                    new XPopup.Builder(this)
                            .asCustom(commonPop);
                    commonPop.show();
                } else {
                    isLeftFinding = !isLeftFinding;
                    updateFindingState(true, isLeftFinding);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        HyLog.e("findEarPod left =" + isLeftFinding);
                        PodsManager.getInstance().getConnector(address).setMode(true, isLeftFinding);
                    }
                }
                break;
            case R.id.ll_ring_right:
                HyLog.e("findEarPod right ," + isLeftFinding);
                // Same rules as the left button, with the branches in the other order: stopping is
                // immediate and starting waits for confirmation.
                if (isRightFinding) {
                    isRightFinding = !isRightFinding;
                    updateFindingState(false, isRightFinding);
                    if (PodsManager.getInstance().getConnector(address) != null) {
                        HyLog.e("findEarPod right =" + isLeftFinding);
                        PodsManager.getInstance().getConnector(address).setMode(false, isRightFinding);
                    }
                } else {
                    CommonPop commonPop = new CommonPop(this);
                    commonPop.setContent(getResources().getString(R.string.find_ear_max_tip),"");
                    commonPop.setOnSelectListener(new CommonPop.SelectListener() {
                        @Override
                        public void onConfirm() {
                            isRightFinding = !isRightFinding;
                            updateFindingState(false, isRightFinding);
                            if (PodsManager.getInstance().getConnector(address) != null) {
                                HyLog.e("findEarPod right :" + isLeftFinding);
                                PodsManager.getInstance().getConnector(address).setMode(false, isRightFinding);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    new XPopup.Builder(this)
                            .asCustom(commonPop);
                    commonPop.show();
                }
                break;
            case R.id.tv_find:
                // The box search runs only when an entry exists and its box connector is present
                // and connected. Otherwise a toast shows the disconnect text and isFinding keeps
                // its value.
                if (deviceSettings != null && PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null && PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).isConnected()) {
                    HyLog.e("查找充电仓 : " + isFinding);
                    // Toggle trace: isFinding goes from false to true, the label changes to the
                    // stop text and findBox(true) is sent. The next tap reverses all three.
                    if (isFinding) {
                        isFinding = false;
                        tv_find.setText(getResources().getString(R.string.find));
                    } else {
                        isFinding = true;
                        tv_find.setText(getResources().getString(R.string.find_stop));
                    }
                    PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).findBox(isFinding);
                } else {
                    HyLog.e("查找充电仓 未连接");
                    Toast.makeText(this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * find Left or Right ear
     */
    private void updateFindingState(boolean isLeft, boolean isFind) {
        // Redraws one side's button, then picks the centre image from both flags. For example,
        // left turning on while right already rings gives BOTH; left turning off while right rings
        // gives RIGHT; and neither ringing gives STOP. deviceSettings is dereferenced without a
        // check, so it must be set before a ring button is used.
        if (isLeft) {
            if (isFind) {
                ll_ring_left.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_15dp));
                ivLeft.setImageResource(R.drawable.finding_left);
                tv_left.setText(getResources().getString(R.string.ring_stop));
                tv_left.setTextColor(getResources().getColor(R.color.white));

                if (isRightFinding) {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.BOTH));
                } else {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.LEFT));
                }
            } else {
                ll_ring_left.setBackground(getResources().getDrawable(R.drawable.bg_white_radius_8dp));
                ivLeft.setImageResource(R.drawable.find_left);
                tv_left.setText(getResources().getString(R.string.ring_left));
                tv_left.setTextColor(getResources().getColor(R.color.text_main));

                if (isRightFinding) {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.RIGHT));
                } else {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.STOP));
                }
            }
        } else {
            if (isFind) {
                ll_ring_right.setBackground(getResources().getDrawable(R.drawable.bg_blue_radius_15dp));
                ivRight.setImageResource(R.drawable.finding_right);
                tv_right.setText(getResources().getString(R.string.ring_stop));
                tv_right.setTextColor(getResources().getColor(R.color.white));

                if (isLeftFinding) {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.BOTH));
                } else {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.RIGHT));
                }
            } else {
                ll_ring_right.setBackground(getResources().getDrawable(R.drawable.bg_white_radius_8dp));
                ivRight.setImageResource(R.drawable.find_right);
                tv_right.setText(getResources().getString(R.string.ring_right));
                tv_right.setTextColor(getResources().getColor(R.color.text_main));

                if (isLeftFinding) {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.LEFT));
                } else {
                    iv_find.setImageResource(DeviceImageUtils.findProductImg(deviceSettings.getName(), DeviceImageUtils.FindEnum.STOP));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Both sides get setMode with false whenever either flag is set, so an earbud still
        // ringing is stopped when the screen closes. Nothing is sent without a connector.
        if (isLeftFinding || isRightFinding) {
            if (PodsManager.getInstance().getConnector(address) != null) {
                PodsManager.getInstance().getConnector(address).setMode(true, false);
                PodsManager.getInstance().getConnector(address).setMode(false, false);
            }
        }

        if (deviceSettings != null) {
            // The box search is stopped only when it was started on this screen and the box
            // connector still exists.
            if (isFinding) {
                if (PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()) != null) {
                    HyLog.e("stop find box : " + isFinding);
                    PodsManager.getInstance().getConnector(deviceSettings.getBoxMac()).findBox(false);
                }
            }
        }
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(DeviceSettings deviceSettings) {
        HyLog.e("onGetMessage deviceSettings : " + deviceSettings);
        // Events for other addresses are ignored. setChecked below fires onCheckedChanged, which
        // saves the received lost-reminder value without sending it back to the device.
        if (!deviceSettings.getBleMac().equalsIgnoreCase(address)) {
            return;
        }
        boolean isCheck = deviceSettings.getLostRemind() == 1;
        HyLog.e("ischeck : " + isCheck);
        if (sb_lost != null) {
            sb_lost.setChecked(isCheck);
            sb_lost.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState connectState) {
        if (!connectState.getAddress().equalsIgnoreCase(address)) {
            return;
        }

        HyLog.e("onGetMessage : " + connectState.toString());
        // Both branches rerun initData, so any state change for this address rebuilds the whole
        // screen, including the stored-entry lookup and the connection layout.
        if (connectState.getConnectState() == 2) {
            initData();
        } else {
            initData();
        }
    }


}
