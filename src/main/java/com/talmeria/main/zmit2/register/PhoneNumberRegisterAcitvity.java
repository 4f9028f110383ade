/*
 * Asks the server for an SMS code for the chosen area code and number, and keeps the returned code
 * together with the number and area it was requested for. The user may go on only when the typed
 * code, the number and the current area all match that request. The area code and the accepted
 * number live in the public static fields area_code and phoneNum, so they outlive this screen and
 * the next one can read them. The request runs on a worker thread and reports back through one
 * handler message, while a 60 second TimeCount blocks the code button and is reset early on
 * failure.
 */
package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import org.json.JSONObject;

/**
 * Phone registration, step 1 (opened by LoginActivity's "register"): country, phone number and
 * the SMS code (100021 type 0, which returns the code). The code is compared here with the one
 * the server returned, as ReturnPhoneActivity does; then step 2, UserSettingActivity, registers
 * phoneNum / area_code with name, password and e-mail. "rules" opens the terms.
 */
public class PhoneNumberRegisterAcitvity extends MBaseActivity implements View.OnClickListener {

	/** 100021 type of the registration code request (1 registers, 2 and 3 recover a password). */
	private static final int TYPE_REGISTER_AUTH = 0;

	/**
	 * Static so that it outlives this activity: onCreate puts it back into the number box, and it
	 * is only set once the code check passes.
	 */
	public static String phoneNum = "";
	/**
	 * Digits only, without the plus sign; showCountry matches it against the ends of the country
	 * entries.
	 */
	public static String area_code = "86";

	private static final int ERROR = 0;
	private static final int SUCCESS = 1;

	private LogicProxy lc = new LogicProxy();
	private TextView countryTv;
	private EditText numberEt;
	private EditText authEt;
	private Button authBt;
	private TimeCount timeCount;
	private WSError mWSError = null;
	private String failDesc;
	/** Code returned by the server for authPhone/authArea. */
	private String auth = "";
	/**
	 * authPhone and authArea record what the stored code was requested for, so changing the number
	 * or the country after requesting makes the code check fail.
	 */
	private String authPhone = "";
	private String authArea = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setNeedBackGesture(true);
		AppApplication.activityList.add(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		countryTv = (TextView) findViewById(R.id.select_country);
		numberEt = (EditText) findViewById(R.id.auth_phoneNumber);
		authEt = (EditText) findViewById(R.id.auth_input);
		authBt = (Button) findViewById(R.id.auth_get);
		countryTv.setOnClickListener(this);
		authBt.setOnClickListener(this);
		findViewById(R.id.rules).setOnClickListener(this);
		findViewById(R.id.auth_next).setOnClickListener(this);
		numberEt.setText(phoneNum);
		showCountry();
	}

	private void showCountry() {
		for (String country : getResources().getStringArray(R.array.country)) {
			// Entries are expected to end with "+" and the code; when none matches, only "+" and
			// the code are shown.
			if (country.endsWith("+" + area_code)) {
				countryTv.setText(country);
				return;
			}
		}
		countryTv.setText("+" + area_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.select_country:
			final String[] countries = getResources().getStringArray(R.array.country);
			new AlertDialog.Builder(this).setTitle("选择国家或地区")
					.setItems(countries, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String country = countries[which];
							// Takes everything after the last plus sign, so an entry ending in
							// "+86" sets area_code to "86".
							area_code = country.substring(country.lastIndexOf('+') + 1);
							showCountry();
						}
					}).show();
			break;
		case R.id.rules:
			startActivity(new Intent(this, RulesActivity.class));
			break;
		case R.id.auth_get:
			final String phone = numberEt.getText().toString().trim();
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "请输入电话号码!");
				return;
			}
			// Copied before the thread starts so the request and the later check use the area
			// chosen at the time of the tap.
			final String area = area_code;
			new Thread() {
				@Override
				public void run() {
					load(phone, area);
				}
			}.start();
			// Started at once, before the answer arrives: 60000 ms ticking every 1000 ms keeps the
			// button blocked for about a minute unless the handler resets it.
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			break;
		case R.id.auth_next:
			String number = numberEt.getText().toString().trim();
			String authStr = authEt.getText().toString().trim();
			if (number.equals("")) {
				ToastUtil.showShortToast(this, "电话号码不能为空");
			} else if (authStr.equals("")) {
				ToastUtil.showShortToast(this, "请输入验证码");
			} else if (auth.equals("") || !auth.equals(authStr)
					|| !number.equals(authPhone) || !area_code.equals(authArea)) {
				ToastUtil.showShortToast(this, "验证码错误");
			} else {
				phoneNum = number;
				startActivity(new Intent(this, UserSettingActivity.class));
			}
			break;
		}
	}

	/** Asks the server to send the registration code by SMS; runs off the UI thread. */
	private void load(String phone, String area) {
		int resultCode = ERROR;
		mWSError = null;
		try {
			JSONObject result = lc.requestRegisterAuth(TYPE_REGISTER_AUTH, phone, area);
			resultCode = result.optInt("result");
			if (resultCode == SUCCESS) {
				auth = result.optString("verify");
				authPhone = phone;
				authArea = area;
			} else {
				failDesc = BaseTools.getErrorString(result);
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError != null) {
			handler.sendEmptyMessage(ERROR);
		} else {
			// ERROR doubles as the exception message, so a server result of 0 is moved to -1 and
			// falls into the default branch with the server text; 1 reaches SUCCESS, and any other
			// value also goes to default.
			handler.sendEmptyMessage(resultCode == ERROR ? -1 : resultCode);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case ERROR:
				resetAuthButton();
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						mWSError.getTip(PhoneNumberRegisterAcitvity.this));
				break;
			case SUCCESS:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this, "验证码已发送");
				break;
			default:
				resetAuthButton();
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						failDesc == null || failDesc.length() == 0 ? "获取验证码失败" : failDesc);
				break;
			}
		}
	};

	private void resetAuthButton() {
		if (timeCount != null) {
			timeCount.cancel();
			// cancel alone stops the ticks but leaves the button in its countdown state, so
			// onFinish is called by hand to make it clickable again.
			timeCount.onFinish();
		}
	}

	// 重新发送倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			authBt.setText(R.string.again_auth);
			authBt.setClickable(true);
			authBt.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			authBt.setClickable(false);
			// Shows the whole seconds left, rounded down, through the after_auth format string.
			authBt.setText(getString(R.string.after_auth, (int) (millisUntilFinished / 1000)));
			authBt.setBackgroundResource(R.color.color_ddd);
		}
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			// Stops the timer so no tick touches the button after the screen is gone.
			timeCount.cancel();
		}
		AppApplication.activityList.remove(this);
		super.onDestroy();
	}
}
