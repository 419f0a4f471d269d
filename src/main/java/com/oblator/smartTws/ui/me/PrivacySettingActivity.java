/*
 * Deletion runs in two steps: a tap on delete opens a popup whose confirm calls
 * DataRequestHelper.destroyAccount, and the outcome arrives later as the local broadcast
 * ACTION_DESTROY_RESULT, caught by receiver. On success the receiver drops the local user record,
 * clears the signed-in user and the stored register and jump times, then closes the page and calls
 * Exit's localChange. The receiver is registered in onCreate and unregistered in onDestroy, so a
 * result that arrives after the page is destroyed is not handled here.
 */
package com.oblator.smartTws.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.smartTws.AcPrivacyDisClaimer;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.Exit;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.utils.EmailUtils;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.pop.DestroyHintPopup;
import com.lxj.xpopup.XPopup;

/**
 * Privacy settings of a signed-in user: the privacy disclaimer, and the deletion of the account on
 * the server. An email account confirms the deletion with its password; an account made through a
 * sign-in provider has its id as password. Once the server has deleted it, the user is signed out
 * here as in the settings.
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set when deletion starts and read by receiver to delete the matching local record; it stays
     * null until delete is tapped.
     */
    private String account;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is shown for both outcomes; on failure the user stays signed in and the
            // page stays open.
            Toast.makeText(PrivacySettingActivity.this, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
            if (intent.getBooleanExtra("result", false)) {
                new UserDataOperator(PrivacySettingActivity.this).deleteUser(account);
                HyUserUtil.setLoginUser(null);
                SharePreferencesUtil.getSharedPreferences(PrivacySettingActivity.this).setRegisterTime(0L);
                SharePreferencesUtil.getSharedPreferences(PrivacySettingActivity.this).setJumpTime(0L);
                finish();
                Exit.getInstance().localChange();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.privacy_settings);
        findViewById(R.id.social_detail_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_delete_account).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ACTION_DESTROY_RESULT"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.social_detail_back) {
            finish();
        } else if (id == R.id.tv_privacy_policy) {
            startActivity(new Intent(this, AcPrivacyDisClaimer.class));
        } else if (id == R.id.tv_delete_account && HyUserUtil.isLogin()) {
            account = HyUserUtil.loginUser.getUserAccount();
            boolean isEmail = EmailUtils.isEmail(account);
            DestroyHintPopup popup = new DestroyHintPopup(this);
            popup.isEmail(isEmail);
            // Only the server call starts here; its result reaches this page through receiver.
            popup.setOnDestroyListener(pwd -> DataRequestHelper.getInstance(this).destroyAccount(account, isEmail ? pwd : account));
            new XPopup.Builder(this).asCustom(popup).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it LocalBroadcastManager would keep a
        // reference to this destroyed page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
