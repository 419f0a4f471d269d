/*
 * Sends the app's account requests (password change, verification codes, login, registration,
 * profile upload, account deletion) and device lookups to the backend, then turns each reply into
 * local state or a local broadcast. Each method builds a parameter map and sends it through
 * HttpUtils, with the application context passed to every POST. An anonymous callback handles the
 * reply. Screens learn the outcome from LocalBroadcastManager intents carrying "result",
 * "stateCode" and "msg", with one action string per operation, while the device-list call reports
 * network failure on EventBus instead. getVersion also stores firmware metadata and starts one
 * firmware download at a time, tracked by a flag that every call on the single instance shares.
 */
package com.oblator.smartTws.http;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.bean.XRXDevice;
import com.oblator.smartTws.bean.eventbus.NetWorkErr;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.http.callback.BaseCallback;
import com.oblator.smartTws.http.callback.ListCallback;
import com.oblator.smartTws.http.response.OtaInfo;
import com.oblator.smartTws.http.response.User;
import com.oblator.smartTws.http.response.UserinfoService;
import com.oblator.smartTws.http.result.ArrayResult;
import com.oblator.smartTws.http.result.ObjectResult;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.DownLoadUtils;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.PwdCrypto;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.SystemUtils;
import com.oblator.smartTws.utils.Utils;

import dolphin.tools.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton reached through getInstance, so the fields below, the download flag included, are
 * shared by every caller in the process.
 */
public class DataRequestHelper {
    private String TAG = "DataRequestHelper";
    /**
     * Holds the application context rather than an Activity, because getInstance passes
     * getApplicationContext; it feeds broadcasts, preferences and the database helper.
     */
    private Context mContext;// 上下文
    /**
     * Set before a firmware download starts and cleared by each of its three callbacks, so a
     * getVersion reply that arrives while a download is running does not start a second one.
     */
    private boolean isDowndloading = false;
    /**
     * Passed to register as loginType; LOGIN_TYPE_THIRD_PART selects the third-party pin, and any
     * other value, this one included, selects the email pin.
     */
    public static int LOGIN_TYPE_EMAIL  = 901;
    public static int LOGIN_TYPE_THIRD_PART = 902;

    /**
     * Sent as the "gtype" parameter; getCode and checkCode both send GT_TYPE_MODIFY_PASSWORD, so
     * the pin requested and the pin checked refer to the same purpose.
     */
    public int GT_TYPE_REGISTERED = 1;
    public int GT_TYPE_MODIFY_PASSWORD = 2;//修改密码
    private static DataRequestHelper instance = null;

    private DataRequestHelper() {
    }

