/*
 * Entry screen that offers skip, register and login, and on first launch shows a consent dialog
 * that cannot be cancelled. Two stored values drive it. The privacy-policy flag shows the dialog
 * while true. The jump time stays 0 until the user taps skip. Accepting the dialog clears the flag
 * and initializes the app SDKs; declining records an exit state and closes the screen. While the
 * jump time is 0, back sends the user to the home screen instead of returning.
 */
package com.oblator.smartTws.ui.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.oblator.corn.hystatusbar.StatusBarCompat;
import com.oblator.smartTws.AcPrivacyDisClaimer;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.Exit;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.me.ProfileActivity;
import com.oblator.smartTws.utils.SharePreferencesUtil;

public class LoginSelectActivity extends BaseActivity {

    private AppCompatImageView iv_back;
    private TextView tv_jump_over, tv_register, tv_login;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.orange));
        this.getWindow().setNavigationBarColor(getResources().getColor(R.color.orange));
        setContentView(R.layout.activity_login_select);
        initView();
        initPrivacy();
    }

    private void initPrivacy() {
        if (SharePreferencesUtil.getSharedPreferences(this).getPrivacyPolicy()) {
            AlertDialog dialog = new AlertDialog.Builder(this,R.style.BaseDialog).create();
            dialog.setTitle(getResources().getString(R.string.user_agreement_title));
            dialog.setCancelable(false);
            // The dialog was just created, so it is never showing here and this block always runs.
            if (!dialog.isShowing()) {
                View view = LayoutInflater.from(this).inflate(R.layout.privacy_tip_window, null);
                TextView tv_content = view.findViewById(R.id.tv_content);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String contentStr = tv_content.getText().toString();
                spannableStringBuilder.append(contentStr);
                // The first 《…》 pair becomes a link to AcPrivacyDisClaimer. The span runs to end+1
                // so it includes the closing bracket. For "Read 《A》" the span covers indices 5 to
                // 8. The text must contain both brackets, or setSpan receives -1 and throws.
                int startPosition = contentStr.indexOf("《");
                int endPosition = contentStr.indexOf("》");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(new Intent(LoginSelectActivity.this, AcPrivacyDisClaimer.class));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.orange));
                        ds.setUnderlineText(false);//去掉下划线


                    }
                };
                spannableStringBuilder.setSpan(clickableSpan, startPosition, endPosition + 1, 0);

                // The last pair gets the same orange, non-underlined style. With only one pair in
                // the text, both spans cover the same range.
                int startPositionUser = contentStr.lastIndexOf("《");
                int endPositionUser = contentStr.lastIndexOf("》");
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.orange));
                        ds.setUnderlineText(false);//去掉下划线
                    }
                }, startPositionUser, endPositionUser + 1, 0);
                // Without LinkMovementMethod, taps would not reach the ClickableSpans.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                tv_content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                dialog.setView(view);
                RelativeLayout rl_cancel = view.findViewById(R.id.rl_cancel);
                RelativeLayout rl_done = view.findViewById(R.id.rl_done);
                rl_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Records state 1 on the Exit singleton before closing this screen.
                        Exit.getInstance().setApplicationState(1);
                        LoginSelectActivity.this.finish();
                    }
                });
                rl_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared first so the dialog does not return, and the SDKs
                        // are initialized only after consent.
                        SharePreferencesUtil.getSharedPreferences(LoginSelectActivity.this).setPrivacyPolicy(false);
                        dialog.dismiss();
                        MyApplication.getInstance().initSDK();
                    }
                });
            }
            dialog.show();
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_jump_over = findViewById(R.id.tv_jump_over);
        tv_register = findViewById(R.id.tv_register);
        tv_login = findViewById(R.id.tv_login);
        // Skip stays hidden once any jump time has been saved.
        if (SharePreferencesUtil.getSharedPreferences(this).getJumpTime() > 0) {
            tv_jump_over.setVisibility(View.INVISIBLE);
        }
        tv_jump_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the current time makes the jump time non-zero. That hides skip on later
                // visits and stops back from going to the home screen.
                SharePreferencesUtil.getSharedPreferences(LoginSelectActivity.this).setJumpTime(System.currentTimeMillis());
                HyLog.e("ProfileActivity start 2");
                Intent intent = new Intent(LoginSelectActivity.this, ProfileActivity.class);
                intent.putExtra("isFirstSet", true);
                startActivity(intent);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginSelectActivity.this, RegisterActivity.class));
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginSelectActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With a jump time of 0 the home screen is started, but super still runs afterwards and
        // finishes this activity.
        Long jumpTime = SharePreferencesUtil.getSharedPreferences(this).getJumpTime();
        if (jumpTime == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // With a jump time of 0, returning true consumes the key, so onBackPressed is not
            // reached. Otherwise control falls through to the default handling below.
            case KeyEvent.KEYCODE_BACK:
                Long jumpTime = SharePreferencesUtil.getSharedPreferences(this).getJumpTime();
                if (jumpTime == 0) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
