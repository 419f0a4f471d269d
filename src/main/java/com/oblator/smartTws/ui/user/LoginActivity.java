/*
 * Signs a user in with email and password, or through Facebook or Twitter (via ShareSDK) or Google
 * sign-in. Each third-party path builds a User from the provider profile and calls register.
 * register posts that profile to the server's register endpoint and, on result code 1 or 4, logs
 * in with the same account. Login outcomes are not returned to the caller; a local receiver for
 * "ACTION_LOGIN_RESULT" picks them up instead. On success it stores third-party profile details
 * and opens MainActivity. currentLoginType and user are shared by the click handler, the callbacks
 * and the receiver, so both are set before each request starts.
 */
package com.oblator.smartTws.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.http.HttpUtils;
import com.oblator.smartTws.http.callback.BaseCallback;
import com.oblator.smartTws.http.response.RegisterResult;
import com.oblator.smartTws.http.response.User;
import com.oblator.smartTws.http.result.ObjectResult;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.EmailUtils;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.ImageHandle;
import com.oblator.smartTws.utils.PwdCrypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_email, et_pwd;
    private TextView tv_login, tv_forgot;
    private ImageView iv, iv_email_clear, iv_pwd_clear;
    private ImageView iv_facebook, iv_google, iv_twitter;
    private User user;
    /**
     * onActivityResult matches the literal 100 rather than this field, so both must change
     * together.
     */
    private int REQUEST_CODE_GOOGLE = 100;
    /**
     * Only the split between TYPE_NORMAL and any third-party type is read, in the receiver.
     */
    private final int TYPE_NORMAL = 0, TYPE_FACEBOOK = 1, TYPE_GOOGLE = 2, TYPE_TWITTER = 3;
    private int currentLoginType = TYPE_NORMAL;
    private String userId, third_user_portrait;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.f5f5f5_121212));
        initView();
        initBroadCast();
        initGoogle();
    }

    /**
     * Every result hides the loading popup and toasts the "msg" extra. Only a successful
     * third-party login copies the nickname and server portrait from user onto
     * HyUserUtil.loginUser and inserts it into the local database. Any successful login,
     * third-party or not, then opens MainActivity and finishes this screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ACTION_LOGIN_RESULT")) {
                boolean isLoginOk = intent.getBooleanExtra("result", false);
                int stateCode = intent.getIntExtra("stateCode", 0);
                String resultMsg = intent.getStringExtra("msg");
                showPopView(resultMsg);
                showLoadingPop("",false);
                if (isLoginOk){
                    // user is set only by the third-party paths, and loginUser may still be unset,
                    // so both null checks guard the copy.
                    if (currentLoginType != TYPE_NORMAL&&HyUserUtil.loginUser!=null&&user!=null){
                        HyUserUtil.loginUser.setUserNikeName(user.getNickName());
                        HyUserUtil.loginUser.setUserPortraitUrl(user.getServicePortrait());
                        UserDataOperator dataOperator = new UserDataOperator(LoginActivity.this);
                        boolean saveResult = dataOperator.insertUser(HyUserUtil.loginUser);
                        HyLog.e("ACTION_LOGIN_RESULT saveResult :"+saveResult);
                    }
                    Intent starGoogleAc = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(starGoogleAc);
                    finish();
                }
            }
        }
    };

    /**
     * Requesting the ID token, email and profile makes those fields available on the account read
     * in onClick and onActivityResult.
     */
    private void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN_RESULT");
        // Registered in onCreate and removed in onDestroy, so results are only handled while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initView() {
        et_email = findViewById(R.id.et_email);
        et_pwd = findViewById(com.oblator.tws.R.id.et_pwd);
        tv_login = findViewById(R.id.tv_login);
        tv_forgot = findViewById(R.id.tv_forgot);
        // 密码显示/隐藏切换
        iv = findViewById(R.id.iv);
        iv_email_clear = findViewById(R.id.iv_email_clear);
        iv_pwd_clear = findViewById(R.id.iv_pwd_clear);
        iv.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forgot.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_pwd_clear.setOnClickListener(this);
        iv_email_clear.setOnClickListener(this);
        // The clear icon is shown only while its field holds at least one character.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iv_email_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iv_pwd_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // isShow starts false, so this applies the hidden-password input type and icon before any
        // toggle.
        initEditView();
