/*
 * Waits for a scanned earbud device and lets the user start connecting to it. The title and device
 * image come from intent extras, and a rotating scan icon runs until EventBus delivers a named
 * ScanDevice, which becomes currentDevice. Tapping the state row connects through either
 * QcyManagerHelper or PodsManager, chosen by Producter from the device name. ConnectState events
 * for that BLE address then open ProductActivity on connect, and a MessageEntity asking to enter
 * the product screen closes this one. EventBus registration in onCreate and unregistration in
 * onDestroy bound when the handlers run.
 */
package com.oblator.smartTws.ui.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.ScanDevice;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.Producter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.BluetoothUtil;

public class ConnectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_state;
    public String vendorId;
    public String productId;
    private ImageView iv_scan;
    private ScanDevice currentDevice;
    /**
     * This default is replaced by the intent extra in onCreate.
     */
    private String deviecName = "AirBuds U";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        deviecName = getIntent().getStringExtra("deviceName");
        vendorId = getIntent().getStringExtra("vendorId");
        productId = getIntent().getStringExtra("productId");
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView gif_iv = (ImageView) findViewById(R.id.gif_iv);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        tv_state = (TextView) findViewById(R.id.tv_state);
        startAmnima(iv_scan);
        // The device image is looked up from the vendor and product ids passed in the intent.
        DeviceImageUtils.setDeviceImage(this, vendorId, productId, gif_iv, 100);

        tv_title.setText(deviecName);
        findViewById(R.id.ll_state).setOnClickListener(this);
    }

    private void startAmnima(View view) {
        // Turns the view a full circle about its own center, 3000 ms per turn; 999 repeats make
        // 1000 turns, about 50 minutes, unless cleared when a device is found.
        Animation rotateAnimation = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the final rotation applied after the animation ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(999);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                Log.i("anim", "re==logtest===onAnimationStart==");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.i("anim", "re==logtest===onAnimationRepeat==");

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.i("anim", "re==logtest===onAnimationEnd==");
            }
        });
        view.startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_state:
                if (currentDevice != null) {//如果搜索到的当前产品，在进行链接
                    // Devices whose name Producter marks as QCY protocol go through
                    // QcyManagerHelper; all others go through PodsManager.
                    if (Producter.isQcyProtocol(currentDevice.name)) {
                        // Both outcomes of this check do the same: register this activity as
                        // client for the BLE mac, connect while passing whether the name counts as
                        // JL, and show the connecting popup.
                        if (QcyManagerHelper.getInstance().getQcyHeadsetClient(currentDevice.getBleMac()).isConnected()) {
                            String mac = currentDevice.bleMac;
                            HyLog.e("connect mac :  " + mac);
                            QcyManagerHelper.getInstance().addClient(mac, this);
                            QcyManagerHelper.getInstance().getQcyHeadsetClient(mac).connect(mac, Producter.isJL(currentDevice.getName()));
                            showLoadingPop(getResources().getString(R.string.connecting), true);
                        } else {
                            String mac = currentDevice.bleMac;
                            HyLog.e("connect mac :  " + mac);
                            QcyManagerHelper.getInstance().addClient(mac, this);
                            QcyManagerHelper.getInstance().getQcyHeadsetClient(mac).connect(mac, Producter.isJL(currentDevice.getName()));
                            showLoadingPop(getResources().getString(R.string.connecting), true);
                        }
                    } else {
                        // When PodsManager already reports this BLE mac as connected, the tap does
                        // nothing and no popup is shown.
                        if (!PodsManager.getInstance().isConnected(currentDevice.bleMac)) {
                            HyLog.e("connect mac :  " + currentDevice.bleMac);
                            // In this mode the BLE link is added only once classic Bluetooth is
                            // connected; otherwise the macs are kept on MainActivity and
                            // classic pairing starts, leaving the BLE step to follow the pairing.
                            if (MyApplication.CONNECT_BLE_BEFORE_BT){
                                if (BluetoothUtil.isConnected(currentDevice.classicMac, BluetoothAdapter.getDefaultAdapter())){
                                    PodsManager.getInstance().addPods(currentDevice.bleMac, currentDevice.getClassicMac());
                                } else {
                                    MainActivity.currentPairClassMac = currentDevice.classicMac;
                                    MainActivity.currentPairBleMac = currentDevice.bleMac;
                                    BtUtils.getInstance().pairDevice(currentDevice.classicMac);
                                }
                            } else {
                                PodsManager.getInstance().addPods(currentDevice.bleMac, currentDevice.getClassicMac());
                            }
                            showLoadingPop(getResources().getString(R.string.connecting), true);
                        }
                    }
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ScanDevice scanDevice) {
        HyLog.e("ConnectActivity onGetMessage : " + scanDevice);
        // Scan results without a name are ignored and leave the animation running; a later named
        // result replaces currentDevice.
        if (scanDevice.getName() != null) {
            currentDevice = scanDevice;
            iv_scan.clearAnimation();
            iv_scan.setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
            // The state line shows the connect label, a space, then the classic mac of the found
            // device.
            tv_state.setText(getString(R.string.connect) + " " + scanDevice.classicMac);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState connectState) {
        HyLog.e("onGetMessage connectState: " + connectState.toString());

        // Events for other BLE addresses are dropped, compared ignoring case; before any device is
        // found every event passes.
        if (currentDevice!=null && !currentDevice.getBleMac().equalsIgnoreCase(connectState.getAddress())){
            HyLog.e("onGetMessage connectState not this device ");
            return;
        }

        if(connectState.getConnectState() == BluetoothProfile.STATE_CONNECTED){
            showLoadingPop(getResources().getString(R.string.connecting), false);
            // The event's address is handed to ProductActivity and this screen finishes, so back
            // does not return to it.
            Intent intentDeviceList = new Intent(this, ProductActivity.class);
            intentDeviceList.putExtra("address", connectState.getAddress());
            startActivity(intentDeviceList);
            finish();

        }else if(connectState.getConnectState() == BluetoothProfile.STATE_DISCONNECTED){
            // A disconnect only calls the popup with false and keeps the screen open so the user
            // can tap again.
            showLoadingPop(getResources().getString(R.string.connecting), false);
        }
    }


    /**
     * Priority 100 makes EventBus deliver to this handler before lower-priority main-thread
     * subscribers of MessageEntity.
     */
    @Subscribe(priority = 100,threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEntity messageEntity) {
        HyLog.e("onGetMessage fragment home = " + messageEntity);
        switch (messageEntity.mWhat) {
            case MessageEntity.ACTION_INTO_PRODUCT:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
