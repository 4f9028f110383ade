package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Phone registration, step 1: area code, phone number and the SMS code (100021). The code is
 * compared here with the one the server returned, as ReturnPhoneActivity does; then step 2,
 * UserSettingActivity, registers phoneNum / area_code with name, password and e-mail.
 * The views are built in code (no register layout in R).
 */
public class PhoneNumberRegisterAcitvity extends MBaseActivity implements View.OnClickListener {

	/** 100021 type of the registration code request (1 registers, 2 is the password code). */
	private static final int TYPE_REGISTER_AUTH = 0;
	private static final String[] AREA_CODES = { "86", "1", "44", "61", "64", "65", "81", "82",
			"852", "853", "886", "49", "33", "39", "34", "60", "66" };
	private static final String[] AREA_NAMES = { "中国", "美国/加拿大", "英国", "澳大利亚", "新西兰",
			"新加坡", "日本", "韩国", "香港", "澳门", "台湾", "德国", "法国", "意大利", "西班牙", "马来西亚", "泰国" };

	public static String phoneNum = "";
	public static String area_code = "86";

	private static final int ERROR = 0;
	private static final int SUCCESS = 1;

	private LogicProxy lc = new LogicProxy();
	private TextView areaTv;
	private EditText numberEt;
	private EditText authEt;
	private Button authBt;
	private Button nextBt;
	private TimeCount timeCount;
	private WSError mWSError = null;
	private String failDesc;
	/** Code returned by the server for authPhone/authArea. */
	private String auth = "";
	private String authPhone = "";
	private String authArea = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildView());
		setNeedBackGesture(true);
		AppApplication.activityList.add(this);
	}

	private View buildView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(getResources().getColor(R.color.main_color));
		ImageView back = new ImageView(this);
		back.setId(R.id.title_back);
		back.setImageResource(R.drawable.back_btn_title);
		back.setPadding(dp(12), 0, dp(12), 0);
		back.setOnClickListener(this);
		title.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView titleTv = new TextView(this);
		titleTv.setText("手机号注册");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		title.addView(titleTv);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		LinearLayout phoneRow = row(root);
		areaTv = new TextView(this);
		areaTv.setText("+" + area_code);
		areaTv.setTextSize(16);
		areaTv.setPadding(0, 0, dp(12), 0);
		areaTv.setOnClickListener(this);
		phoneRow.addView(areaTv);
		numberEt = new EditText(this);
		numberEt.setHint("请输入手机号");
		numberEt.setInputType(InputType.TYPE_CLASS_PHONE);
		numberEt.setText(phoneNum);
		phoneRow.addView(numberEt, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout authRow = row(root);
		authEt = new EditText(this);
		authEt.setHint("请输入验证码");
		authEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		authRow.addView(authEt, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		authBt = new Button(this);
		authBt.setText("获取验证码");
		authBt.setBackgroundResource(R.drawable.counttime_bt);
		authBt.setOnClickListener(this);
		authRow.addView(authBt);

		nextBt = new Button(this);
		nextBt.setText("下一步");
		nextBt.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(16), dp(24), dp(16), 0);
		root.addView(nextBt, lp);
		return root;
	}

	private LinearLayout row(LinearLayout parent) {
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(16), dp(8), dp(16), 0);
		parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v == areaTv) {
			String[] items = new String[AREA_CODES.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = "+" + AREA_CODES[i] + "  " + AREA_NAMES[i];
			}
			new AlertDialog.Builder(this).setTitle("选择国家或地区")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							area_code = AREA_CODES[which];
							areaTv.setText("+" + area_code);
						}
					}).show();
		} else if (v == authBt) {
			final String phone = numberEt.getText().toString().trim();
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "请输入电话号码!");
				return;
			}
			final String area = area_code;
			new Thread() {
				@Override
				public void run() {
					load(phone, area);
				}
			}.start();
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();
		} else if (v == nextBt) {
			String phone = numberEt.getText().toString().trim();
			String authStr = authEt.getText().toString().trim();
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "电话号码不能为空");
			} else if (authStr.equals("")) {
				ToastUtil.showShortToast(this, "请输入验证码");
			} else if (auth.equals("") || !auth.equals(authStr)
					|| !phone.equals(authPhone) || !area_code.equals(authArea)) {
				ToastUtil.showShortToast(this, "验证码错误");
			} else {
				phoneNum = phone;
				startActivity(new Intent(this, UserSettingActivity.class));
			}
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
			authBt.setText("获取验证码");
			authBt.setClickable(true);
			authBt.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			authBt.setClickable(false);
			authBt.setText(millisUntilFinished / 1000 + "秒后重新发送");
			authBt.setBackgroundResource(R.color.color_ddd);
		}
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		AppApplication.activityList.remove(this);
		super.onDestroy();
	}
}
