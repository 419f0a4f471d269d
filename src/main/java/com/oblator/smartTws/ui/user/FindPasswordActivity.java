/*
 * Resets a password by email through server requests made by DataRequestHelper: get a code, check
 * the code, then change the password. Results arrive as local broadcasts carrying "result" and
 * "msg" extras. A successful code check sets isCheckCode and calls changePsw again, which then
 * sends the change request, and a successful change closes the screen. A 100-second CountDownTimer
 * keeps the get-code button disabled and shows the seconds left.
 */
package com.oblator.smartTws.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.utils.EmailUtils;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_email;
	private EditText et_code;
	private EditText et_pwd;
	private TextView tv_get_code;
	private TextView tv_sure;

	/**
	 * Actions are matched without regard to case against the three names registered in
	 * initBroadCast, and every branch toasts msg whether the result is true or false.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("ACTION_GET_CODE_RESULT")) {
				boolean result = intent.getBooleanExtra("result", false);
				intent.getIntExtra("stateCode", 0);
				String msg = intent.getStringExtra("msg");
				HyLog.e("getcode result : " + result + " , " + msg);
				showToastPop(msg);
			} else if (intent.getAction().equalsIgnoreCase("ACTION_CHECK_CODE_RESULT")) {
				boolean result = intent.getBooleanExtra("result", false);
				intent.getIntExtra("stateCode", 0);
				String msg = intent.getStringExtra("msg");
				HyLog.e("checkCode result : " + result + " , " + msg);
				// Second pass: with isCheckCode now set, changePsw checks the fields again and
				// sends changPwd instead of another code check.
				if (result) {
					isCheckCode = true;
					changePsw();
				}
					showToastPop(msg);

			} else if (intent.getAction().equalsIgnoreCase("ACTION_CHANGE_PSW_RESULT")) {
				boolean result = intent.getBooleanExtra("result", false);
				intent.getIntExtra("stateCode", 0);
				String msg = intent.getStringExtra("msg");
				HyLog.e("changepsw result : " + result + " , " + msg);
				// Only a successful change closes the activity; on failure the user stays on the
				// screen with the toast and can try again.
				if (result) {
					finish();
				}
				showToastPop(msg);
			}
		}

	};
	private ImageView iv_email_clear;
	private ImageView iv_pwd_clear;
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
		initBroadCast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks so onTick and onFinish do not touch the views after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		// Matches the registration made from onCreate through initBroadCast.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

	}

	/**
	 * Checks run in a fixed order, and the first failure toasts and returns: email present, email
	 * format, code present, code exactly 6 characters, password present, password at least 6
	 * characters. All values are trimmed first, so "  abc  " counts as 3 characters and is
	 * rejected.
	 */
	private void changePsw() {
		String email = et_email.getText().toString().trim();
		if (email.isEmpty()) {
			showToastPop(getResources().getString(R.string.email_not_empty));
			return;
		}
		if (!EmailUtils.isEmail(email)) {
			//应该就是让填邮箱
			showToastPop(getResources().getString(R.string.please_enter_email));
			return;
		}

		String code = et_code.getText().toString().trim();
		if (code.isEmpty()) {
			//应该就是让填验证码
			showToastPop(getResources().getString(R.string.must_input));
			return;
		}
		if (code.length() != 6) {
			//应该提醒用户验证码是6位
			showToastPop(getResources().getString(R.string.digits_6));
			return;
		}

		String psw = et_pwd.getText().toString().trim();
		if (psw.isEmpty()) {
			showToastPop(getResources().getString(R.string.password_not_empty));
			return;
		}

		if (psw.length() < 6) {
			showToastPop(getResources().getString(R.string.password_length_invalid));
			return;
		}

		// isCheckCode picks the stage and is never reset, so after one successful check every
		// later tap goes straight to the password change.
		if (!isCheckCode) {
			DataRequestHelper.getInstance(this).checkCode(email, code);
		} else {
			DataRequestHelper.getInstance(this).changPwd(email, psw, code);
		}
	}

	private void initBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GET_CODE_RESULT");
		intentFilter.addAction("ACTION_CHANGE_PSW_RESULT");
		intentFilter.addAction("ACTION_CHECK_CODE_RESULT");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}


	/**
	 * Shows the password as plain text when isShow is true and masked otherwise, with the icon
	 * matching that state.
	 */
	private void initEditView() {
		if (isShow) {
			iv.setImageResource(R.drawable.ic_pwd_show_24dp);
			et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			iv.setImageResource(R.drawable.ic_pwd_hide_24dp);
			et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	private void initView() {
		et_email = (EditText) findViewById(R.id.et_email);
		et_code = (EditText) findViewById(R.id.et_code);
		// The et_pwd and tv_sure ids come from com.oblator.tws.R, and onClick matches tv_sure
		// against that same class.
		et_pwd = (EditText) findViewById(com.oblator.tws.R.id.et_pwd);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_sure = (TextView) findViewById(com.oblator.tws.R.id.tv_sure);
		iv = (ImageView) findViewById(R.id.iv);
		iv_email_clear = (ImageView) findViewById(R.id.iv_email_clear);
		iv_pwd_clear = (ImageView) findViewById(R.id.iv_pwd_clear);

		tv_get_code.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		iv.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_pwd_clear.setOnClickListener(this);
		iv_email_clear.setOnClickListener(this);
		et_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Each clear icon is shown only while its field holds text.
				iv_email_clear.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				iv_pwd_clear.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// isShow starts false, so the password starts masked.
		initEditView();
	}

	private void showToastPop(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_email_clear:
				et_email.setText("");
				break;
			case R.id.iv_pwd_clear:
				et_pwd.setText("");
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_get_code:
				String email = et_email.getText().toString().trim();
				if (email.isEmpty()) {
					Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.email_not_empty), Toast.LENGTH_SHORT).show();
					return;
				}

				if (!EmailUtils.isEmail(email)) {
					Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
					return;
				}

				// Cancelling first means a repeat request restarts the countdown from 100 seconds.
				if (null != timer) {
					timer.cancel();
				}
				// 开始计时
				tv_get_code.setClickable(false);
				// The button becomes clickable again only in onFinish, so it stays disabled for
				// the whole countdown even if the request fails.
				timer.start();
				DataRequestHelper.getInstance(FindPasswordActivity.this).getCode(email);

				break;

			case com.oblator.tws.R.id.tv_sure:
				changePsw();

				break;
			case R.id.iv:
				isShow = !isShow;
				initEditView();
				// Puts the cursor after the text once the input type changes. The trimmed length
				// is never larger than the text length, so the index stays in range.
				et_pwd.setSelection(et_pwd.getText().toString().trim().length());
				break;
		}
	}

	/**
	 * Runs for 100,000 ms with a tick every 1,000 ms. The label uses integer division, so 57,800
	 * ms left shows "57".
	 */
	private CountDownTimer timer = new CountDownTimer(100000L, 1000L) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv_get_code.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			tv_get_code.setClickable(true);
			tv_get_code.setText(R.string.get_code);
		}
	};
	private boolean isCheckCode = false;
	private boolean isShow = false;

}