//        等三方登录
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_google = findViewById(R.id.iv_google);
        iv_twitter = findViewById(R.id.iv_twitter);
        iv_facebook.setOnClickListener(this);
        iv_google.setOnClickListener(this);
        iv_twitter.setOnClickListener(this);
    }

    private boolean isShow = false;

    /**
     * Picks the icon and input type from isShow. The hidden case needs TYPE_CLASS_TEXT combined
     * with the password variation for the text to be masked.
     */
    private void initEditView() {
        if (isShow) {
            iv.setImageResource(R.drawable.ic_pwd_show_24dp);
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            iv.setImageResource(R.drawable.ic_pwd_hide_24dp);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                isShow = !isShow;
                initEditView();
                // Changing the input type moves the cursor, so it is placed back at the end. The
                // trimmed length is used, so with "abc  " it lands at 3, before the trailing
                // spaces.
                et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                currentLoginType = TYPE_NORMAL;
                if (checkInputValid()) {
                    showLoadingPop("",true);
                    // A null user marks a plain email login. The email and password are passed
                    // trimmed, as in checkInputValid.
                    DataRequestHelper.getInstance(this).login(et_email.getText().toString().trim(), et_pwd.getText().toString().trim(), null);
                }
                break;
            case R.id.tv_forgot:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.iv_pwd_clear:
                et_pwd.setText("");
                break;
            case R.id.iv_email_clear:
                et_email.setText("");
                break;
            case R.id.iv_twitter:
                currentLoginType = TYPE_TWITTER;
                Platform platform2 = ShareSDK.getPlatform(Twitter.NAME);
                platform2.SSOSetting(false);
                platform2.setPlatformActionListener(platformActionListener);
                // Asks ShareSDK for the authorized user's own profile; the outcome arrives in
                // platformActionListener.
                platform2.showUser(null);
                break;
            case R.id.iv_google:
                currentLoginType = TYPE_GOOGLE;
                // A Google account already signed in on the device is reused without showing the
                // picker. Otherwise the sign-in intent is launched, and its result comes back
                // through onActivityResult.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                HyLog.e("google login : " + account);
                if (account != null) {
                    String google_user_name = account.getDisplayName();
                    String google_user_nike_name = account.getGivenName();
                    String google_family_name = account.getFamilyName();
                    String google_email = account.getEmail();
                    String google_id = account.getId();
                    String google_PhotoUrl=""+account.getPhotoUrl();
                    String google_token = account.getIdToken();


                    HyLog.e("getLastSignedInAccount : " + google_user_name + " , " + google_user_nike_name+" ," + "personId: " + google_id + " , PhotoUrl:" + account.getPhotoUrl());

                    user = new User(google_id,"","",
                            "",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "",
                            google_user_name,google_user_nike_name,
                            google_email,"");
                    // The Google id becomes the login name, and the display name is sent as both
                    // nickname and full name.
                    register(google_id, google_user_name, google_user_name, third_user_portrait,true);
                } else {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE);
                }
                break;
            case R.id.iv_facebook:
                currentLoginType = TYPE_FACEBOOK;
                Platform platform = ShareSDK.getPlatform(Facebook.NAME);
                // Drops any stored Facebook account so that each tap authorizes again. The Twitter
                // path does not do this.
                platform.removeAccount(true);
                platform.SSOSetting(false);
                platform.setPlatformActionListener(platformActionListener);
                platform.showUser(null);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: email empty, email format, password empty. The first failure toasts,
     * focuses its field and returns false. The password is only required to be non-empty.
     */
    private boolean checkInputValid() {
        String email = et_email.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        HyLog.e("checkInputValid");
        if (StringUtils.isEmpty(email)) {
            showPopView(getString(R.string.toast_email_null));
            et_email.requestFocus();
            return false;
        } else if (!EmailUtils.isEmail(email)) {
            showPopView(getString(R.string.toast_email_invalid));
            et_email.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(pwd)) {
            showPopView(getString(R.string.toast_password_null));
            et_pwd.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shared by the Facebook and Twitter buttons; platform.getName() tells them apart.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
            HyLog.e("login", "thirdSinaLogin onCancel" + action);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

            HyLog.e("login", "thirdSinaLogin onComplete " + action
                    + " ,onComplete=====" + platform.getName() + " , hashMap :" + res);
            HyLog.e("exportData :" + platform.getDb().exportData());
            // These platform-database values are defaults that the response map below may
            // override.
            String userName = platform.getDb().getUserName();
            String userID = platform.getDb().getUserId();
            if (res != null) {
                try {
                    // Twitter nests the profile under "data", so it is unwrapped before the "name"
                    // and "id" lookups. If the cast fails, the exception is logged and the outer
                    // map is kept.
                    if (platform.getName().equalsIgnoreCase(Twitter.NAME)&&res.containsKey("data")){
                        res = (HashMap<String, Object>) res.get("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Set<Map.Entry<String, Object>> entrySet = res.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    String name = entry.getKey();
                    Object vlaue = entry.getValue();
                    HyLog.e(name + " ：" + vlaue);
                }
                if (res.containsKey("name")){
                    userName = (String) res.get("name");
                }
                if (res.containsKey("id")&&res.get("id")!=null){
                    // toString accepts an id stored as a number as well as a string.
                    userID= res.get("id").toString();
                }
            }

            // The avatar always comes from the platform database, never from the response map.
            String userIcon = platform.getDb().getUserIcon();
            HyLog.e(platform.getName()+" id : "+userID+"  , icon : "+userIcon+" , nickName :  "+userName+" , exportData :  "+ platform.getDb().exportData());
            String userNickName = userName;
            user = new User(userID, "", userID, userIcon, userIcon, userName,
                    userName, userID, "");
            // Without a non-empty id nothing is registered, and no message is shown.
            if (userID != null && userID.length() > 0)
                register(userID, userName, userNickName, third_user_portrait,true);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            HyLog.e("login", "thirdSinaLogin onError" + throwable);
            // This callback may run off the main thread, and a Toast must be shown on the UI
            // thread.
            LoginActivity.this.runOnUiThread(new Runnable() { // 线程切换
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HyLog.e("onActivityResult requestCode : " + requestCode);
        switch (requestCode) {
            case 100:
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // getResult throws ApiException when sign-in fails or is cancelled; the catch
                    // below only logs it.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        String google_user_name = account.getDisplayName();
                        String google_user_nike_name = account.getGivenName();
                        String google_family_name = account.getFamilyName();
                        String google_email = account.getEmail();
                        String google_id = account.getId();
                        String google_PhotoUrl=""+account.getPhotoUrl();
                        String google_token = account.getIdToken();


                        HyLog.e("getSignedInAccountFromIntent : " + google_user_name + " , " + google_user_nike_name+" ," + "personId: " + google_id + " , PhotoUrl:" + account.getPhotoUrl());
                        user = new User(google_id,"","",
                                "",account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "",
                                google_user_name,google_user_nike_name,
                                google_email,"");
                       register(google_id, google_user_name, google_user_name, third_user_portrait,true);
                    }
                } catch (ApiException e) {
                    HyLog.e("google e:" + e);
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showPopView(String message) {
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the register form for an account. The password is PwdCrypto.encrypt of loginName, so
     * a third-party account's password comes from its provider id. The avatar is sent as Base64
     * image data only when conversion gives a non-null result. If encryption or conversion throws,
     * the request is still sent with whatever params were added before the failure.
     */
    private void register(String loginName, String fullName, String nikeName, String thumb_icon,boolean isThird) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", loginName);
        try {
            params.put("nickname", nikeName);
            params.put("fullName", fullName);
            String pwdCrypto = PwdCrypto.encrypt(loginName);
            params.put("passwd", pwdCrypto);
            if (thumb_icon!=null){
                String portraitUrl= ImageHandle.imageToBase64(thumb_icon);
                if (portraitUrl!=null){
                    params.put("portraitUrl", portraitUrl);
                }
            }
        } catch (Exception e) {
            HyLog.e("加密登录密码出错 e = " + e.toString());
        }
        // The pin depends on isThird; every call shown here passes true.
        if (isThird)params.put("pin", "YOUR_THIRD_PARTY_PIN");
        else params.put("pin", "YOUR_EMAIL_PIN");
        showLoadingPop("",true);
        String url = DesayNetWork.getServerChannel() + "/umidigi/userinfoDatas/register";
        HttpUtils.post().url(url).params(params, LoginActivity.this).build(true).execute(new BaseCallback<RegisterResult>(RegisterResult.class) {
            @Override
            public void onError(Call call, Exception e) {
                HyLog.e("onError :  " + e.toString());
                // A network failure only hides the loading popup; the user gets no message.
                showLoadingPop("",false);
            }

            @Override
            public void onResponse(ObjectResult<RegisterResult> response) {
                showLoadingPop("",false);
                HyLog.e("resultCode : " + response.getResultCode() + " , resultMsg :" + response.getResultMsg());
                // Only result codes 4 and 1 go on to login; any other code just hides the loading
                // popup. The login passes user.getUserName() as both name and password, together
                // with user, so the receiver later sees a third-party login.
                if (response.getResultCode() == 4 || response.getResultCode() == 1) {
                    showLoadingPop("",true);
                    DataRequestHelper.getInstance(LoginActivity.this).login(user.getUserName(), user.getUserName(),user);
                }
            }
        });
    }
}
