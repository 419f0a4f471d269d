/*
 * Runs the email sign-up screen. onCreate builds the views and then registers a local receiver.
 * Tapping register checks the input, sends the request through DataRequestHelper and shows a
 * loading popup. The outcome comes back later as an "ACTION_REGISTER_RESULT" broadcast. On success
 * the receiver stores the sign-up time, opens ProfileActivity as a first-time setup and closes
 * this screen. The receiver is registered in onCreate and removed in onDestroy, and userAccount
 * links the request to the later result.
 */
package com.oblator.smartTws.ui.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.network.NetWorkManager;
import com.oblator.smartTws.ui.social.SocialDetailActivity;
import com.oblator.smartTws.ui.me.ProfileActivity;
import com.oblator.smartTws.utils.EmailUtils;
import com.oblator.smartTws.utils.SharePreferencesUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_email;
    private EditText et_pwd;
    private ImageView iv,iv_email_clear,iv_pwd_clear;
    private TextView tv_register;
    private CheckBox checkbox;
    private TextView tv_hint;
    /**
     * These two codes pick the branch the register button takes in onClick, through ViewRegister.
     */
    private static final int VIEW_REGISTER_CONTENT = 500;
    private static final int VIEW_REGISTER_SUCCESS = 501;
    /**
     * Starts at VIEW_REGISTER_CONTENT, so a tap validates the input and sends the request.
     */
    private int ViewRegister = VIEW_REGISTER_CONTENT;
    /**
     * checkInputValue fills these from the trimmed fields before any request is sent. The receiver
     * later passes userAccount to ProfileActivity, so it must hold the submitted account.
     */
    private String userAccount,userPassword;
    private NetWorkManager mNetWorkManager;

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // The action is compared ignoring case. A missing "result" extra counts as failure and
            // a missing "stateCode" extra reads as 0.
            if (action.equalsIgnoreCase("ACTION_REGISTER_RESULT")){
                boolean result=intent.getBooleanExtra("result",false);
                int stateCode=intent.getIntExtra("stateCode",0);
                String msg=intent.getStringExtra("msg");
                // Hides the loading popup on both success and failure, closing the one opened when
                // the request was sent.
                showLoadingPop("", false);
                if(result){
                    Intent intent1=new Intent(RegisterActivity.this, ProfileActivity.class);
                    intent1.putExtra("userAccount",userAccount);
                    intent1.putExtra("isFirstSet", true);//是否为首次设置
                    // Stores whole seconds: for example, 12,345 ms since the epoch is stored as
                    // 12.
                    SharePreferencesUtil.getSharedPreferences(RegisterActivity.this).setRegisterTime(System.currentTimeMillis()/1000);
                    startActivity(intent1);
                    // Finishing removes the sign-up screen, so going back from the profile screen
                    // does not return here.
                    finish();
                }
                // The server message is shown after both outcomes, including after the success
                // path has started finishing.
                showToastPop(msg);
            }
        }
    };


    /**
     * The filter is registered through LocalBroadcastManager, so only broadcasts sent through the
     * same in-app manager reach the receiver. onDestroy must unregister it.
     */
    private void initBroadCast(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("ACTION_REGISTER_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initBroadCast();

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Returns true only when every check passes, and toasts only the first failure. The order is:
     * email empty, email format, password empty, password shorter than 6, agreement unchecked. It
     * also stores the trimmed values that onClick sends.
     */
    private boolean checkInputValue() {
        userAccount = et_email.getText().toString().trim();
        userPassword = et_pwd.getText().toString().trim();

        if (userAccount == null || userPassword == null) {
            return false;
        }

        if (userAccount.isEmpty()) {
            showToastPop(getString(R.string.toast_email_null));
            return false;
        } else {
            if (!EmailUtils.isEmail(userAccount)) {
                showToastPop(getString(R.string.toast_email_invalid));
                return false;
            }
        }
        if (userPassword.isEmpty()) {
            showToastPop(getString(R.string.toast_password_null));
            return false;
        }else {
            // Length is counted after trimming, so "  abc12  " counts as 5 characters and is
            // rejected.
            if (userPassword.length() < 6  ) {
                showToastPop(getString(R.string.toast_reg_word_invalid));
                return false;
            }
        }
        if (!checkbox.isChecked()){
            showToastPop(getString(R.string.please_confirm_the_agreement));
            return false;
        }
        return true;
    }

    /**
     * Starts false, so the password begins hidden.
     */
    private boolean isShow=false;
    /**
     * Applies isShow to both the eye icon and the password input type. It runs once at the end of
     * initView and again on every toggle.
     */
    private void initEditView() {
        if(isShow){
            iv.setImageResource(R.drawable.ic_pwd_show_24dp);
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            iv.setImageResource(R.drawable.ic_pwd_hide_24dp);
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }


    private void initView() {
        View back=findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        et_email = (EditText) findViewById(R.id.et_email);
        et_pwd = (EditText) findViewById(com.oblator.tws.R.id.et_pwd);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_hint = findViewById(R.id.tv_hint);
        iv = (ImageView) findViewById(R.id.iv);
        iv_email_clear = (ImageView) findViewById(R.id.iv_email_clear);
        iv_pwd_clear = (ImageView) findViewById(R.id.iv_pwd_clear);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        iv.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_pwd_clear.setOnClickListener(this);
        iv_email_clear.setOnClickListener(this);
        String hint = getResources().getString(R.string.privacy_policy_hint);
        String statement=getResources().getString(R.string.privacy_policy_hint_statement);
        String str = hint+"《"+statement+"》";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str);
        // The span covers the bracketed statement and both brackets, which is why the end is
        // endIndex+1 (the span end is exclusive). Example: hint "Agree " and statement "Policy"
        // give "Agree 《Policy》", with start 6, end 13 and span 6 to 14. indexOf takes the first
        // bracket, so a bracket inside the hint text would move the span.
        int startIndex = str.indexOf("《");
        int endIndex = str.indexOf("》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in orange with no underline, overriding the default link look.
                ds.setColor(getResources().getColor(R.color.orange));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, SocialDetailActivity.class);
                intent.putExtra("title", getString(R.string.privacy_policy_hint_statement));
                intent.putExtra("url", "http://privacy.example/app-file/privacyAgreement.html");

                startActivity(intent);
            }
        };
        ssb.setSpan(clickableSpan,startIndex, endIndex+1, 0);
        // Without LinkMovementMethod the clickable span would not receive taps.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_hint.setText(ssb, TextView.BufferType.SPANNABLE);

        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds at least one character.
                iv_email_clear.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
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
                iv_pwd_clear.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Applies the starting hidden-password state after the views exist.
        initEditView();
    }


    private void showToastPop(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv:
                isShow=!isShow;
                initEditView();
                // Changing the input type can move the cursor, so it is put back at the end. The
                // trimmed length is used, so with trailing spaces the cursor lands before them.
                et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                break;
            case R.id.iv_email_clear:
                // Emptying the field fires the text watcher, which also hides this clear icon.
                et_email.setText("");
                break;
            case R.id.iv_pwd_clear:
                et_pwd.setText("");
                break;
            case R.id.tv_register:
                //跳转注册成功页面
                switch (ViewRegister) {
                    case VIEW_REGISTER_CONTENT:
                        // The request goes out only after every check passes. The loading popup
                        // stays open until the result broadcast arrives.
                        if (checkInputValue()) {
                            DataRequestHelper.getInstance(RegisterActivity.this).register(userAccount,userPassword, NetWorkManager.LOGIN_TYPE_EMAIL);
                            showLoadingPop("", true);
                        }
                        break;
                    // Opens the profile without extras when an account was entered, then hides
                    // loading and closes.
                    case VIEW_REGISTER_SUCCESS:
                        if (userAccount != null) {
                            startActivity(new Intent(this, ProfileActivity.class));
                        }
                        showLoadingPop("", false);
                        finish();
                        break;
                }
                break;
        }
    }
}
