/*
 * Shows a scan screen with two lists: a three-column grid of supported models read from stored
 * preferences, and a vertical list of nearby devices that grows as ScanDevice events arrive on the
 * EventBus. Tapping a model opens ConnectActivity for that model. Tapping a scanned device starts
 * a connection through QcyManagerHelper or PodsManager and shows a connecting popup. The screen
 * then waits for a ConnectState event: state 2 hides the popup, opens ProductActivity for that
 * address, posts ACTION_INTO_PRODUCT and closes the scan screen.
 */
package com.oblator.smartTws.ui.home;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BluetoothUtil;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.ScanDevice;
import com.oblator.smartTws.bean.XRXDevice;
import com.oblator.smartTws.bean.eventbus.ConnectState;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.ui.adapter.BaseRecyclerAdapter;
import com.oblator.smartTws.ui.adapter.BaseViewHolder;
import com.oblator.smartTws.utils.BtUtils;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_scan;

    private RecyclerView rv_scan_device;
    private BaseRecyclerAdapter<ScanDevice> adapter;
    /**
     * Backs the scanned-device adapter; only onGetMessage(ScanDevice) adds to it, and it never
     * holds two entries with the same bleMac.
     */
    private List<ScanDevice> list = new ArrayList<>();

    private RecyclerView rv_support_device;
    private List<ScanDevice> listSupport = new ArrayList<>();
    BaseRecyclerAdapter<SelectDevice> selectDeviceAdapter;
    /**
     * Backs the supported-model grid and is rebuilt from preferences by initData.
     */
    private List<SelectDevice> supportDevice = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initView();
        initData();
        // Registration comes after initView and initData, so the adapters the subscribers touch
        // already exist when the first event is delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds one SelectDevice per stored XRXDevice and binds them to the grid; an empty or missing
     * stored list leaves the grid empty.
     */
    private void initData() {
        // Clearing first keeps the grid from holding each model twice if this runs again.
        supportDevice.clear();
        SharePreferencesUtil sharedPreferences = SharePreferencesUtil.getSharedPreferences(this);
        List<XRXDevice> xrxDevices = sharedPreferences.getXRXDevices();
        if (!Utils.isEmptyList(xrxDevices)) {
            for (int i = 0; i < xrxDevices.size(); i++) {
                XRXDevice xrxDevice = xrxDevices.get(i);
                // The image slot is passed as 0 because convert draws the picture from the vendor
                // and product ids instead.
                supportDevice.add(new SelectDevice(0, xrxDevice.getName(), xrxDevice.getVendorId(), xrxDevice.getProductId()));
            }
        }

        rv_support_device = findViewById(R.id.rv_support_device);
        rv_support_device.setLayoutManager(new GridLayoutManager(this, 3));
        selectDeviceAdapter = new BaseRecyclerAdapter<SelectDevice>(this, R.layout.item_support_device, supportDevice) {
            @Override
            public void convert(BaseViewHolder holder, SelectDevice item, int position) {
                ImageView imageView = holder.getView(R.id.iv_device);
                // The picture is chosen from the vendor and product ids, at size 100 here against
                // 200 in the scan list.
                DeviceImageUtils.setDeviceImage(ScanActivity.this, item.vendorId, item.productId, imageView, 100);
                holder.setText(R.id.tv_device, item.name);
            }
        };
        rv_support_device.setAdapter(selectDeviceAdapter);
        selectDeviceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The model's name, vendor id and product id travel as extras under the keys
                // shown, so ConnectActivity must read the same keys.
                Intent intent = new Intent(ScanActivity.this, ConnectActivity.class);
                intent.putExtra("deviceName", supportDevice.get(position).name);
                intent.putExtra("vendorId", supportDevice.get(position).vendorId);
                intent.putExtra("productId", supportDevice.get(position).productId);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        iv_scan = findViewById(R.id.iv_scan);

        rv_scan_device = findViewById(R.id.rv_scan_device);
        rv_scan_device.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new BaseRecyclerAdapter<ScanDevice>(this, R.layout.item_scan, list) {
            @Override
            public void convert(BaseViewHolder holder, ScanDevice item, int position) {
                ImageView imageView = holder.getView(R.id.iv_device);
                TextView textView = holder.getView(R.id.tv_name);
                TextView textMac = holder.getView(R.id.tv_mac);
                textView.setText(item.name);
                textMac.setText(item.classicMac);
                DeviceImageUtils.setDeviceImage(ScanActivity.this, item.getVendorId(), item.getProductId(), imageView, 200);
            }
        };
        rv_scan_device.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes the same list the adapter renders, so the tapped row and
                // the device used here match.
                ScanDevice device = list.get(position);
                String adr = device.bleMac;
                HyLog.e("connect mac :  " + adr);
                // Devices whose name Producter treats as QCY protocol get a client registered
                // under their BLE address and are connected through it, with the JL flag also
                // taken from the name.
                if (Producter.isQcyProtocol(device.name)) {
                    QcyManagerHelper.getInstance().addClient(adr, ScanActivity.this);
                    QcyManagerHelper.getInstance().getQcyHeadsetClient(adr).connect(adr, Producter.isJL(device.getName()));
                } else {
                    // With CONNECT_BLE_BEFORE_BT set, the classic link is checked first: if it is
                    // already up, the pods are added at once; otherwise the pair of addresses is
                    // stored on MainActivity and classic pairing is started.
                    if (MyApplication.CONNECT_BLE_BEFORE_BT) {
                        boolean connected = BluetoothUtil.isConnected(device.classicMac, BluetoothAdapter.getDefaultAdapter());
                        if (connected) {
                            PodsManager.getInstance().addPods(device.bleMac, device.classicMac);
                        } else {
                            //设置连接标记
                            MainActivity.currentPairClassMac = device.classicMac;
                            MainActivity.currentPairBleMac = device.bleMac;
                            BtUtils.getInstance().pairDevice(device.classicMac);
                        }
                    } else {
                        // With the flag cleared, the pods are added straight away whatever the
                        // classic link state.
                        PodsManager.getInstance().addPods(device.bleMac, device.classicMac);
                    }
                }
                // The popup is shown on every branch; onGetMessage(ConnectState) hides it when
                // state 2 arrives.
                showLoadingPop(getResources().getString(R.string.connecting), true);
            }
        });
        startAnimation(iv_scan);
    }

    private void startAnimation(View view) {
        // Pivots of 0.5 relative to self make the icon spin about its own centre.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);// 设置保持动画最后的状态
        animation.setDuration(3000); // 设置动画时间
        // A repeat count of 999 gives 1000 runs of 3000 ms each, so the spin lasts about 3000
        // seconds before stopping.
        animation.setRepeatCount(999);//设置重复次数
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.i("lgq", "re==logtest===onAnimationEnd==");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.i("lgq", "re==logtest===onAnimationRepeat==");
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                Log.i("lgq", "re==logtest===onAnimationStart==");
            }
        });
        view.startAnimation(animation); //开始动画
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ScanDevice scanDevice) {
        if (scanDevice == null) return;
        //若已添加，不添加到集合
        boolean isSkip = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).bleMac.equals(scanDevice.getBleMac())) {
                isSkip = true;
                break;
            }
        }
        if (isSkip) return;
        HyLog.e("onGetMessage  scan device: " + scanDevice.toString());
        HyLog.e("scan list size : " + list.size());
        list.add(scanDevice);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ConnectState connectState) {
        HyLog.e("onGetMessage : " + connectState.toString());
        if (connectState.getConnectState() == 2) {
            showLoadingPop(getResources().getString(R.string.connecting), false);
            Intent intent = new Intent(ScanActivity.this, ProductActivity.class);
            intent.putExtra("address", connectState.getAddress());
            startActivity(intent);

            // The broadcast goes out after ProductActivity is started, so other subscribers learn
            // the product screen is being entered.
            MessageEntity msgEntity = MessageEntity.obtainMessage();
            msgEntity.mWhat = MessageEntity.ACTION_INTO_PRODUCT;
            EventBus.getDefault().post(msgEntity);

            // Finishing removes the scan screen, so going back from ProductActivity does not
            // return here.
            finish();
        }
    }

    /**
     * Holds one supported model for the grid; being an inner class, each instance keeps a
     * reference to the activity.
     */
    class SelectDevice {
        int img;
        String name = "";
        String vendorId = "";
        String productId = "";

        public SelectDevice(int img, String name, String vendorId, String productId) {
            this.img = img;
            this.name = name;
            this.vendorId = vendorId;
            this.productId = productId;
        }
    }
}
