/*
 * Settings screen that opens the permission and privacy screens, shows and clears the app cache
 * through CacheDataUtil, and signs the user out. init decides which rows appear based on
 * HyUserUtil.isLogin(). A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen when an ACTION_DESTROY_RESULT broadcast reports success.
 */
package com.oblator.smartTws.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.Exit;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.utils.CacheDataUtil;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout ctl_permission;
    private ConstraintLayout ctl_clear;

    private TextView tv_cache;

    private TextView tv_logout;
    private ConstraintLayout ctl_privacy;

    /**
     * Binds the rows and their click handling. The logout and privacy rows appear only for a
     * logged-in user, and ctl_clear gets a different background depending on whether they are
     * shown. The cache size text is computed once, here.
     */
    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ctl_permission = findViewById(R.id.ctl_permission);
        ctl_clear = findViewById(R.id.ctl_clear);
        ctl_permission.setOnClickListener(this);
        ctl_clear.setOnClickListener(this);
        tv_cache = findViewById(R.id.tv_cache);
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(this);
        ctl_privacy = findViewById(R.id.ctl_privacy);
        ctl_privacy.setOnClickListener(this);
        if (HyUserUtil.isLogin()) {
            tv_logout.setVisibility(View.VISIBLE);
            ctl_privacy.setVisibility(View.VISIBLE);
            ctl_clear.setBackground(getDrawable(R.drawable.bg_white_radius_8dp));
        } else {
            tv_logout.setVisibility(View.GONE);
            ctl_privacy.setVisibility(View.GONE);
            ctl_clear.setBackground(getDrawable(R.drawable.bg_white_radius_8dp_bottom));
        }
        tv_cache.setText(CacheDataUtil.INSTANCE.getTotalCacheSize(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set before the content view is inflated.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_settings);
        init();
        initBroadCast();
    }

    /**
     * Finishes this screen only when the broadcast's result extra is true. A missing extra counts
     * as false.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ACTION_DESTROY_RESULT")) {
                boolean result = intent.getBooleanExtra("result", false);
                int code = intent.getIntExtra("stateCode", 0);
                String msg = intent.getStringExtra("msg");
                if (result) {
                    finish();
                }
            }
        }
    };

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DESTROY_RESULT");
        // Uses LocalBroadcastManager, so only broadcasts sent in-process through the same manager
        // reach the receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ctl_permission:
                startActivity(new Intent(this, PermissionActivity.class));
                break;
            case R.id.ctl_clear:
                // After clearing, the label is set to "0B" directly instead of measuring the cache
                // again.
                CacheDataUtil.INSTANCE.clearAllCache(this);
                tv_cache.setText("0B");
                break;
            case R.id.tv_logout:
                if (HyUserUtil.isLogin()) {

                    new XPopup.Builder(this).asConfirm(getString(R.string.sign_out)
                            , ""
                            , getString(R.string.cancel)
                            , getString(R.string.sure)
                            , new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The account is read from HyUserUtil.loginUser before
                                    // setLoginUser(null) clears it. Signing out here works like
                                    // ProfileActivity's sign-out, and also resets the jump time.
                                    // It uses its own UserDataOperator.
                                    UserInfo userInfo = new UserInfo(HyUserUtil.loginUser.getUserAccount());
                                    userInfo.setLoginState(false);
                                    UserDataOperator userDataOperator = new UserDataOperator(SettingsActivity.this);
                                    userDataOperator.updateUserInfo(userInfo, 609);
                                    userDataOperator.deleteUser(userInfo.getUserAccount());
                                    HyUserUtil.setLoginUser(null);
                                    SharePreferencesUtil.getSharedPreferences(SettingsActivity.this).setRegisterTime(0L);
                                    SharePreferencesUtil.getSharedPreferences(SettingsActivity.this).setJumpTime(0L);
                                    finish();
                                    Exit.getInstance().localChange();
                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }, false).show();
                } else {
                    // When not logged in, the logout button just closes the screen.
                    finish();
                }
                break;
            case R.id.ctl_privacy:
                startActivity(new Intent(this, PrivacySettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initBroadCast, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
