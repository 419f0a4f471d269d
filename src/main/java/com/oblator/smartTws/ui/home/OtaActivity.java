/*
 * Runs a firmware update for one bound earbud device, picked by the "address" extra, and shows its
 * progress. On start it loads the saved device settings and the cached update info, and offers the
 * downloaded file only when its version is newer and its MD5 matches. A hidden picker lets a file
 * be chosen by hand. startOta routes by device type: one path hands the file to a BES OTA service
 * over a paired classic Bluetooth link, one passes the whole file to the headset client, and one
 * unzips per-ear images and updates each ear as battery events show it alone. All paths report
 * through changeProgress, showOtaSuccess and onUpdateFailed, which share currentState with the
 * back handlers and a stall watchdog.
 */
package com.oblator.smartTws.ui.home;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.hypods.blecenter.BleWriteListener;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.MessageEntity;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.ble.hyprotocol.PodsManagerListener;
import com.oblator.smartTws.http.response.OtaInfo;
import com.oblator.smartTws.ota.bes.bessdk.scan.BtHeleper;
import com.oblator.smartTws.ota.bes.bessdk.service.BesOtaCMD;
import com.oblator.smartTws.ota.bes.bessdk.service.BesOtaService;
import com.oblator.smartTws.ota.bes.bessdk.service.base.BesServiceConfig;
import com.oblator.smartTws.ota.bes.bessdk.service.base.BesServiceListener;
import com.oblator.smartTws.ota.bes.bessdk.utils.ArrayUtil;
import com.oblator.smartTws.ota.bes.sdk.device.HmDevice;
import com.oblator.smartTws.ota.bes.sdk.ota.OTADfuInfo;
import com.oblator.smartTws.ota.bes.sdk.ota.OTATask;
import com.oblator.smartTws.ota.bes.sdk.ota.RemoteOTAConfig;
import com.oblator.smartTws.ota.bes.sdk.utils.DeviceProtocol;
import com.oblator.smartTws.ota.bes.sdk.utils.OTAStatus;
import com.oblator.smartTws.utils.BytesLogUtil;
import com.oblator.smartTws.utils.CommonUtil;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.FileChooser;
import com.oblator.smartTws.utils.FilesUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.ScreenUtil;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.SystemLanguageUtil;
import com.oblator.smartTws.utils.Utils;
import com.oblator.smartTws.view.ProgressOtaView;

import app.headset.core.HeadsetClient;
import app.ota.OtaListener;

import dolphin.tools.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the back arrow, the main action text, the title and the
 * manual file button; onClick tells them apart by view id.
 */
