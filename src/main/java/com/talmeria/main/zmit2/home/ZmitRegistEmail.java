/*
 * Runs two requests on worker threads: the code button checks the address and calls
 * lc.registEmail, and the register button checks every field and calls lc.registUsername. Each
 * worker either posts CODE_SENT or REGISTERED, or stores error text in failDesc and then posts
 * FAILED. The single handler closes the loading dialog, re-enables the code button and reports the
 * outcome. The code button is disabled only from a code request until some result arrives.
 */
package com.talmeria.main.zmit2.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.InputListener;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Registration by e-mail (opened by Login and LoginZmit): the server mails a six-digit code to
 * the address (100005); with that code, a user name and a password the account is made (100007).
 * The new name is left in the "register" preferences, from which the login screens fill their
 * name box.
 */
public class ZmitRegistEmail extends MBaseActivity implements View.OnClickListener {
	/**
	 * A letter, then letters or underscores, then digits only at the end: "ab_c12" matches and
	 * "a1b" does not; the 3-12 length is checked separately.
	 */
	private static final String NAME_PATTERN = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";
	private static final String EMAIL_PATTERN = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
	/**
	 * Codes for the handler; FAILED is handled by its default branch.
	 */
	private static final int CODE_SENT = 1;
	private static final int REGISTERED = 2;
	private static final int FAILED = 3;

	private LogicProxy lc = new LogicProxy();
	private LoadingData loading;
	private EditText emailET;
	private EditText codeET;
	private EditText usernameET;
	private EditText passwordET;
	private CheckBox agree;
	private Button getCode;
	private String email;
	private String username;
	private String password;
	/**
	 * The six digits parsed in register and passed to registUsername as a number.
	 */
	private int code;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_register_email);
		setNeedBackGesture(true);
		loading = new LoadingData(this);
		emailET = (EditText) findViewById(R.id.mit_id_regist_email);
		codeET = (EditText) findViewById(R.id.mit_id_regist_code);
		usernameET = (EditText) findViewById(R.id.mit_id_regist_username);
		passwordET = (EditText) findViewById(R.id.mit_id_regist_password);
		agree = (CheckBox) findViewById(R.id.mit_id_regist_agree);
		getCode = (Button) findViewById(R.id.mit_id_regist_get_code);
		usernameET.addTextChangedListener(new InputListener(this));
		passwordET.addTextChangedListener(new InputListener(this));
		getCode.setOnClickListener(this);
		findViewById(R.id.mit_id_regist_back).setOnClickListener(this);
		findViewById(R.id.mit_id_regist_email_secret).setOnClickListener(this);
		findViewById(R.id.mit_id_regist_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mit_id_regist_back:
			finish();
			break;
		case R.id.mit_id_regist_email_secret:
			Intent i = new Intent(this, ZmitSecretText.class);
			// ZmitSecretText reads only "titleinfo", which becomes its title; "falg" is passed but
			// not read there.
			i.putExtra("falg", 2);
			i.putExtra("titleinfo", "用户使用条款");
			StaticString.myStartActivity(i, this, false);
			break;
		case R.id.mit_id_regist_get_code:
			email = emailET.getText().toString().trim();
			// Checked again in register, since the field may change after the code is sent.
			if (!email.matches(EMAIL_PATTERN)) {
				toast("请输入正确的邮箱地址");
				break;
			}
			getCode.setEnabled(false);
			loading.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = lc.registEmail(email);
						if ("1".equals(result.optString("result"))) {
							handler.sendEmptyMessage(CODE_SENT);
							// Returning here skips the FAILED post at the end of run, which every
							// failure path reaches with failDesc already set.
							return;
						}
						failDesc = BaseTools.getErrorString(result);
					} catch (WSError e) {
						failDesc = e.getTip(ZmitRegistEmail.this);
					}
					handler.sendEmptyMessage(FAILED);
				}
			}).start();
			break;
		case R.id.mit_id_regist_button:
			register();
			break;
		}
	}

	private void register() {
		email = emailET.getText().toString().trim();
		String codeText = codeET.getText().toString().trim();
		username = usernameET.getText().toString().trim();
		// Not trimmed, so leading or trailing spaces count toward the 6-18 length and are part of
		// the password.
		password = passwordET.getText().toString();
		if (!email.matches(EMAIL_PATTERN)) {
			toast("请输入正确的邮箱地址");
		} else if (!codeText.matches("\\d{6}")) {
			toast(getString(R.string.zmit_please_input_password_sixcode));
		} else if (username.length() < 3 || username.length() > 12
				|| !username.matches(NAME_PATTERN)) {
			toast("用户名须为3-12位，以字母开头，数字只能放在最后");
		} else if (password.length() < 6 || password.length() > 18) {
			toast("密码须为6-18位");
		} else if (!agree.isChecked()) {
			toast("请先阅读并同意用户使用条款");
		} else {
			code = Integer.parseInt(codeText);
			loading.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = lc.registUsername(code, username, password, email);
						if ("1".equals(result.optString("result"))) {
							handler.sendEmptyMessage(REGISTERED);
							return;
						}
						failDesc = BaseTools.getErrorString(result);
					} catch (WSError e) {
						failDesc = e.getTip(ZmitRegistEmail.this);
					}
					handler.sendEmptyMessage(FAILED);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(loading);
			// Runs for every result, registration ones included, so the code button is usable
			// again after any request.
			getCode.setEnabled(true);
			switch (msg.what) {
			case CODE_SENT:
				toast("验证码已发送到您的邮箱，请查收");
				break;
			case REGISTERED:
				SharedPreferences sp = getSharedPreferences("register", MODE_PRIVATE);
				// commit writes the preferences synchronously, before finish closes the screen.
				sp.edit().putBoolean("isRegist", true).putString("username", username).commit();
				toast(getString(R.string.zmit_is_regist));
				finish();
				break;
			default:
				toast(failDesc);
				break;
			}
		}
	};

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
