/*
 * Entry screen with no layout. It sets the app status to 2, takes the logged-in user from the
 * local database or builds a default one, hands it to HyUserUtil and starts MainActivity on each
 * resume unless Exit reports state 1. It stays underneath and swallows the back key, and it
 * finishes on that exit state or when the system locale or time zone changes. Its onDestroy kills
 * the process, so finishing this activity ends the whole app.
 */
package com.oblator.smartTws.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.oblator.smartTws.Exit;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.states.AppStatusManager;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;

public class HyStartActivity extends Activity {

    private UserDataOperator mUserDataOperator;
    private static final int REQUEST_OAUTH_REQUEST_CODE = 199;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(2);
        super.onCreate(savedInstanceState);
        HyLog.e("DesayStartActivity - onCreate()");
        localeChangeReceiverRegister();
        mUserDataOperator = new UserDataOperator(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);// 反注册监听语言变化
        HyLog.e("DesayStartActivity - onDestroy()");
        // The receiver is unregistered before this call because killProcess on the app's own pid
        // ends the process here.
        quiteApp();
        super.onDestroy();
    }

    /**
     * Consumes the back key so it does nothing on this screen; other keys keep the default
     * handling.
     */
    public boolean onKeyDown(int keycode, KeyEvent keyevent) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keycode, keyevent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the flag to 0 uses up the exit request once; any other resume runs gotoNext
        // and so starts MainActivity again.
        if (Exit.getInstance().getApplicationState() == 1)
        {
            Exit.getInstance().setApplicationState(0);
            //需要退出
            finish();
        } else {
            requestMultiplePermissions();
        }
    }

    /**
     * 创建默认用户信息
     *
     * @return UserInfo
     */
    private UserInfo createUserInfo() {
        // Built from fixed literal values and used only when the database has no logged-in user.
        UserInfo mUserInfo = new UserInfo("18988888888",
                "Asaki",
                1,
                "2000-1-1",
                170,
                60,
                "",
                "Other",
                "Other",
                "Other",
                true,
                true,
                null);
        return mUserInfo;
    }

    private void requestMultiplePermissions() {
        gotoNext();
    }

    private void gotoNext() {
        Intent mIntent = null;
        UserInfo mUserInfo = null;
        // Set in onCreate, so it is non-null by the time onResume reaches this point.
        if (mUserDataOperator != null) {
            mUserInfo = mUserDataOperator.getLoginUser();
        }

        // 判断用户信息是否存在，不存在就创建，存在就从数据库中取出并赋值
        if (mUserInfo == null) {
            // The registration time is saved only on this first-run path; both paths set the login
            // user and open MainActivity.
            SharePreferencesUtil.getSharedPreferences(this).setRegisterTime(System.currentTimeMillis());//保存注册时间
            mUserInfo = createUserInfo();
            init(mUserInfo);

            mIntent = new Intent(HyStartActivity.this, MainActivity.class);
        } else {
            init(mUserInfo);
            HyLog.e("gotoNext MainActivity mUserInfo= " + mUserInfo);
            mIntent = new Intent(HyStartActivity.this, MainActivity.class);
        }
        startActivity(mIntent);
    }

    private void init(UserInfo mUserInfo) {
        // 初始化用户信息
        HyUserUtil.setLoginUser(mUserInfo);

    }

    /**
     * Listens for system broadcasts. Both changes call Exit.localChange and finish, and finishing
     * leads to onDestroy, which kills the process.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIMEZONE_CHANGED:
                    HyLog.e("时区改变，重启退出");
                    Exit.getInstance().localChange();
                    finish();
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    HyLog.e("语言改变，软件退出");
                    Exit.getInstance().localChange();
                    finish();
                    break;

            }
        }
    };

    private void quiteApp() {
        // 退出程序
        int pid = android.os.Process.myPid();
        // killProcess on the app's own pid ends the process, so System.exit is reached only if the
        // process is still running after it.
        if (pid != 0) {
            android.os.Process.killProcess(pid);
        }
        System.exit(1);
    }

    // 语言改变注册
    private void localeChangeReceiverRegister() {
        IntentFilter induseFilter = new IntentFilter();
        induseFilter.addAction(Intent.ACTION_LOCALE_CHANGED);// 设置改变广播
        induseFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);// 时区改变广播
        registerReceiver(exitReceiver, induseFilter);
    }


}