public class OtaActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "OTA";


    /**
     * Static, so other screens can read it without a reference to this activity; it is set in
     * onCreate and cleared in onDestroy, showOtaSuccess and the BES success callback.
     */
    public static Boolean isOtaRunning = false;
    private TextView tv_state;
    private TextView tv_version;
    private TextView tv_tip;
    private TextView tv_tip_change;
    private TextView tv_ota_process;
    private ImageView iv_start;
    private TextView tv_ota_action;
    private AlertDialog alertDialog;
    private ProgressOtaView progressOtaView;
    private RelativeLayout rl_progress;
    private LinearLayout ll_remark;
    private FileChooser mFileChooser;
    private String mSelectedFile;
    private File leftOtaFile;
    private File rightOtaFile;
    private int OtaType;
    private int USER_FLAG;
    private DeviceProtocol mDeviceProtocol;
    private boolean isUpdating=false;
    /**
     * The four screen states that decide what the action text does and whether back is allowed;
     * only STATE_OTA_PROGRESS blocks leaving the screen.
     */
    private final int STATE_OTA_IDLE = 0;
    private final int STATE_OTA_SUCCESS = 1;
    private final int STATE_OTA_FAILED = 2;
    private final int STATE_OTA_PROGRESS = 3;
    /**
     * Starts idle, is moved to success by initData when there is nothing to install, to progress
     * by every changeProgress call, and to failed or success by the result handlers.
     */
    private int currentState = STATE_OTA_IDLE;
    DeviceSettings deviceSettings;
    /**
     * Counts taps on the title; from the third tap on, the manual file selection row is shown.
     */
    private int clickTimes = 0;
    /**
     * BLE MAC passed in by the caller; it is matched case-insensitively against saved devices here
     * and against the MAC of incoming battery events.
     */
    String address = "";


    /**
     * Reads the device settings and cached update info, so it must run after initView, which binds
     * iv_start, tv_tip and the other views used here. If no saved device has this MAC, or its
     * version is null, the screen keeps its layout defaults and mSelectedFile stays unset.
     */
    private void initData() {
        address = getIntent().getStringExtra("address");
        SharePreferencesUtil settings = SharePreferencesUtil.getSharedPreferences(this);
        List<DeviceSettings> bindDeviceSettings = settings.getDevicess();
        HyLog.e("bind size : " + bindDeviceSettings.size() + " , address : " + address);

        // Stops at the first saved device whose BLE MAC equals the address, ignoring case; if none
        // match, deviceSettings stays null.
        for (int i = 0; i < bindDeviceSettings.size(); i++) {
            DeviceSettings settings1 = bindDeviceSettings.get(i);
            HyLog.e("bind device : " + settings1.toString());
            if (settings1.getBleMac().equalsIgnoreCase(address)) {
                deviceSettings = settings1;
                break;
            }
        }

        HyLog.e("bind deviceSettings : " + deviceSettings);
        if (deviceSettings != null) {
            if (deviceSettings.getVersion() != null) {
                TextView title = findViewById(R.id.tv_title);
                // A non-empty nickname wins over the device name for the title.
                if (deviceSettings.getNickName().length()>0){
                    title.setText(deviceSettings.getNickName());
                }else{
                    title.setText(deviceSettings.getName());
                }

                iv_start.setImageResource(DeviceImageUtils.getOtaImg(deviceSettings.getName()));

                SharePreferencesUtil sharePreferencesUtil = SharePreferencesUtil.getSharedPreferences(this);

                // Update info is cached per product type, so the key is the type number for this
                // device name turned into a string.
                OtaInfo localInfo = sharePreferencesUtil.getOtaInfo(""+Producter.getTypeByName(deviceSettings.getName()));
                if (localInfo!=null){
                    HyLog.e(TAG,"localInfo :"+localInfo.toString());
                    // Only the left-ear version is compared with the cached version.
                    boolean isHasNew = isHasNew(deviceSettings.getVersion().getLeftVersion(),localInfo.getVersion());
                    HyLog.e(TAG,"isHasNew :"+isHasNew);
                    // The update file is expected in the app's download folder under the name
                    // given by the cached info.
                    String filePath = SdCardUtil.getSdCardPath(2) + localInfo.getUpgradeName();

                    File file = new File(filePath);
                    HyLog.e(TAG,"file exists:"+file.exists());
                    // An update is offered only if three checks pass: the cached version is newer,
                    // the file is on disk, and its MD5 equals the cached MD5 ignoring case. A
                    // missing file or an MD5 mismatch clears isHasNew even when the version is
                    // newer.
                    if (file.exists()){
                        String fileMd5 = Utils.getFileMD5(file);
                        HyLog.e(TAG,"localInfo md5:"+fileMd5);

                        if (localInfo.getMd5().equalsIgnoreCase(fileMd5)){
                            HyLog.e(TAG,"文件已存在 校验通过:"+fileMd5);
                        }else{
                            HyLog.e(TAG,"文件已存在 校验不通过:"+fileMd5);
                            isHasNew = false;
                        }

                    }else{
                        HyLog.e(TAG,"文件不存在.");
                        isHasNew = false;
                    }

                    HyLog.e(TAG,"isHasNew 2 :"+isHasNew);
                    // When an update is ready, the tip shows current and new versions and the
                    // release notes in Chinese or English by system language, and mSelectedFile
                    // points at the file so the action text starts the update.
                    if (isHasNew){
                        tv_tip.setText(getResources().getString(R.string.ota_version_tip_current) + "\n V" + deviceSettings.getVersion().getLeftVersion());
                        tv_tip.append("\n" + getResources().getString(R.string.ota_version_tip_new) + "\n V" + localInfo.getVersion());
                        if (SystemLanguageUtil.isZh(this)){
                            tv_tip_change.setText(localInfo.getExplains());
                        }else{
                            tv_tip_change.setText(localInfo.getExplainsEN());
                        }
                        mSelectedFile = filePath;
                    }else{
                        // With nothing to install the state is set to success, so the action text,
                        // relabelled, just closes the screen.
                        tv_tip.setText(getString(R.string.resource_no_new) + "\n v" + deviceSettings.getVersion().getLeftVersion());
                        currentState = STATE_OTA_SUCCESS;
                        tv_ota_action.setText(getString(R.string.permission_over));
                    }
                }else{
                    HyLog.e(TAG,"no OTA data :");
                    tv_tip.setText(getString(R.string.resource_no_new) + "\n V" + deviceSettings.getVersion().getLeftVersion());
                    currentState = STATE_OTA_SUCCESS;
                    tv_ota_action.setText(getString(R.string.permission_over));
                }

            }
        }
    }

    /**
     * Compares dotted versions segment by segment as integers and returns true only if the server
     * version is strictly newer. Both strings must contain a dot, and the server version needs at
     * least as many segments as the local one. Each segment must parse as an int. For example,
     * local "1.2.3" and server "1.3.0": the first segments match, then 2 < 3 gives true. Local
     * "1.2" and server "1.2.0" match on both local segments and fall through to false. Local
     * "1.2.3" and server "1.3" fail the length check and return false.
     */
    private boolean isHasNew(String localVersion,String serviceVersion){
        HyLog.e("localVersion :"+localVersion+" , serviceVersion :"+serviceVersion);

        if (localVersion ==null || !localVersion.contains(".")){
            return false;
        }
        String[]localVersionStrs = localVersion.split("\\.");
        if (serviceVersion ==null || !serviceVersion.contains(".")){
            return false;
        }
        String[]serviceVersionStrs = serviceVersion.split("\\.");
        // A server version with fewer segments is never treated as newer, and the check also keeps
        // the loop below from indexing past the server array.
        if (serviceVersionStrs.length<localVersionStrs.length){
            return false;
        }

        for (int i = 0 ; i< localVersionStrs.length ;i++) {
            int localVersionInt = Integer.parseInt(localVersionStrs[i]);
            int serviceVersionInt = Integer.parseInt(serviceVersionStrs[i]);
            HyLog.e("localVersionInt :"+localVersionInt+" , serviceVersionInt :"+serviceVersionInt);
            if (localVersionInt == serviceVersionInt) {
                HyLog.e("continue");
                continue;
            }
            if (localVersionInt < serviceVersionInt) {
                HyLog.e("true");
                return true;
            } else if (localVersionInt > serviceVersionInt) {
                HyLog.e("false");
                return false;
            }
        }

        // Reached when every compared segment is equal, so the same version counts as not newer.
        return false;
    }

    /**
     * Binds the views and wires the listeners; onCreate calls it before initData, which writes
     * into these views.
     */
    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_info = (TextView) findViewById(R.id.tv_info);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip_change = (TextView) findViewById(R.id.tv_tip_change);
        tv_ota_process = (TextView) findViewById(R.id.tv_ota_process);
        tv_ota_action = (TextView) findViewById(R.id.tv_ota_action);
        progressOtaView = (ProgressOtaView) findViewById(R.id.progressOtaView);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        // Sizes the circular progress view as a square whose side is 30% of the screen height, so
        // it stays round in portrait; for example a 2000 px tall screen gives 600 x 600 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressOtaView.getLayoutParams();
        layoutParams.height = (int) (ScreenUtil.getScreenHeight(OtaActivity.this) * 0.3);
        layoutParams.width = (int) (ScreenUtil.getScreenHeight(OtaActivity.this) * 0.3);
        progressOtaView.setLayoutParams(layoutParams);
        tv_ota_action.setOnClickListener(this);

        findViewById(R.id.bt_select_file).setOnClickListener(this);

        // The in-app chooser callback sets mSelectedFile with no extension check and resets the
        // state to idle, so the next tap on the action text starts an update with that file.
        mFileChooser = new FileChooser(this).setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                mSelectedFile = file.getAbsolutePath();
                tv_info.append("select file path: " + mSelectedFile + " \n");
                HyLog.e(TAG,"select file " + mSelectedFile);

                currentState = STATE_OTA_IDLE;
                tv_ota_action.setText(getResources().getString(R.string.ota_start));
            }
        });
        // The chooser starts browsing from the root of external storage.
        mFileChooser.refresh(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));

        findViewById(R.id.tv_title).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                HyLog.e(TAG,"KEYCODE_BACK currentState :"+currentState);
                // While an update runs, leaving is refused with a toast; in any other state the
                // screen closes.
                if (currentState == STATE_OTA_PROGRESS){
                    Toast.makeText(this, getResources().getString(R.string.ota_update_running), Toast.LENGTH_SHORT).show();
                }else{
                    finish();
                }
                break;
            case R.id.tv_ota_action:
                // STATE_OTA_PROGRESS has no case here, so taps during an update do nothing;
                // changeProgress also hides this view then.
                switch (currentState) {
                    case STATE_OTA_SUCCESS:
                        finish();
                        break;
                    case STATE_OTA_IDLE:
                        startOta();
                        break;
                    case STATE_OTA_FAILED:
                        finish();
                        break;
                }
                break;
            case R.id.tv_title:
                clickTimes++;
                HyLog.e("clickTimes :"+clickTimes);
                // Three or more title taps reveal the hidden file selection row; the count is
                // never reset while the activity lives.
                if (clickTimes >= 3){
                    findViewById(R.id.ll_select).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bt_select_file:
                HyLog.e(TAG, "Button loadFw clicked");
                Intent intent;
                // Opens the system document picker for any type; with multiple selection allowed,
                // onActivityResult takes only the first item. Request code 100 links this call to
                // onActivityResult.
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, 100);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        HyLog.e(TAG,"KEYCODE_BACK currentState ="+currentState);
        if (currentState == STATE_OTA_PROGRESS){
            Toast.makeText(this, getResources().getString(R.string.ota_update_running), Toast.LENGTH_SHORT).show();
        }else{
            finish();
        }
        return true;
    }

    /**
     * Replaces the main tip text; used by the headset client's connected callbacks.
     */
    private void showTip(String message) {
        tv_tip.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_ota);
        initView();
        isOtaRunning = true;
        initData();
        sendOtaState(true);
        initReceiver();

    }

    /**
     * Moves to the failed state and shows the failure layout. The action text then closes the
     * screen, and timeOutRunnable no longer acts because it checks for the progress state. The msg
     * argument does not change the text shown.
     */
    private void onUpdateFailed(String msg) {
        HyLog.e("onUpdateFailed");
        currentState = STATE_OTA_FAILED;
        // Fills the ring to 100 in its failed style.
        progressOtaView.setFailed(100);
        tv_state.setText(getResources().getString(R.string.ota_fail));
        iv_start.setVisibility(View.VISIBLE);
        iv_start.setImageResource(R.drawable.ota_failed);
        tv_ota_process.setVisibility(View.GONE);
        tv_ota_action.setVisibility(View.VISIBLE);
        tv_ota_action.setText(getResources().getString(R.string.permission_over));
        tv_tip.setText(getResources().getString(R.string.ota_fail));
        tv_tip_change.setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy() {
        isOtaRunning = false;
        sendOtaState(false);
        PodsManager.getInstance().removePodsManagerListener(podsManagerListener);

        EventBus.getDefault().unregister(this);

        if (besOtaService!=null){
            besOtaService.stopDataTransfer();
        }
        // mProxy is only set once a profile proxy has connected in getConnectBtDetails, so this
        // close runs only on the paired classic path.
        if (bluetoothAdapter!=null && mProxy!=null){
            bluetoothAdapter.closeProfileProxy(getConnectBt(), mProxy);
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BesOtaService besOtaService;

    TextView tv_info;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                String fpath = null;
                Uri uri = data.getData();
                // With multiple selection, the picker may return a ClipData and no single data
                // URI; in that case the first clip item is used.
                if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    uri = data.getClipData().getItemAt(0).getUri();
                }
                if (uri == null) {
                    return;
                }
                String path = uri.getPath();
                tv_info.setText(path);
                // From Android Q on, the document is copied into app storage because a real file
                // path is not available. Before Q, the path is read from the content provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File file = uriToFileApiQ(uri, this);
                    HyLog.e("file.exists() : " + (file != null && file.exists()));
                    if (file!=null){
                        fpath = file.getAbsolutePath();
                    }else{
                        // An empty path, not null, is stored when the copy fails, so startOta's
                        // length check rejects it with a toast.
                        fpath = "";
                    }
                }else{
                    fpath = getRealPath(uri);
                }
                tv_info.setText(fpath);
                // The extension is read from the URI path, not from the resolved file path. The hy
                // protocol devices take .bin images; other devices take .ufw or .zip, where the
                // .zip is what startRealTekOta unzips into per-ear files.
                if (Producter.isHyProtocol(deviceSettings.getName())){
                    if (path != null && path.endsWith(".bin")) {
                        mSelectedFile = fpath;
                        tv_info.setText("select file path: " + mSelectedFile);
                        HyLog.e(TAG,"select file " + mSelectedFile);

                        currentState = STATE_OTA_IDLE;
                        tv_ota_action.setText(getResources().getString(R.string.ota_start));
                    }
                }else{
                    if (path != null && (path.endsWith(".ufw") || path.endsWith(".zip"))) {
                        mSelectedFile = fpath;
                        tv_info.setText("select file path: " + mSelectedFile);
                        HyLog.e(TAG,"select file " + mSelectedFile);

                        currentState = STATE_OTA_IDLE;
                        tv_ota_action.setText(getResources().getString(R.string.ota_start));
                    }
                }

            }
        }
    }

    // 由 uri 得到文件路径（Android Q 以下）
    private String getRealPath(Uri uri) {
        String realPath = null;
        if (uri != null) {
            if (uri.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    realPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    cursor.close();
                }
            } else if (uri.getScheme().compareTo("file") == 0) {
                realPath = uri.toString().replace("file://", "");
            }
        }
        if (realPath != null) {
            try {
                // Turns the path into bytes with the platform charset and reads them back as UTF-8
                // before decoding.
                realPath = new String(realPath.getBytes(), "utf-8");
                System.out.println("编码了！！！！！");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            realPath = URLDecoder.decode(realPath);
        }
        return realPath;
    }

    /**
     * Returns a File for a file URI directly. A content URI is first copied into app storage, and
     * that copy is returned. An IOException during the copy is printed and leaves the result null,
     * as does any other scheme.
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            // Fallback name: current millis plus a number from 1000 to 2000 (round of (random + 1)
            // * 1000), plus the extension for the MIME type. For example 1700000000000 and 1534
            // concatenate into one long digit string, then ".zip". It is used only when the
            // provider returns no row.
            String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // The provider's display name replaces the fallback when the query returns a row, so
            // the copy keeps the original file name and the extension checks elsewhere still
            // match.
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            try {
                InputStream is = contentResolver.openInputStream(uri);
                context.getCacheDir().getAbsolutePath();
                String parentPath = "";
                // External app files are used when storage is mounted or built in; otherwise
                // internal files are used. Both are app-private.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Environment.isExternalStorageRemovable()) {
                    parentPath = context.getExternalFilesDir(null).getAbsolutePath();
                } else {
                    parentPath = context.getFilesDir().getAbsolutePath();
                }
                HyLog.e("parentPath : "+parentPath);
                File parentFile = new File(parentPath);
                // 只取文件名，防止显示名带目录跳出沙盒
                File cache2 = new File(parentFile, new File(displayName).getName());
                FileOutputStream fos = new FileOutputStream(cache2);
                // android.os.FileUtils.copy needs API 29, which matches the Android Q check in
                // onActivityResult, the only caller shown here.
                FileUtils.copy(is, fos);
                // The result is set only after the copy returns, so a failed copy leaves it null
                // rather than pointing at a partial file.
                file = cache2;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file!=null){
            HyLog.e("select file : "+file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Checks the path and file, posts an OTA-running state, then dispatches by device type. Hy
     * protocol devices go to the paired classic BES path. Others need a connected headset client
     * and an OTA type: 1 sends the whole file, 2 starts the per-ear flow, and any other type does
     * nothing. Exceptions from any step are only logged, so the screen stays in its current state.
     */
    private void startOta() {
        HyLog.e(TAG,"startOta "+mSelectedFile);
        try {
            if (mSelectedFile == null || mSelectedFile.length()<=0){
                HyLog.e(TAG,"路径不存在 : "+mSelectedFile);
                Toast.makeText(this, "file path not exist ", Toast.LENGTH_SHORT).show();
                return;
            }
            // Posted before the existence check, so the running state goes out even when the file
            // turns out to be missing.
            sendOtaState(true);
            File file = new File(mSelectedFile);
            if (!file.exists()) {
                HyLog.e(TAG,"路径文件不存在");
                Toast.makeText(this, "file not exist ", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean isHyProtocol = Producter.isHyProtocol(deviceSettings.getName());
            if (isHyProtocol){
                startBesSppOta();
            }else {
                boolean connectState = QcyManagerHelper.getInstance().getQcyHeadsetClient(address).isConnected();
                if (!connectState) {
                    HyLog.e(TAG,"设备未连接");
                    Toast.makeText(this, getString(R.string.disconnect), Toast.LENGTH_SHORT).show();
                } else {
                    int otaType = Producter.getOtaTypeByName(deviceSettings.getName());
                    HyLog.e("startOTA path : " + mSelectedFile + " , OtaType : " + otaType);
                    switch (otaType) {
                        case 1:
                            // Entering the progress state first hides the action text and arms the
                            // stall watchdog before the client's callbacks arrive.
                            changeProgress(0);
                            HeadsetClient qcyHeadsetClient = QcyManagerHelper.getInstance().getQcyHeadsetClient(address);

                            qcyHeadsetClient.startOta(OtaActivity.this, otaType, mSelectedFile, new OtaListener() {
                                @Override
                                public void otaCompleted(String s, int i) {
                                    HyLog.e(TAG, "otaCompleted s:" + s + " , " + i);
                                    // Completion of the whole-file update finishes both ears in
                                    // one step via showOtaSuccess.
                                    showOtaSuccess();
                                }

                                @Override
                                public void otaConnected(String s) {
                                    HyLog.e(TAG, "otaConnected :" + s);
                                    showTip(getString(R.string.connected));
                                }

                                @Override
                                public void otaError(String s, int i, String s1) {
                                    HyLog.e(TAG, "otaError s:" + s + " , " + i + " , " + s1);
                                    onUpdateFailed(getResources().getString(R.string.ota_fail));
                                }

                                @Override
                                public void otaProgressChanged(String s, int i) {
                                    HyLog.e(TAG, "otaProgressChanged s:" + s + " , percent: " + i);
                                    changeProgress(i);
                                }

                                @Override
                                public void otaStart(String s) {
                                    HyLog.e(TAG, "otaStart :" + s);
                                }
                            });
                            break;
                        case 2:
                            // Per-ear updates stall longer between progress reports, so the
                            // watchdog window is raised from 30 s to 180 s. The field keeps this
                            // value for the rest of the activity's life.
                            delay = 180 * 1000;
                            startRealTekOta();
                            break;
                    }
                }
            }
        }catch (Exception e){
            HyLog.e(TAG,"OTA ERROR : "+e);
        }

    }

    /**
     * 特殊需求解单耳升级 的OTA
     */
    private void startRealTekOta() throws IOException {
        String resourcePath = SdCardUtil.getSdCardPath(2)+"resource";
        CommonUtil.unzip(mSelectedFile,resourcePath);
        List<File> files = FilesUtils.getAllFiles(resourcePath,true);
        HyLog.e(TAG,"resourcePath : "+resourcePath +"file size :"+files.size());

        for (int i = 0; i< files.size() ;i++){
            File file = files.get(i);
            HyLog.e("file item :"+file.getName()+" , path : "+file.getAbsolutePath());
            if (file.getName().contains("L-")){
                leftOtaFile = file;
            }else if (file.getName().contains("R-")){
                rightOtaFile = file;
            }
        }

        showLoadingPop(getString(R.string.ota_put_device),true);
        HeadsetClient qcyHeadsetClient = QcyManagerHelper.getInstance().getQcyHeadsetClient(address);
        qcyHeadsetClient.prepareSingleEarOta();

    }

    private BluetoothAdapter bluetoothAdapter;


    private BluetoothAdapter mBluetoothAdapter;

    private HmDevice mHmDevice;
    /**
     * Looks for the saved device's classic MAC among devices connected on the given profile proxy.
     * After a fixed 1 s wait it starts startSppOta if a match was found, or shows a disconnected
     * toast otherwise. The proxy callback must arrive within that second, or the wait reads isPair
     * as false.
     */
    private void getConnectBtDetails(int profile) {
        // Cleared first so a match from an earlier attempt cannot start a new transfer.
        isPair = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device != null) {
                    HyLog.e(TAG,"BondedDevices device.name = " + device.getName() + ",address = " + device.getAddress() + " , bondstate : " + device.getBondState());
                }
            }
        }
        // Uses the bluetoothAdapter field, which startBesSppOta fills by calling getConnectBt
        // before this method.
        bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceDisconnected(int profile) {

                HyLog.e("onServiceDisconnected profile : " + profile);
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                HyLog.e("onServiceConnected profile : " + profile);
                // Kept so onDestroy can close the proxy.
                mProxy = proxy;

                List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                if (mDevices != null && mDevices.size() > 0) {
                    for (BluetoothDevice device : mDevices) {
                        HmDevice hmDevice = new HmDevice();
                        hmDevice.setDeviceName(device.getName());
                        hmDevice.setDeviceMAC(device.getAddress());
                        HyLog.e("onServiceConnected device : " + hmDevice.toString());
                        // The match is on the classic MAC from the saved settings, not on the BLE
                        // address used elsewhere; the matching device becomes the target given to
                        // the BES service.
                        if (deviceSettings.getClassicMac().equalsIgnoreCase(hmDevice.getDeviceMAC())){
                            isPair = true;
                            mHmDevice = hmDevice;
                            break;
                        }

                    }
                }
            }
        }, profile);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPair){
                    HyLog.e("设备已配对");
                    startSppOta();
                }else{
                    showToastPop(getString(R.string.disconnect));
                    HyLog.e("设备未配对");
                }
            }
        }, 1000);

    }

    /**
     * Arms a step timeout by sending a delayed message whose what is the step code;
     * removeTimeoutMsg cancels it with the same code once the reply arrives.
     */
    public void addTimeOutMsg(Handler mHandler, long timeOut, int msgCode) {
        Message message = mHandler.obtainMessage(msgCode);
        mHandler.sendMessageDelayed(message, timeOut);
    }

    /**
     * 移除该条指令的超时消息
     */
    public void removeTimeoutMsg(Handler mHandler, int msgCode) {
        mHandler.removeMessages(msgCode);
    }

    /**
     * Serializes sendPacketData, which is called from the BLE callback thread and from the
     * short-lived threads spawned after each write.
     */
    protected Object mOtaLock = new Object();
    /**
     * Created on the activity's thread, so timeouts run there. Each timeout moves the BES BLE
     * handshake to the next step as if the reply had come, so a silent device does not stall it:
     * no version reply goes to the random id request, no random id goes to side selection, no
     * upgrade-type reply goes to the random id request, and no side reply goes to the breakpoint
     * check.
     */
    private Handler besOtaMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HyLog.e(BES_OTA, "handleMessage: -----" + msg.what);

            switch (msg.what) {
                case 2384: // 获取固件版本超时
                    sendGetROLESwitchRandomIDData();
                    break;
                case 2385: // 获取 random id 超时
                    sendSelectSideData();
                    break;
                case 2388: // 设置升级方式超时
                    sendGetROLESwitchRandomIDData();
                    break;
                case 2389: // 选择左右耳超时
                    sendData(BesOtaCMD.getCheckBreakPointCMD(OtaActivity.this));
                    break;
            }
        }
    };

    private String BES_OTA = "BES_OTA";
    private BluetoothProfile mProxy;
    /**
     * Passed to BesOtaCMD.receiveData and, while false, makes OnBesDataComing drop incoming
     * packets whose first byte is 0x8B.
     */
    boolean sendPackageWithAck = false;
    /**
     * Last step code returned by BesOtaCMD.receiveData. It is fed back into the next parse and,
     * when 2322, lets notifyWrite keep streaming data packets.
     */
    int curOtaResult = 0;
    /**
     * Once filled, sendGetROLESwitchRandomIDData skips the request and goes straight to side
     * selection; startBesOta clears it for each new run.
     */
    String roleSwitchRandomID = "";
    /**
     * When true, sendPacketData sends nothing; the configure-OK step clears it before streaming
     * starts.
     */
    boolean roleSwitchDisconnect = false;
    int notifyRetryTimes = 0;
    /**
     * Counts segment CRC failures; a further error resend is allowed only while fewer than 3 have
     * happened, and a good segment CRC resets it.
     */
    int crcPackageRetryTimes = 0;
    int getCrcConfirmRetryTimes = 0;
    /**
     * Drives the BES update over BLE as a state machine. startBesOta registers it; every terminal
     * result and onDestroy detach it. Each reply is parsed by BesOtaCMD.receiveData against the
     * current step, and the returned code picks the next command, following the order in the log
     * lines: hardware info, upgrade type, role-switch random id, select side, breakpoint check,
     * configure, data segments with CRC checks, whole-image CRC, then image overwrite
     * confirmation.
     */
    PodsManagerListener podsManagerListener = new PodsManagerListener() {
        @Override
        public void OnDataComing(byte[] data, HyPodsConnector connector) {
            HyLog.e(BES_OTA,"OTA OnDataComing size : "+data.length+" , content :"+BytesLogUtil.byte2String(data));
        }

        @Override
        public void OnBesDataComing(byte[] data, HyPodsConnector connector) {
            HyLog.e(BES_OTA,"OTA OnBesDataComing size : "+data.length+" , content :"+BytesLogUtil.byte2String(data));
            HyLog.e(BES_OTA,"ble mac :"+connector.getDeviceAddress());
            // Returns before parsing, so such a packet changes neither curOtaResult nor any
            // timeout.
            if (!sendPackageWithAck && data[0] == (byte)0x8B){
                HyLog.e(BES_OTA,"OnDataComing return");
                return;
            }
            int result = BesOtaCMD.receiveData(data, OtaActivity.this, curOtaResult, sendPackageWithAck);
            curOtaResult = result;
            HyLog.e(BES_OTA,"curOtaResult : "+curOtaResult);
            // Each branch first cancels the timeout for the step just answered, then sends the
            // next command and, for steps that may go unanswered, arms a 3 s timeout for it.
            if (result == 2307) {
                removeTimeoutMsg(besOtaMsgHandler, 2384);
                HyLog.e(BES_OTA,"current step  OTA_CMD_GET_HW_INFO ");
                sendData(BesOtaCMD.getSetUpgrateTypeCMD(1));
                addTimeOutMsg(besOtaMsgHandler, 3 * 1000, 2388);

            }
            else if (result == 2308) {
                removeTimeoutMsg(besOtaMsgHandler, 2388);
                HyLog.e(BES_OTA,"current step  OTA_CMD_SET_UPGRADE_TYPE_NORMAL ");
                sendGetROLESwitchRandomIDData();
            }else if (result == 2310) {
                removeTimeoutMsg(besOtaMsgHandler, 2385);
                roleSwitchRandomID = BesOtaCMD.getRoleSwitchRandomID();
                HyLog.e(BES_OTA,"current step  OTA_CMD_ROLESWITCH_GET_RANDOMID roleSwitchRandomID: -----"+roleSwitchRandomID);
                sendData(BesOtaCMD.getSelectSideCMD());
                addTimeOutMsg(besOtaMsgHandler, 3 * 1000, 2389);

            }
            else if (result == 2311) {
                removeTimeoutMsg(besOtaMsgHandler, 2389);
                HyLog.e(BES_OTA,"current step  OTA_CMD_SELECT_SIDE_OK ");
                sendData(BesOtaCMD.getCheckBreakPointCMD(OtaActivity.this));
            }
            else if (result == 2312) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_BREAKPOINT_CHECK_80 ");
                // Without a breakpoint to resume, a fresh start packet for the selected file is
                // sent; with one, the configure command is sent instead.
                sendData(BesOtaCMD.getStartOTAPacketCMD(mRemoteOTAConfig.getLocalPath()));
            }
            else if (result == 2313) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_BREAKPOINT_CHECK ");
                sendData(BesOtaCMD.getOTAConfigureCMD(mRemoteOTAConfig.getLocalPath(),OtaActivity.this));
            }
            else if (result == 2322) {
                BesOtaCMD.notifySuccess();
                besSendData();
            }
            else if (result == 2320) {
                // Configuration accepted: streaming begins. curOtaResult is forced to 2322 so each
                // successful write in notifyWrite sends the next packet.
                HyLog.e(BES_OTA,"current step  OTA_CMD_SEND_CONFIGURE_OK ");
                roleSwitchDisconnect = false;
                curOtaResult = 2322;
                besSendData();
            }
            else if (result == 2324) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_CRC_CHECK_PACKAGE_OK ");
                removeTimeoutMsg(besOtaMsgHandler, 2390);
                getCrcConfirmRetryTimes = 0;
                crcPackageRetryTimes = 0;
                curOtaResult = 2322;
                besSendData();
            }
            else if (result == 2371 && crcPackageRetryTimes < 3) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_CRC_CHECK_PACKAGE_ERROR ");
                removeTimeoutMsg(besOtaMsgHandler, 2390);
                crcPackageRetryTimes += 1;
                BesOtaCMD.crcConfirmError();
                curOtaResult = 2322;
                besSendData();
            }
            else if (result == 2325) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_WHOLE_CRC_CHECK ");
                removeTimeoutMsg(besOtaMsgHandler, 2390);
                besSendData();
            }
            else if (result == 2326) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_WHOLE_CRC_CHECK_OK ");
                sendData(BesOtaCMD.getImageOverwritingConfirmationPacketCMD());
            }
            else if (result == 2327) {
                HyLog.e(BES_OTA,"current step  OTA_CMD_IMAGE_OVER_CONFIRM ota success");
                // Terminal results are posted to the UI thread because this callback arrives off
                // it, and the listener is removed so late packets cannot change the final state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOtaSuccess();
                        PodsManager.getInstance().removePodsManagerListener(podsManagerListener);
                    }
                });
            }
            else if (result == 2373) { //无效的image
                HyLog.e(BES_OTA,"current step  OTA_CMD_IMAGE_OVER_CONFIRM_ERROR");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateFailed("");
                        PodsManager.getInstance().removePodsManagerListener(podsManagerListener);
                    }
                });
            }
            else if (result == 2372) {         //ota效验失败
                HyLog.e(BES_OTA,"current step  OTA_CMD_WHOLE_CRC_CHECK_ERROR");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateFailed("");
                        PodsManager.getInstance().removePodsManagerListener(podsManagerListener);
                    }
                });
            }
        }

        @Override
        public void OnPodsNumberChange(int numberPods, HyPodsConnector connector, boolean isHyDevice) {
            HyLog.e(BES_OTA,"OTA OnPodsNumberChange state : "+numberPods);
            if ( connector!=null){
                HyLog.e("OTA OnPodsNumberChange state:"+numberPods+" , device name :"+connector.getDeviceName() + " , mac : "+connector.getDeviceAddress());
                String mac = connector.getDeviceAddress();
                if (deviceSettings.getBleMac().equalsIgnoreCase(mac)){

                    if (numberPods == 2){
                        // 两只耳机都在，无需处理
                    }else if (numberPods == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PodsManager.getInstance().removePodsManagerListener(podsManagerListener);
                                onUpdateFailed(getString(R.string.disconnect));
                            }
                        });
                    }

                }

            }

        }
    };

    /**
     * Last progress text from BesOtaCMD, read by the UI runnable posted below.
     */
    String progress = "0.00";
    /**
     * Builds the next data packet for the selected file, reports progress to the UI and writes the
     * packet. It returns false without sending when a role switch has disconnected or when no
     * config has been set by startBesOta.
     */
    private boolean sendPacketData() {
        HyLog.e(BES_OTA,"sendPacketData----"+roleSwitchDisconnect);
        if (roleSwitchDisconnect) {
            return false;
        }
        synchronized (mOtaLock) {
            if (mRemoteOTAConfig == null) {
                return false;
            }
            byte[] dataPacketCMD = BesOtaCMD.getDataPacketCMD(mRemoteOTAConfig.getLocalPath(), true);
            // A packet not starting with 0x85 resets curOtaResult, which ends the write-driven
            // chain in notifyWrite; the next step then waits for the device's reply.
            if (dataPacketCMD[0] != (byte)0x85) {
                curOtaResult = 0;
            }
            progress = BesOtaCMD.besOtaProgress();
            // Progress is shown only when the text is non-empty and goes through the float
            // overload of changeProgress, which also re-arms the stall watchdog.
            if (progress.length() > 0) {
                HyLog.e(BES_OTA,"sendPacketData: -----"+progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeProgress(Float.parseFloat(progress));
                    }
                });
            }
            return sendData(dataPacketCMD);
        }
    }
    /**
     * Writes to the connector for this device's BLE MAC if one exists. The result is true in every
     * case, including when no connector exists and nothing is written.
     */
    private boolean sendData(byte[] data) {
        if (PodsManager.getInstance().getConnector(deviceSettings.getBleMac())!=null){
            HyPodsConnector connector = PodsManager.getInstance().getConnector(deviceSettings.getBleMac());
            HyLog.e(BES_OTA,"sendData: --------"+ ArrayUtil.toHex(data));
            HyLog.e(BES_OTA,"sendData: -----"+data.length);
            connector.writeCustomData(data);
        }
        return true;
    }

    /**
     * Asks for the role-switch random id with a 3 s timeout whose expiry moves on to side
     * selection. If the id is already known, side selection is sent directly with no timeout
     * armed.
     */
    private void sendGetROLESwitchRandomIDData() {
        if (roleSwitchRandomID.length() > 0) {
            sendData(BesOtaCMD.getSelectSideCMD());
        } else {
            sendData(BesOtaCMD.getROLESwitchRandomIDCMD());
            addTimeOutMsg(besOtaMsgHandler, 3 * 1000, 2385);
        }
    }

    /**
     * Side selection with a 3 s timeout; on expiry besOtaMsgHandler sends the breakpoint check.
     */
    private void sendSelectSideData() {
        sendData(BesOtaCMD.getSelectSideCMD());
        addTimeOutMsg(besOtaMsgHandler, 3 * 1000, 2389);

    }
    RemoteOTAConfig mRemoteOTAConfig;

    private void besSendData() {
        sendPacketData();
    }

    /**
     * Starts the BLE BES flow. Either ear below 20% battery stops it with a toast, left checked
     * first, and the file must end in ".bin". BesOtaCMD and the per-run fields are reset before
     * anything is sent. The flow then registers podsManagerListener, hooks the write callback and
     * sends the version request with a 3 s timeout. Nothing is sent if no connector exists for the
     * BLE MAC.
     */
    private void startBesOta() {
        if (deviceSettings.getBattery().getLeftBattery()<20){
            ToastUtil.shortShow(this,getString(R.string.left_ear)+getString(R.string.battery_too_low));
            return;
        }else if (deviceSettings.getBattery().getRightBattery()<20){
            ToastUtil.shortShow(this,getString(R.string.right_ear)+getString(R.string.battery_too_low));
            return;
        }
        if (mSelectedFile == null) {
            ToastUtil.shortShow(this, "文件不存在");
            return;
        } else if (!mSelectedFile.endsWith(".bin")) {
            ToastUtil.shortShow(this, "文件格式错误");
            return;
        }
        BesServiceConfig besServiceConfig = new BesServiceConfig();
        besServiceConfig.setDeviceProtocol(DeviceProtocol.PROTOCOL_SPP);

        besServiceConfig.setUSER_FLAG(0);
        besServiceConfig.setCurUpgateType(1);
        besServiceConfig.setCurAckType(false);//是否需要回复
        mRemoteOTAConfig = new RemoteOTAConfig();
        mRemoteOTAConfig.setLocalPath(mSelectedFile);
        // Clears state held inside BesOtaCMD so packet counters and CRC data from an earlier run
        // are not reused.
        BesOtaCMD.destoryVariable();
        roleSwitchRandomID = "";//角色符换需要的随机数
        curOtaResult = 0;
        if (PodsManager.getInstance().getConnector(deviceSettings.getBleMac())!=null){
            PodsManager.getInstance().addPodsManagerListener(podsManagerListener);
            HyPodsConnector connector = PodsManager.getInstance().getConnector(deviceSettings.getBleMac());
            connector.setWriteCallback(new BleWriteListener() {
                @Override
                public void notifyWrite(int status) {
                    // Only successful GATT writes move streaming on. While in the data step, each
                    // one spawns a thread that waits 10 ms, marks the write as delivered and sends
                    // the next packet. The write callback thread itself is not blocked.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (curOtaResult == 2322) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(10);
                                        notifyRetryTimes = 0;
                                        BesOtaCMD.notifySuccess();
                                        sendPacketData();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else if (curOtaResult == 2322) {
                            if (++notifyRetryTimes == 3){
                                runOnUiThread(() -> onWriteFailed());
                                return;
                            }
                            sendPacketData();
                        }
                    }
                }

                private void onWriteFailed() {
                    onUpdateFailed("");
                }
            });
            // The first command of the handshake; its reply arrives in OnBesDataComing, or
            // besOtaMsgHandler's 2384 timeout moves on without it.
            connector.writeCustomData(BesOtaCMD.getCurrentVersionCMD());
            changeProgress(0);
            addTimeOutMsg(besOtaMsgHandler, 3000, 2384);
        }

    }

    /**
     * Entry point of the hy protocol path. getConnectBt must run first because it creates the
     * bluetoothAdapter used by getConnectBtDetails; its result is passed on as the profile to
     * query.
     */
    private void startBesSppOta() {
        mBluetoothAdapter = BtHeleper.getBluetoothAdapter(this);
        int profile = getConnectBt();
        getConnectBtDetails(profile);
    }


    /**
     * A2DP、HEADSET、HEALTH 任一已连接时返回其连接状态，否则返回 -1
     */
    private int getConnectBt() {
        // Created lazily and kept, so onDestroy can reuse it to close the proxy.
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int headSet = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
        int had = -1;
        // Checked in order A2DP, headset, health; the first connected one decides the result.
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            had = a2dp;
        } else if (headSet == BluetoothProfile.STATE_CONNECTED) {
            had = headSet;
        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            had = health;
        }
        return had;
    }

    /**
     * Integer progress from the headset client. Every call enters the progress state and re-arms
     * the stall watchdog, so the update fails if no further report comes within delay ms (30 s by
     * default, 180 s on the per-ear path). At 100 or more the watchdog is left cancelled. The text
     * is the number with a half-size percent sign.
     */
    private void changeProgress(int progress) {
        currentState = STATE_OTA_PROGRESS;
        timeOutHandler.removeCallbacksAndMessages(null);
        HyLog.e("移除超时: "+progress);
        if (progress>=100){
            timeOutHandler.removeCallbacksAndMessages(null);
        }else{
            HyLog.e("计算超时： "+progress);
            timeOutHandler.postDelayed(timeOutRunnable,delay);
        }

        tv_state.setText(getResources().getString(R.string.ota_upgrading));
        tv_version.setText(getResources().getString(R.string.ota_version_tip_new));
        progressOtaView.setProgress(progress);
        iv_start.setVisibility(View.GONE);
        tv_ota_process.setVisibility(View.VISIBLE);
        // For 45, the text is "45%" (length 3): characters 0 to 2 keep full size and the "%" at 2
        // to 3 is drawn at half size.
        String processText = progress + "%";
        SpannableString spannableString = new SpannableString(processText);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1f);
        //设置字体比例为0.5倍
        RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(0.5f);

        //给%号设置字体比例
        spannableString.setSpan(sizeSpan, 0, processText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan1, processText.length() - 1, processText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_ota_process.setText(spannableString);
        tv_ota_action.setVisibility(View.GONE);
        tv_tip.setText(getResources().getString(R.string.ota_update_running));
        tv_tip_change.setVisibility(View.GONE);
    }
    /**
     * Float progress from the BES paths, with the same watchdog rules as the int overload. The
     * ring takes the truncated int, while the label keeps two or three decimals.
     */
    private void changeProgress(float progress) {
        currentState = STATE_OTA_PROGRESS;
        timeOutHandler.removeCallbacksAndMessages(null);

        if (progress>=100){
            HyLog.e("移除超时 "+progress);
            timeOutHandler.removeCallbacksAndMessages(null);
        }else{
            HyLog.e("计算超时 "+progress);
            timeOutHandler.postDelayed(timeOutRunnable,delay);
        }

        tv_state.setText(getResources().getString(R.string.ota_upgrading));
        tv_version.setText(getResources().getString(R.string.ota_version_tip_new));
        progressOtaView.setProgress((int)progress);
        iv_start.setVisibility(View.GONE);
        tv_ota_process.setVisibility(View.VISIBLE);
        // The pattern "0.00#" always shows two decimals and a third only when it is non-zero: 12.5
        // gives "12.50", 12.345 gives "12.345".
        DecimalFormat df = new DecimalFormat("0.00#");
        HyLog.e("progress : "+df.format(progress));
        String processText = df.format(progress)+ "%";
        SpannableString spannableString = new SpannableString(processText);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1f);
        //设置字体比例为0.5倍
        RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(0.5f);

        //给%号设置字体比例
        spannableString.setSpan(sizeSpan, 0, processText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan1, processText.length() - 1, processText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_ota_process.setText(spannableString);
        tv_ota_action.setVisibility(View.GONE);
        tv_tip.setText(getResources().getString(R.string.ota_update_running));
        tv_tip_change.setVisibility(View.GONE);
    }
    /**
     * Marks both ears done so onGetMessage ignores further battery events, ends the running flag
     * and shows the finished layout. The action text then closes the screen, and the manual file
     * row is hidden.
     */
    private void showOtaSuccess() {
        HyLog.e("showOtaSuccess");
        isOtaLeftComplete = true;
        isOtaRightComplete = true;
        isOtaRunning = false;
        currentState = STATE_OTA_SUCCESS;
        tv_state.setText(getResources().getString(R.string.ota_updated));
        iv_start.setVisibility(View.VISIBLE);
        iv_start.setImageResource(R.drawable.ota_finish);
        tv_ota_process.setVisibility(View.GONE);
        tv_ota_action.setVisibility(View.VISIBLE);
        tv_ota_action.setText(getResources().getString(R.string.permission_over));
        tv_tip.setText(getResources().getString(R.string.ota_update_success));
        tv_tip_change.setVisibility(View.GONE);
        findViewById(R.id.ll_select).setVisibility(View.GONE);
    }

    private void showToastPop(String message){
        HyLog.e("showToastPop : "+message);
        Toast.makeText(OtaActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Resume position passed to the BES service; startSppOta sets it to 0, so each transfer starts
     * from the beginning.
     */
    private int breakPoint = 1;

    /**
     * Starts the classic-link BES transfer on the device found by getConnectBtDetails. Battery is
     * checked first: both ears under 20% give one combined toast, otherwise a single low ear is
     * named. For example left 15 and right 50 names the left ear. The file must end in ".bin". The
     * transfer starts 1.5 s after the progress screen appears, and progress callbacks are posted
     * to the UI thread.
     */
    private void startSppOta() {
        if (deviceSettings.getBattery().getLeftBattery()<20 && deviceSettings.getBattery().getRightBattery()<20){
            ToastUtil.shortShow(this,getString(R.string.battery_too_low));
            return;
        }
        if (deviceSettings.getBattery().getLeftBattery()<20){
            ToastUtil.shortShow(this,getString(R.string.left_ear)+getString(R.string.battery_too_low));
            return;
        }else if (deviceSettings.getBattery().getRightBattery()<20){
            ToastUtil.shortShow(this,getString(R.string.right_ear)+getString(R.string.battery_too_low));
            return;
        }
        if (mSelectedFile == null) {
            ToastUtil.shortShow(this, "文件不存在");
            return;
        } else if (!mSelectedFile.endsWith(".bin")) {
            ToastUtil.shortShow(this, "文件格式错误");
            return;
        }
        BesServiceConfig besServiceConfig = new BesServiceConfig();
        besServiceConfig.setDevice(mHmDevice);
        besServiceConfig.setTotaConnect(false);
        besServiceConfig.setDeviceProtocol(DeviceProtocol.PROTOCOL_SPP);
        besServiceConfig.setUSER_FLAG(0);
        besServiceConfig.setCurUpgateType(1);
        // Unlike the BLE flow in startBesOta, this path asks for acknowledged packets.
        besServiceConfig.setCurAckType(true);
        besOtaService = new BesOtaService(besServiceConfig, listener, this);

        RemoteOTAConfig remoteOTAConfig = new RemoteOTAConfig();
        remoteOTAConfig.setLocalPath(mSelectedFile);   // 文件路径

        besOtaService.setOtaConfig(remoteOTAConfig);

        breakPoint = 0;
        OTADfuInfo otaDfuInfo = new OTADfuInfo("001", breakPoint);
        if (besOtaService != null && mSelectedFile != null) { // 如果对象已经被创建并且文件路径不为空
            // Enters the progress state and arms the watchdog before the 1.5 s wait, so a transfer
            // that never reports fails after delay ms.
            changeProgress(0);
            //1.5s 后开始传输
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HyLog.e(TAG,"startDataTransfer");
                    besOtaService.startDataTransfer(otaDfuInfo, new OTATask.StatusListener() {
                        @Override
                        public void onOTAProgressChanged(float progress) {
                            HyLog.e(TAG,"onOTAProgressChanged "+progress);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeProgress(progress);
                                }
                            });
                            // 升级的进度
                        }

                        @Override
                        public void onOTAStatusChanged(OTAStatus status) {
                            // 升级状态
                            HyLog.e(TAG,"onOTAStatusChanged "+status.toString());
                        }
                    });
                }
            },1500);

        }
    }
    /**
     * Holds only timeOutRunnable; changeProgress clears and re-posts it on each report.
     */
    private Handler timeOutHandler = new Handler();
    private Runnable timeOutRunnable =new Runnable() {
        @Override
        public void run() {
            HyLog.e("超时失败 "+currentState);
            // Fires only if still in the progress state, so a run that already succeeded or failed
            // is not overwritten.
            if (currentState == STATE_OTA_PROGRESS){
                onUpdateFailed("");
            }
        }
    };
    private int delay =  1000 * 30;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Battery battery) {
        HyLog.e("onGetMessage ota battery: " + battery.toString()+" , isOtaLeftComplete : "+isOtaLeftComplete+" , isOtaRightComplete : "+isOtaRightComplete);
        if (!battery.getMac().equalsIgnoreCase(address)) {
            HyLog.e("onGetMessage not this device ");
            return;
        }
        // Reports during a transfer are ignored so a battery change cannot start a second
        // transfer.
        if (currentState == STATE_OTA_PROGRESS){
            HyLog.e("onGetMessage is ota updating ");
            return;
        }
        if (isOtaLeftComplete && isOtaRightComplete){
            HyLog.e("onGetMessage ota is complete ");
            return;
        }
        final int leftBattery = battery.getLeftBattery();
        final int rightBattery = battery.getRightBattery();

        // Both ears above 0 means both are present, which is not the single-ear case; both at 0
        // also matches neither branch below.
        if (leftBattery >0 && rightBattery>0){
            HyLog.e("not single update mode");
            return;
        }
        if (leftBattery==0 && rightBattery>0 && !isOtaRightComplete){
            showLoadingPop("",false);
            changeProgress(0);
        }else if (leftBattery >0 && rightBattery==0 && !isOtaLeftComplete){
            showLoadingPop("",false);
            changeProgress(0);
        }

        // Hy protocol devices get the progress screen above, but no per-ear transfer is started
        // from here.
        if (Producter.isHyProtocol(deviceSettings.getName())){
            HyLog.e("Hy device  return");
            return;
        }

        HyLog.e("等待延迟");
        // The 5 s wait gives the lone ear time to settle. The battery values checked afterwards
        // are the ones captured from this report, while the completion flags are read fresh.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HyLog.e("check state "+leftBattery+" , "+rightBattery+" , "+isOtaRightComplete+" , "+isOtaLeftComplete);
                        if (leftBattery==0 && rightBattery>0 && !isOtaRightComplete){
                            showLoadingPop("",false);
                            changeProgress(0);
                            if (rightOtaFile!=null){

                                HyLog.e("startOTA right file : "+rightOtaFile.getAbsolutePath()+" , client:"+QcyManagerHelper.getInstance().getQcyHeadsetClient(address));
                                HeadsetClient qcyHeadsetClient = QcyManagerHelper.getInstance().getQcyHeadsetClient(address);
                                qcyHeadsetClient.
                                        startOta(OtaActivity.this, Producter.getOtaTypeByName(deviceSettings.getName()), rightOtaFile.getAbsolutePath(), new OtaListener() {
                                            @Override
                                            public void otaCompleted(String s, int i) {
                                                HyLog.e(TAG, "otaCompleted s:" + s + " , " + i + " , isOtaLeftComplete : "+isOtaLeftComplete+" , isOtaRightComplete : "+isOtaRightComplete);
                                                isOtaRightComplete = true;
                                                if (isOtaLeftComplete && isOtaRightComplete){
                                                    showOtaSuccess();
                                                }else{
                                                    // Back to idle so the next battery report passes the
                                                    // progress check above; the client is told to
                                                    // prepare the other ear and the user is asked to
                                                    // switch.
                                                    currentState = STATE_OTA_IDLE;
                                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).prepareNextEarOta();
                                                    showLoadingPop(getResources().getString(R.string.ota_put_device_another),true);
                                                }
                                            }

                                            @Override
                                            public void otaConnected(String s) {
                                                HyLog.e(TAG, "otaConnected :" + s);
                                                showTip(getString(R.string.connected));
                                            }

                                            @Override
                                            public void otaError(String s, int i, String s1) {
                                                HyLog.e(TAG, "otaError s:" + s + " , " + i + " , " + s1);
                                                onUpdateFailed(getResources().getString(R.string.ota_fail));
                                            }

                                            @Override
                                            public void otaProgressChanged(String s, int i) {
                                                HyLog.e(TAG, "otaProgressChanged s:" + s + " , percent: " + i);
                                                changeProgress(i);
                                            }

                                            @Override
                                            public void otaStart(String s) {
                                                HyLog.e(TAG, "otaStart :" + s);
                                            }
                                        });
                            }else{
                                HyLog.e(TAG,"rightOtaFile is null");
                            }
                        }else if (leftBattery > 0 && rightBattery ==0 && !isOtaLeftComplete){
                            showLoadingPop("",false);
                            changeProgress(0);
                            if (leftOtaFile!=null){
                                HyLog.e("startOTA left file : "+leftOtaFile.getAbsolutePath()+" , client:"+QcyManagerHelper.getInstance().getQcyHeadsetClient(address));
                                HeadsetClient qcyHeadsetClient1 = QcyManagerHelper.getInstance().getQcyHeadsetClient(address);
                                qcyHeadsetClient1.
                                        startOta(OtaActivity.this, Producter.getOtaTypeByName(deviceSettings.getName()), leftOtaFile.getAbsolutePath(), new OtaListener() {
                                            @Override
                                            public void otaCompleted(String s, int i) {
                                                HyLog.e(TAG, "otaCompleted s:" + s + " , " + i + " , isOtaLeftComplete : "+isOtaLeftComplete+" , isOtaRightComplete : "+isOtaRightComplete);
                                                isOtaLeftComplete = true;
                                                if (isOtaLeftComplete && isOtaRightComplete){
                                                    showOtaSuccess();
                                                }else{
                                                    currentState = STATE_OTA_IDLE;
                                                    QcyManagerHelper.getInstance().getQcyHeadsetClient(address).prepareNextEarOta();
                                                    showLoadingPop(getResources().getString(R.string.ota_put_device_another),true);
                                                }
                                            }

                                            @Override
                                            public void otaConnected(String s) {
                                                HyLog.e(TAG, "otaConnected :" + s);
                                                showTip(getString(R.string.connected));
                                            }

                                            @Override
                                            public void otaError(String s, int i, String s1) {
                                                HyLog.e(TAG, "otaError s:" + s + " , " + i + " , " + s1);
                                                onUpdateFailed(getResources().getString(R.string.ota_fail));
                                            }

                                            @Override
                                            public void otaProgressChanged(String s, int i) {
                                                HyLog.e(TAG, "otaProgressChanged s:" + s + " , percent: " + i);
                                                changeProgress(i);
                                            }

                                            @Override
                                            public void otaStart(String s) {
                                                HyLog.e(TAG, "otaStart :" + s);
                                            }
                                        });
                            }else{
                                HyLog.e(TAG,"leftOtaFile is null");
                            }
                        }
                    }
                });
            }
        },5 * 1000);

    }


    boolean isPair = false;
    private Handler delayHandler = new Handler();

    /**
     * Callbacks from the BES service on the classic path. They arrive off the UI thread, so any
     * view change is posted with runOnUiThread.
     */
    private BesServiceListener listener = new BesServiceListener() {


        @Override
        public void onSuccessMessage(int code) {
            HyLog.e(TAG,"onSuccessMessage: --------"+code);
            // The completion flags and state are set before the UI post, so a battery event
            // handled in between already sees the update as done.
            isOtaLeftComplete = true;
            isOtaRightComplete = true;
            isOtaRunning = false;
            currentState = STATE_OTA_SUCCESS;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOtaSuccess();
                }
            });
        }

        @Override
        public void onErrorMessage(final int code) {
            HyLog.e(TAG,"onErrorMessage: --------"+code);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String error = "";
                    // Known error codes get a Chinese description; any other code leaves the text
                    // empty, and the update still fails.
                    switch (code){
                        case 2384:
                            error = "获取固件版本号超时错误";
                            break;
                        case 2387:
                            error = "获取ota user版本超时错误";
                            break;
                        case 2368:
                            error = "升级前配置错误";
                            break;
                        case 2369:
                            error = "选择升级左右耳错误";
                            break;
                        case 2370:
                            error = "升级配置错误";
                            break;
                        case 2371:
                            error = "segment crc 校验错误";
                            break;
                        case 2372:
                            error = "整包 crc 校验错误";
                            break;
                        case 2373:
                            error = "整包确认校验错误";
                            break;
                        case 2374:
                            error = "设置ota user错误";
                            break;
                    }
                    showToastPop(error);
                    onUpdateFailed(error);
                }
            });
        }

        @Override
        public void onStateChangedMessage(final int code, final String msgStr) {
            HyLog.e(TAG,"onStateChangedMessage: --------"+code);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Most steps are only logged through refreshUI. Only a connection failure
                    // (444) fails the update, and a successful connection (666) enters the
                    // progress state and re-arms the watchdog.
                    switch (code){
                        case 2309:
                            refreshUI("快速模式");
                            break;
                        case 2308:
                            refreshUI("普通模式");
                            break;
                        case 2321:
                            refreshUI("收到 95");
                            break;
                        case 2329:
                            refreshUI("receive OTA_CMD_ROLESWITCH_COMPLETE");
                            break;
                        case 2328:
                            refreshUI("OTA_SEND_DATA_PROGRES : "+msgStr);
                            break;
                        case 2324:
                            refreshUI(msgStr);
                            break;
                        case 2388:
                            refreshUI("set 'upgratetype' timeout, next step");
                            break;
                        case 2385:
                            refreshUI("get 'random id' timeout, next step");
                            break;
                        case 2310:
                            refreshUI("role switch random id:"+msgStr);
                            break;
                        case 2311:
                            refreshUI("select side ok");
                            break;
                        case 2312:
                            refreshUI("非断点续传");
                            break;
                        case 2313:
                            refreshUI("断点检查成功");
                            break;
                        case 2320:
                            refreshUI("ota 配置成功, 开始ota");
                            break;
                        case 2371:
                            refreshUI("segment crc校验失败，重新发送");
                            break;
                        case 2326:
                            refreshUI("整包crc校验成功");
                            break;
                        case 2306:
                            refreshUI("设置uesr成功");
                            break;
                        case 2305:
                            refreshUI("获取OTA协议版本号成功");
                            break;
                        case 444: // 连接失败
                            refreshUI("连接失败");
                            onUpdateFailed("连接失败");
                            break;
                        case 666: // 连接成功
                            Log.i(TAG,"run: ------------BES_CONNECT_SUCCESS");
                            changeProgress(0);
                            break;
                    }
                }
            });
        }

        @Override
        public void onTotaConnectState(boolean state) {
            HyLog.e(TAG,"onTotaConnectState : "+state);

        }
    };

    private boolean isOtaLeftComplete = false;
    private boolean isOtaRightComplete = false;

    /**
     * Registers for classic discovery start, finish and found broadcasts; onDestroy unregisters
     * the receiver.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Every handled action is only logged. A found device is wrapped with its name, MAC and RSSI,
     * with -100 when the broadcast carries no RSSI.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    HmDevice hmDevice = new HmDevice();
                    hmDevice.setDeviceName(device.getName());
                    hmDevice.setDeviceMAC(device.getAddress());
                    hmDevice.setRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -100));
                    HyLog.e("BluetoothDevice.ACTION_FOUND device : " + hmDevice.toString());

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    HyLog.e("BluetoothDevice.ACTION_DISCOVERY_STARTED ");

                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    HyLog.e("BluetoothDevice.ACTION_DISCOVERY_FINISHED ");

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Step messages from the BES service are only written to the log, not shown on screen.
     */
    private void refreshUI(String message) {
        HyLog.e(TAG,message);
    }

    // 通过 EventBus 发送当前 OTA 状态
    private void sendOtaState(boolean handlerMessage) {
        if (deviceSettings!=null){
            MessageEntity entity = MessageEntity.obtainMessage();
            entity.mWhat = MessageEntity.ACTION_OTA_STATE;
            entity.mac = deviceSettings.getBleMac();
            entity.mMsg = handlerMessage;
            EventBus.getDefault().post(entity);
        }

    }
}
