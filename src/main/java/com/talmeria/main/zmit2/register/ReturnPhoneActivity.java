/*
 * Password recovery by phone: requests a code for the entered number on a background thread,
 * starts a 60-second countdown on the request button, and on submit compares the typed code with
 * the "verify" value the server returned before opening NewPasswordActivity. load stores that
 * value in auth and posts the server's result code to handler. A result of 1 stays silent; an
 * exception, a result of 0 or any other code shows a toast. Submitting makes no request and only
 * compares against auth in memory.
 */
package com.talmeria.main.zmit2.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnPhoneActivity extends MBaseActivity implements View.OnClickListener {

	private String tag = getClass().getName();
	private LogicProxy lc = new LogicProxy();

	private TextView title;
	private LinearLayout backLinear;
	private Button authBt;
	private Button submitBt;
	private ClearEditText numberEt;
	private ClearEditText authEt;
	/**
	 * load sends the server's result code directly as the message what, so these values match it:
	 * a result of 0 lands in ERROR and a result of 1 in SUCCESS.
	 */
	private static final int ERROR = 0;
	private static final int SUCCESS = 1;
	/**
	 * Set by load when the request throws; handler prefers its tip over failDesc when it is
	 * non-null.
	 */
	private WSError mWSError = null;
	public static String phone = "";
	/**
	 * The code from the last reply. It stays "" until load finishes, so a non-empty typed code
	 * cannot match before a reply arrives.
	 */
	private String auth = "";
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnphone);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_tips);
		title.setText("手机号找回密码");
		authBt = (Button) findViewById(R.id.return_phone_fire);
		submitBt = (Button) findViewById(R.id.return_phone_submit);
		numberEt = (ClearEditText) findViewById(R.id.username);
		authEt = (ClearEditText) findViewById(R.id.password);
		backLinear.setOnClickListener(this);
		authBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_phone_fire:
			// The number is not trimmed, so only an exactly empty field is refused; spaces pass.
			phone = numberEt.getText().toString();
			if (phone.equals("")) {
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						"请输入电话号码!");
				break;
			}
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					load(phone);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
			// The countdown starts right after the request thread, whatever the request returns:
			// 60000 ms in 1000 ms ticks.
			TimeCount time = new TimeCount(60000, 1000);
			time.start();
			break;
		case R.id.return_phone_submit:
			String authStr = authEt.getText().toString();
			// This checks the static phone stored when a code was last requested, not the current
			// text of numberEt.
			if (phone.equals("")) {
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						"电话号码不能为空");
				break;
			}
			if (authStr.equals("")) {
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						"请输入验证码");
				break;
			}
			// Exact comparison with no trimming, so a trailing space makes the code count as
			// wrong.
			if (!auth.equals(authStr)) {
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						"验证码错误");
				break;
			}

			Intent intent = new Intent(ReturnPhoneActivity.this,
					NewPasswordActivity.class);
			startActivity(intent);
			break;
		}

	}

	// 向短信中心发送请求获取验证码
	public void load(String phone_num) {
		// resultCode stays 0 unless the request succeeds; when it throws, mWSError is set and
		// ERROR is sent either way.
		int resultCode = 0;
		mWSError = null;
		try {
			JSONObject result = lc.requestReturnPassword(2, phone_num);
			// optInt returns 0 for a missing or non-numeric value, which routes to ERROR with
			// failDesc. For example, 1 sends SUCCESS with no toast, while 2 reaches the default
			// branch and shows failDesc.
			resultCode = result.optInt("result"); // 成功返回1
			failDesc = BaseTools.getErrorString(result);
			Log.e("msg", "failDesc---------------->" + failDesc);
			// optString gives "" when "verify" is absent, which leaves any non-empty typed code
			// unmatched.
			auth = result.optString("verify");
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (null != mWSError) {
			handler.sendEmptyMessage(ERROR);
		} else {
			handler.sendEmptyMessage(resultCode);
		}
	}

	// 获取验证码
	public void verify(String phone_num) {
		try {
			auth = lc.requestReturnPassword(2, phone_num).getString("verify");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
	}

	// 重新发送倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			authBt.setText("获取验证码");
			authBt.setClickable(true);
			authBt.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			authBt.setClickable(false);
			// Integer division truncates, so 45600 ms left shows 45.
			authBt.setText(millisUntilFinished / 1000 + "秒后重新发送");
			authBt.setBackgroundResource(R.color.color_ddd);
		}
	}

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so
	 * handleMessage runs there even though load posts from a worker thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case ERROR:
				// Shows the exception's tip when one was caught, otherwise failDesc from a reply
				// whose result was 0.
				ToastUtil.showShortToast(ReturnPhoneActivity.this,
						mWSError != null ? mWSError.getTip(ReturnPhoneActivity.this) : failDesc);
				break;
			case SUCCESS:
				break;
			default:
				ToastUtil.showShortToast(ReturnPhoneActivity.this, failDesc);
			}
		}
	};

}