    // 实例化的方法,对外提供的接口，得到DataRequestHelper这个类
    public static DataRequestHelper getInstance(Context mContext) {
        // Double-checked locking: the outer check skips the class lock once the instance exists,
        // and the inner check stops two threads that both saw null from each creating one. The
        // first caller's context decides mContext, and contexts passed by later callers are
        // ignored.
        if (instance == null) {
            synchronized (DataRequestHelper.class) {
                if (instance == null) {
                    // The application context is stored so the long-lived singleton does not keep
                    // an Activity alive after it is destroyed.
                    instance = new DataRequestHelper(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }
    // 私有的构造方法
    private DataRequestHelper(Context mContext) {
        this.mContext = mContext;
    }

    /** Tells the screen that waits for the action's result that the request failed. */
    private void sendFailure(String action, Exception e) {
        // Unlike the reply broadcasts, this intent has no "stateCode" extra, so a receiver can
        // tell a transport failure from a server refusal by its absence; "msg" holds the
        // exception's toString text.
        Intent intent = new Intent();
        intent.putExtra("result", false);
        intent.putExtra("msg", e.toString());
        intent.setAction(action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sends the account, the verification code and the new password to the password-change
     * endpoint, then reports the outcome as an ACTION_CHANGE_PSW_RESULT broadcast.
     */
    public void changPwd(String account,String pwd,String code){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/modifypasswd";

        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("verifyCode", code);
        try {
            // The password is sent only in encrypted form; if PwdCrypto throws, the error is
            // logged, "passwd" stays out of the map and the request is still sent.
            params.put("passwd", PwdCrypto.encrypt(pwd));
        } catch (Exception e) {
            HyLog.e("net_work_debug", "modifyPassword e= "+e.toString());
        }
        // The request is built with the shared params(..., mContext) and build(true) steps;
        // onResponse receives the parsed ObjectResult, or null.
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        // A null response produces no broadcast, so a screen waiting for
                        // ACTION_CHANGE_PSW_RESULT receives nothing in that case.
                        if (response != null) {
                            HyLog.e(TAG, "onResponse login detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            // Result code 1 is the only success; code 0 and every other code
                            // broadcast result=false, and the receiver can still tell them apart
                            // by the "stateCode" extra, for example 0 versus 2.
                            if (stateCode == 1) {
                                         LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                         Intent intent = new Intent();
                                         intent.putExtra("result", true);
                                         intent.putExtra("stateCode", response.getResultCode());
                                         intent.putExtra("msg", response.getResultMsg());
                                         intent.setAction("ACTION_CHANGE_PSW_RESULT");
                                         localBroadcastManager.sendBroadcast(intent);
                            }else if (response.getResultCode() == 0){

                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_CHANGE_PSW_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_CHANGE_PSW_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Transport or parsing failures arrive here instead of onResponse; they
                        // are logged and reported as result=false carrying the exception text.
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        sendFailure("ACTION_CHANGE_PSW_RESULT", e);
                    }
                });
    }

    /**
     * Asks the server whether the pin matches the account for the password-change purpose and
     * broadcasts ACTION_CHECK_CODE_RESULT, using the same rule as changPwd: only code 1 gives
     * result=true.
     */
    public void checkCode(String account,String code){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/checkpin";
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("pin", code);
        params.put("gtype",GT_TYPE_MODIFY_PASSWORD);
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        // As in changPwd, a null response sends no broadcast.
                        if (response != null) {
                            HyLog.e(TAG, "onResponse login detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            if (stateCode == 1) {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_CHECK_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }else if (response.getResultCode() == 0){

                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_CHECK_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_CHECK_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        // Failures reuse the shared failure broadcast under this method's action,
                        // so one receiver handles both replies and transport errors.
                        sendFailure("ACTION_CHECK_CODE_RESULT", e);
                    }
                });
    }

    /**
     * Uploads the logged-in user's profile fields to the info endpoint; the reply is only logged,
     * so callers get neither a broadcast nor a return value.
     */
    public void commitUserinfo() {
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/info";
        Map<String, Object> params = new HashMap<>();
        String account = null;
        // A missing login user and a login user whose account is null both end the call before any
        // request is built.
        if (HyUserUtil.loginUser != null){
            account = HyUserUtil.loginUser.getUserAccount();
        }
        if (account == null){
            return;
        }
        params.put("username", account);
        params.put("nickname", HyUserUtil.loginUser.getUserNikeName());
        params.put("sexCode", HyUserUtil.loginUser.getUserSex());
        params.put("birthday", HyUserUtil.loginUser.getUserBirthday());
        params.put("height", HyUserUtil.loginUser.getUserHeight());
        params.put("weight", HyUserUtil.loginUser.getUserWeight());
        // The address field is always sent as an empty string.
        params.put("address", "");
        params.put("country", HyUserUtil.loginUser.getUserCountry());
        params.put("industries", HyUserUtil.loginUser.getUserIndustries());
        params.put("job", HyUserUtil.loginUser.getUserJob());
        // The stored portrait value is sent unchanged unless the next step can decode it as an
        // image file.
        params.put("portraitUrl", HyUserUtil.loginUser.getUserPortraitUrl());

        // A readable local portrait file is sent as Base64-encoded JPEG instead of its path
        Bitmap sourceBm = BitmapFactory.decodeFile(HyUserUtil.loginUser.getUserPortraitUrl());
        // BitmapFactory.decodeFile returns null when the path is missing or does not hold a
        // decodable image, for example when the value is a remote URL, and then the string set
        // above is kept.
        if (sourceBm != null) {
            String portraitUrl = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality, so a large photo yields a large request body;
            // the encoded size is logged to show this.
            sourceBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            LogUtil.i( " baos.toByteArray().length==" + baos.toByteArray().length);
            try {
                // Base64.DEFAULT inserts line breaks into the output; if the UTF-8 conversion
                // throws, portraitUrl stays empty and an empty string replaces the stored value.
                portraitUrl = new String(Base64.encode(baos.toByteArray(),  Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("portraitUrl", portraitUrl);
        }
        HttpUtils.post().url(url).params(params,mContext).build(true).
                execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        if (response != null) {
                            HyLog.e(TAG, "onResponse commitUserinfo result :"+response.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse commitUserinfo result :"+e.toString());
                    }
                });
    }

    /**
     * Asks the server to delete the account, sending the encrypted password and the fixed flag
     * "user", and broadcasts ACTION_DESTROY_RESULT with code 1 as the only success; this method
     * does not change local login state.
     */
    public void destroyAccount(String account,String pwd){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/deluser";
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        try {
            params.put("passwd", PwdCrypto.encrypt(pwd));
        } catch (Exception e) {
            HyLog.e("net_work_debug", "modifyPassword e= "+e.toString());
        }
        params.put("flag","user");
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        // As in the other account calls, a null response sends no broadcast.
                        if (response != null) {
                            HyLog.e(TAG, "onResponse register detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            if (stateCode == 1) {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_DESTROY_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }else if (response.getResultCode() == 0){

                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_DESTROY_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_DESTROY_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        // Failures reach the destroy screen through the shared failure broadcast
                        // without a "stateCode" extra.
                        sendFailure("ACTION_DESTROY_RESULT", e);
                    }
                });
    }

    /**
     * Fetches the device list with a GET that has no parameters, from a fixed server base rather
     * than getServerChannel, and caches it in shared preferences through the ctx argument rather
     * than mContext.
     */
    public void getAppList(Context ctx){
        String url = DesayNetWork.serverAddress("http://api.vendor.example") + "/tws/app/list";
        HyLog.e(TAG, "getAppList url :"+url);
        HttpUtils.get().url(url).build(true)
                .execute(new ListCallback<XRXDevice>(XRXDevice.class) {
                    @Override
                    public void onResponse(ArrayResult<XRXDevice> response) {
                        if (response != null) {
                            HyLog.e(TAG, "onResponse app list detail result :"+response.toString());
                            // Here success() decides whether the reply is accepted, not a check
                            // for result code 1 as in the account calls.
                            if (response.success()){
                                //获取list
                                if (response.getData() != null){
                                    List<XRXDevice> data = response.getData();
                                    // A null or empty list leaves the previously stored list
                                    // unchanged; only a non-empty list replaces it, and the
                                    // boolean outcome of the write is only logged.
                                    if (!Utils.isEmptyList(data)){
                                        boolean result = SharePreferencesUtil.getSharedPreferences(ctx).setXRXDevices(data);
                                        HyLog.e(TAG, "XRX result 数据存储情况: "+result);
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse app list detail result :"+e.toString());
                        // Failures are announced as a NetWorkErr event on the default EventBus, so
                        // listeners subscribe there rather than registering a broadcast receiver;
                        // null or unsuccessful replies post nothing.
                        EventBus.getDefault().post(new NetWorkErr());
                    }
                });
    }

    /**
     * Asks the server to issue a pin for the password-change purpose to the account and broadcasts
     * ACTION_GET_CODE_RESULT; result=true means the server answered with code 1.
     */
    public void getCode(String account){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/getpin";
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("gtype",GT_TYPE_MODIFY_PASSWORD);
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        if (response != null) {
                            HyLog.e(TAG, "onResponse login detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            if (stateCode == 1) {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_GET_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else if (response.getResultCode() == 0){

                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_GET_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_GET_CODE_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        // Failures reuse the shared failure broadcast, so the screen waiting for a
                        // pin also hears about transport errors.
                        sendFailure("ACTION_GET_CODE_RESULT", e);
                    }
                });
    }

    /**
     * Looks up the newest firmware for a device, caches its metadata under the device id and
     * downloads the image to storage, unless a file with the expected MD5 is already there. When
     * nobody is logged in, the account is sent as an empty string.
     */
    public void getVersion(String deviceName,int deviceId){
        // This try covers building and dispatching the request, and its catch only logs.
        try {
            String url = DesayNetWork.getServerChannel() + "/umidigi/devicever/download";
            Map<String, Object> params = new HashMap<>();
            String account = "";
            if (HyUserUtil.loginUser != null){
                account = HyUserUtil.loginUser.getUserAccount();
            }
            params.put("username", account);
            params.put("deviceName", deviceName);
            params.put("deviceId", deviceId);

            HttpUtils.post().url(url).params(params,mContext).build(true)
                    .execute(new BaseCallback<OtaInfo>(OtaInfo.class) {
                        @Override
                        public void onResponse(ObjectResult<OtaInfo> response) {
                            if (response != null) {
                                HyLog.e(TAG, "onResponse getVersion result :"+response.toString());
                                int stateCode = response.getResultCode();
                                // Only result code 1 with non-null data continues; every other
                                // reply ends without any broadcast or stored change.
                                if (stateCode == 1) {
                                    OtaInfo otaInfo = response.getData();
                                    if (otaInfo == null){
                                        return;
                                    }
                                    HyLog.e(TAG,"OtaInfo :"+otaInfo.toString());
                                    // Metadata is stored under the device id turned into a string,
                                    // for example 12 becomes "12", and is then read back only to
                                    // be logged.
                                    SharePreferencesUtil.getSharedPreferences(mContext).saveOtaInfo(deviceId+"",otaInfo);
                                    OtaInfo localInfo = SharePreferencesUtil.getSharedPreferences(mContext).getOtaInfo(deviceId+"");
                                    HyLog.e(TAG,"localInfo :"+localInfo.toString());

                                    String sdCardPath = SdCardUtil.getSdCardPath(2);
                                    // The server-supplied upgrade name is appended directly to the
                                    // storage path without adding a separator, for example
                                    // "/sdcard/ota/" plus "fw.bin" gives "/sdcard/ota/fw.bin".
                                    String localPath = sdCardPath+otaInfo.getUpgradeName();
                                    HyLog.e(TAG,"local path:"+localPath);
                                    // The name comes from the server, so the resolved path is
                                    // checked against the storage folder first; a name such as
                                    // "../x.bin" that resolves outside it ends the update before
                                    // any file is read or written.
                                    if (!isInsideFolder(sdCardPath, localPath)) {
                                        HyLog.e(TAG,"upgrade name outside download folder:"+otaInfo.getUpgradeName());
                                        return;
                                    }
                                    boolean isNeedDown = true;
                                    File md5File = new File(localPath);
                                    // An existing file is kept only when its MD5 matches the
                                    // server's, compared without regard to case so "AB12" and
                                    // "ab12" count as equal; a mismatch or a missing file leads to
                                    // a download to localPath.
                                    if (md5File.exists()){
                                        String localMd5 = Utils.getFileMD5(md5File);
                                        HyLog.e(TAG,"localInfo md5:"+localMd5);
                                        if (otaInfo.getMd5().equalsIgnoreCase(localMd5)){
                                            //校验通过
                                            HyLog.e(TAG,"文件已存在 校验通过:"+localMd5);
                                            isNeedDown = false;
                                        }else {
                                            //校验不过
                                            HyLog.e(TAG,"文件已存在 校验不通过:"+localMd5);
                                            isNeedDown = true;
                                        }
                                    }
                                    // A missing download URL cancels the download even when the
                                    // local file is absent or its checksum does not match.
                                    if (otaInfo.getUpgradeUrl() == null) {
                                        HyLog.e(TAG,"下载链接不存在");
                                        isNeedDown = false;
                                    }
                                    HyLog.e(TAG,"isNeedDown :"+isNeedDown+" , isDowndloading: "+isDowndloading);
                                    SystemUtils.checkNetworkConnection(mContext);
                                    if (!isNeedDown){
                                        return;
                                    }
                                    // The flag is set before downloadFile is called, so a reply
                                    // arriving meanwhile sees it; onSuccess, onFailed and
                                    // onComplete each clear it, so whichever runs first allows
                                    // downloads again.
                                    if (isNeedDown && !isDowndloading){
                                        //下载更新
                                        isDowndloading = true;
                                        HyLog.e(TAG,"downloadFile 开始下载");
                                        DownLoadUtils.downloadFile(otaInfo.getUpgradeUrl(), localPath, new DownLoadUtils.DownloadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                HyLog.e(TAG,"downloadFile onSuccess");
                                                isDowndloading = false;
                                            }

                                            @Override
                                            public void onFailed() {
                                                HyLog.e(TAG,"downloadFile onFailed");
                                                isDowndloading = false;
                                            }

                                            @Override
                                            public void onComplete() {
                                                HyLog.e(TAG,"downloadFile onComplete");
                                                isDowndloading = false;
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            HyLog.e("getVersion e : " + e);
        }
    }

    /**
     * Returns true only when path, after ".." segments and links are resolved, lies strictly below
     * the folder that folderPrefix names. A prefix ending in the separator is taken as the folder
     * itself, while a prefix without one is treated as a file-name prefix whose parent is the
     * folder, which matches how getVersion appends names directly to the prefix. Any exception
     * returns false.
     */
    private static boolean isInsideFolder(String folderPrefix, String path) {
        try {
            File prefix = new File(folderPrefix).getAbsoluteFile();
            // For example "/data/ota/" keeps "/data/ota", while "/data/ota" yields its parent
            // "/data", because a name appended to it, as in "/data/otafw.bin", sits in "/data"; an
            // empty prefix resolves to the working directory through getAbsoluteFile.
            File folder = (folderPrefix.isEmpty() || folderPrefix.endsWith(File.separator))
                    ? prefix : prefix.getParentFile();
            // A prefix that has no parent cannot name a folder, so it is refused.
            if (folder == null) {
                return false;
            }
            String folderCanonical = folder.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/ota2/fw.bin" from matching the
            // folder "/data/ota", and it also rejects the folder itself as a target.
            String folderWithSep = folderCanonical.endsWith(File.separator)
                    ? folderCanonical : folderCanonical + File.separator;
            return target.startsWith(folderWithSep);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs in with the encrypted password; on code 1 it builds a UserInfo from the server profile,
     * makes it the in-memory login user and stores it in the database before broadcasting
     * ACTION_LOGIN_RESULT. serviceUser may be null; when it is present, its portrait and full name
     * override the server's values.
     */
    public void login(final String account,String pwd,User serviceUser){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/login";
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        try {
            params.put("passwd", PwdCrypto.encrypt(pwd));
        } catch (Exception e) {
            HyLog.e("net_work_debug", "modifyPassword e= "+e.toString());
        }
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<UserinfoService>(UserinfoService.class) {
                    @Override
                    public void onResponse(ObjectResult<UserinfoService> response) {
                        if (response != null) {
                            HyLog.e(TAG, "onResponse login detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            if (stateCode == 1) {
                                // Success is broadcast even when data is null, and in that case no
                                // local user is created or changed.
                                if (response.getData() != null){
                                    UserinfoService registerSucUser = response.getData();
                                    HyLog.e(TAG,"service user : "+ registerSucUser.toString());

                                    // A registration time of 0 is treated as absent and is not
                                    // stored, so any earlier saved value stays.
                                    if (registerSucUser.getRegistrationTime() != 0) {
                                        //记录注册时间
                                        SharePreferencesUtil.getSharedPreferences(mContext).setRegisterTime(registerSucUser.getRegistrationTime());
                                    }
                                    // Fields start from UserInfo's defaults and are overwritten
                                    // only when the server sends a non-null value, or a nonzero
                                    // value for height.
                                    UserInfo registerUser = new UserInfo(account);
                                    if (registerSucUser.getNickname() != null) {
                                        registerUser.setUserNikeName(registerSucUser.getNickname());
                                    }
                                    try {
                                        // The sex code arrives as a string; a non-numeric value
                                        // such as "m" throws, is logged and leaves the default in
                                        // place.
                                        if (registerSucUser.getSexCode() != null)
                                            registerUser.setUserSex(Integer.valueOf(registerSucUser.getSexCode()));
                                    } catch (Exception e) {
                                        HyLog.e(TAG,"setUserSex e :"+e.toString());
                                    }
                                    if (registerSucUser.getPortraitUrl() != null) {
                                        registerUser.setUserPortraitUrl(registerSucUser.getPortraitUrl());
                                    }
                                    if (registerSucUser.getBirthday() != null) {
                                        registerUser.setUserBirthday(registerSucUser.getBirthday());
                                    }
                                    if (registerSucUser.getHeight() != 0) {
                                        registerUser.setUserHeight(registerSucUser.getHeight());
                                    }
                                    try{
                                        // Weight is parsed as a float and truncated toward zero,
                                        // so "62.7" becomes 62; a malformed value is logged and
                                        // leaves the default in place.
                                        if (registerSucUser.getWeight() != null)
                                            registerUser.setUserWeight((int) Float.parseFloat(registerSucUser.getWeight()));
                                    }catch (Exception e){
                                        HyLog.e(TAG,"setUserWeight e :"+e.toString());
                                    }
                                    registerUser.setLoginState(true);
                                    // These fields are applied after the server fields, so the
                                    // profile passed in wins wherever it supplies a value.
                                    if (serviceUser != null){
                                        if (serviceUser.getServicePortrait() != null){
                                            registerUser.setUserPortraitUrl(serviceUser.getServicePortrait());
                                        }
                                        if (serviceUser.getFullName() != null){
                                            registerUser.setUserNikeName(serviceUser.getFullName());
                                        }
                                    }
                                    // The in-memory user is set before the database insert, so the
                                    // app treats the user as logged in even when insertUser
                                    // returns false; that result is only logged.
                                    HyUserUtil.setLoginUser(registerUser);
                                    boolean saveResult = new UserDataOperator(mContext).insertUser(registerUser);
                                    HyLog.e(TAG, "onResponse saveResult :"+saveResult);
                                    // The returned user is discarded.
                                    new UserDataOperator(mContext).getLoginUser();
                                }
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_LOGIN_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                                // Returning here keeps the failure broadcast below from being sent
                                // as well.
                                return;
                            }

                            // Every result code other than 1 reaches this point and broadcasts
                            // result=false with the server's code and message.
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                            Intent intent = new Intent();
                            intent.putExtra("result", false);
                            intent.putExtra("stateCode", response.getResultCode());
                            intent.putExtra("msg", response.getResultMsg());
                            intent.setAction("ACTION_LOGIN_RESULT");
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        // Transport failures reach the login screen through the shared failure
                        // broadcast, without a "stateCode" extra.
                        sendFailure("ACTION_LOGIN_RESULT", e);
                    }
                });
    }

    /**
     * Registers the account with an encrypted password and a fixed pin chosen by loginType, always
     * sending "email" as an empty string, and broadcasts ACTION_REGISTER_RESULT with code 1 as the
     * only success.
     */
    public void register(String account,String pwd,int loginType){
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/register";
        Map<String, Object> params = new HashMap<>();
        params.put("username", account);
        params.put("email", "");

        // The email pin is the default, and only LOGIN_TYPE_THIRD_PART switches to the other one.
        String pin = "EMAIL_REGISTER_PIN_PLACEHOLDER";
        if (loginType == LOGIN_TYPE_THIRD_PART){
            pin = "THIRD_PARTY_REGISTER_PIN_PLACEHOLDER";
        }
        params.put("pin", pin);
        try {
            // As in the other account calls, a failed encryption drops "passwd" from the map
            // without stopping the request.
            params.put("passwd", PwdCrypto.encrypt(pwd));
        } catch (Exception e) {
            HyLog.e("net_work_debug", "modifyPassword e= "+e.toString());
        }
        HttpUtils.post().url(url).params(params,mContext).build(true)
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> response) {
                        if (response != null) {
                            HyLog.e(TAG, "onResponse register detail result :"+response.toString());
                            int stateCode = response.getResultCode();
                            if (stateCode == 1) {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_REGISTER_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }else if (response.getResultCode() == 0){

                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_REGISTER_RESULT");
                                localBroadcastManager.sendBroadcast(intent);

                            }else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                                Intent intent = new Intent();
                                intent.putExtra("result", false);
                                intent.putExtra("stateCode", response.getResultCode());
                                intent.putExtra("msg", response.getResultMsg());
                                intent.setAction("ACTION_REGISTER_RESULT");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        HyLog.e(TAG, "onResponse upLoadStep detail result :"+e.toString());
                        // Failures reuse the shared failure broadcast under the register action.
                        sendFailure("ACTION_REGISTER_RESULT", e);
                    }
                });
    }
}
