/*
 * Runs the registration form for username, password and email, then registers the account and logs
 * in automatically. Text watchers check each field as it is typed and swap an indicator icon, and
 * onClick repeats the checks before load sends the request on a worker thread. load posts the
 * server's result code to handler, which resets the tip texts and shows the message for that code.
 * Code 1 starts login, which stores the session in the "login" preferences and static fields, and
 * then posts to mHandler to open the success screen or the login screen. Worker threads write
 * username, pass, failDesc and mWSError, and the handlers read them.
 */
package com.talmeria.main.zmit2.register;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends MBaseActivity implements
        View.OnClickListener {

	private String tag = getClass().getName();
	private LinearLayout backLinear;
	private TextView titleTextView;
	private EditText nameEdit;
	private EditText passEdit;
	private EditText emailEdit;
	private TextView userTips;
	private TextView passTips;
	private TextView emailTips;
	private Button submit;
	private SharedPreferences mSp;

	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	/**
	 * Drawable ids swapped onto the three indicator images: the error icon is shown until the
	 * input passes its check, then the success icon replaces it.
	 */
	private int errorIv = R.drawable.input_error;
	private int successIv = R.drawable.input_success;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	/**
	 * username and pass are captured on submit and reused by the automatic login after
	 * registration succeeds; failDesc holds the server's text whenever result is not 1.
	 */
	private String username, pass, failDesc;
	private String deviceId;
	private ImageView nameImage, passImage, emailImage;
	/**
	 * Cleared at the start of load and set by load or login when a request or parse fails; handler
	 * case 0 shows its tip in preference to failDesc.
	 */
	private WSError mWSError = null;
	private static final int USER_IS_LOGIN = 9;
	private static final int LOGIN_ERROR = 10;
	/**
	 * Created as a field, so it runs on the main thread and receives load's result code as
	 * msg.what. Every message first dismisses the loading dialog and restores all three tips to
	 * their default black text, so only the latest error stays visible. For example, result 4
	 * marks the name indicator as an error and says the name is taken.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			userTips.setText(R.string.username_tips);
			userTips.setTextColor(getResources().getColor(R.color.black));
			passTips.setText(R.string.password_tips);
			passTips.setTextColor(getResources().getColor(R.color.black));
			emailTips.setText(R.string.email_tips2);
			emailTips.setTextColor(getResources().getColor(R.color.black));
			switch (msg.what) {
			// 注册成功，自动登录
			case 1:
				// The device id is read here on the main thread and passed into login, which
				// starts one more thread of its own.
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				new Thread() {
					public void run() {
						login(username, pass, 0, deviceId);
					}
				}.start();
				break;
			case 0:
				// Reached for network or parse failures and also for a server result of 0, in
				// which case mWSError is null and failDesc is shown.
				ToastUtil.showShortToast(UserSettingActivity.this,
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			case 2:
				userTips.setText("用户名至少为两个字母");
				userTips.setTextColor(Color.RED);
				break;
			case 3:
				userTips.setText("用户名中包含系统用字或不雅用字");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 4:
				userTips.setText("该用户名已经被使用");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 6:
				passTips.setText("密码太长,最长39个字符");
				passTips.setTextColor(Color.RED);
				break;
			case 8:
				userTips.setText("你不能使用此帐号注册,此名称为本站保留字");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 10:
				userTips.setText("系统错误,请与系统管理员SYSOP联系");
				userTips.setTextColor(Color.RED);
				break;
			case 11:
				userTips.setText("您输入的电话号码非法或已被其他用户占用,请输入其它号码,或使用邮箱注册");
				userTips.setTextColor(Color.RED);
				break;
			case 12:
				userTips.setText("该IP地址注册用户比较频繁，请稍后再试试您的运气！");
				userTips.setTextColor(Color.RED);
				break;
			case 19:
				emailTips.setText("您输入的邮件地址非法或已被其他用户占用,请输入其它邮件地址");
				emailImage.setBackgroundResource(errorIv);
				emailTips.setTextColor(Color.RED);
				break;
			case 31:
				userTips.setText("用户名有非数字字母字符或者首字符不是字母或者数字没有置后");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			// Any other code, such as 5 or 7, shows the server's failDesc in red under the name
			// field.
			default:
				userTips.setText(failDesc);
				userTips.setTextColor(Color.RED);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preferences file that login later fills with the session values.
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		setContentView(R.layout.activity_usersetting);
		AppApplication.activityList.add(this);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources()
				.getString(R.string.set_userinfo));
		nameEdit = (EditText) findViewById(R.id.name_input);
		passEdit = (EditText) findViewById(R.id.pass_input);
		emailEdit = (EditText) findViewById(R.id.email_input);
		userTips = (TextView) findViewById(R.id.name_tips);
		passTips = (TextView) findViewById(R.id.pass_tips);
		emailTips = (TextView) findViewById(R.id.email_tips);
		nameImage = (ImageView) findViewById(R.id.name_iv_tips);
		passImage = (ImageView) findViewById(R.id.pass_iv_tips);
		emailImage = (ImageView) findViewById(R.id.email_iv_tips);
		submit = (Button) findViewById(R.id.submit);
		nameEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// One letter, then letters or underscores, then optional digits only at the end:
				// "ab_c12" matches, while "ab1c" fails because a letter follows a digit.
				String regEx1 = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";
				Pattern p1 = Pattern.compile(regEx1);
				Matcher m1 = p1.matcher(temp);
				if (!TextUtils.isEmpty(s)) {
					// Length must be 3 to 12 characters; outside that range the error icon is
					// shown whatever the pattern says.
					if (temp.length() > 2 && temp.length() < 13) {
						nameImage.setVisibility(View.VISIBLE);
						nameImage.setBackgroundResource(errorIv);

						if (m1.matches()) {
							nameImage.setBackgroundResource(successIv);
							nameImage.setClickable(false);
						} else {
							nameImage.setBackgroundResource(errorIv);
							nameImage.setClickable(true);
						}
					} else {
						nameImage.setVisibility(View.VISIBLE);
						nameImage.setBackgroundResource(errorIv);
					}
				} else {
					// An empty field hides the icon and restores the default hint text.
					nameImage.setVisibility(View.GONE);
					userTips.setText(R.string.username_tips);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the last character is tested, so a Chinese character in the CJK range
				// U+4E00 to U+9FA5 is removed only when it is the final one.
				if ((s.length() >= 1)
						&& s.subSequence(s.length() - 1, s.length()).toString()
								.matches("^[\u4e00-\u9fa5]")) {
					s.delete(s.length() - 1, s.length());
				}
			}
		});

		passEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(s)) {
					passImage.setVisibility(View.VISIBLE);
					passImage.setBackgroundResource(errorIv);
					// Only the length is checked here, 6 to 18 characters; there is no pattern for
					// the password.
					if (temp.length() > 5 && temp.length() < 19) {
						passImage.setBackgroundResource(successIv);
						passImage.setClickable(false);
					}
				} else {
					passImage.setVisibility(View.GONE);
					passTips.setText(R.string.password_tips);
					passImage.setClickable(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast = Toast.makeText(UserSettingActivity.this,
						"不能输入中文或者空格", 1000);
				// The toast is built on every change but shown only when the last character, a
				// Chinese character or a space, is deleted.
				if (s.length() >= 1
						&& (s.subSequence(s.length() - 1, s.length()).toString().matches("^[\u4e00-\u9fa5]") || s
								.subSequence(s.length() - 1, s.length())
								.toString().equals(" "))) {
					s.delete(s.length() - 1, s.length());
					toast.show();
				}
			}
		});
		emailEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(s)) {
					emailImage.setVisibility(View.VISIBLE);
					emailImage.setBackgroundResource(errorIv);
					// Uses the same emailFormat check that onClick applies on submit.
					if (emailFormat(temp)) {
						emailImage.setBackgroundResource(successIv);
						emailImage.setClickable(false);
					}
				} else {
					emailImage.setVisibility(View.GONE);
					emailTips.setText(R.string.email_tips2);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		backLinear.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Tapping an indicator icon clears its field, as handled in onClick.
		nameImage.setOnClickListener(this);
		passImage.setOnClickListener(this);
		emailImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			username = nameEdit.getText().toString();
			pass = passEdit.getText().toString();
			final String email = emailEdit.getText().toString();
			// Checks run in a fixed order: empty fields, then email format, then name length 3 to
			// 12, name pattern, and password length 6 to 18. The first failure shows one toast and
			// nothing is sent.
			String regEx1 = "[a-zA-Z]{1}[a-zA-Z_]*\\d*";
			Pattern p1 = Pattern.compile(regEx1);
			Matcher m1 = p1.matcher(username);
			if (username.equals("")) {
				ToastUtil.showShortToast(this, "请输入用户名!");
			} else if (pass.equals("")) {
				ToastUtil.showShortToast(this, "请输入密码!");
			} else if (email.equals("")) {
				ToastUtil.showShortToast(this, "请输入邮箱!");
			} else if (!emailFormat(email)) {
				ToastUtil.showShortToast(this, "请输入正确邮箱!");
			} else {

				if (username.length() < 3 || username.length() > 12) {
					ToastUtil.showShortToast(this, "3-12位用户名");
				} else if (!m1.matches()) {
					ToastUtil.showShortToast(this, "请输入正确格式的用户名");
				} else if (pass.length() < 6 || pass.length() > 18) {
					ToastUtil.showShortToast(this, "6-18位密码");
				} else {
					// The dialog stays up until handler receives load's result.
					tips.showLoadingDialog(this);
					new Thread() {
						@Override
						public void run() {
							// The phone number and area code come from static fields of
							// PhoneNumberRegisterAcitvity, so they must be set before this screen
							// submits.
							load(PhoneNumberRegisterAcitvity.phoneNum,
									PhoneNumberRegisterAcitvity.area_code,
									username, pass, email);
						}
					}.start();
				}
			}
			break;
		case R.id.name_iv_tips:
			nameEdit.setText("");
			break;
		case R.id.pass_iv_tips:
			passEdit.setText("");
			break;
		case R.id.email_iv_tips:
			emailEdit.setText("");
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * Runs on a worker thread and sends exactly one message to handler. It sends the server's
	 * "result" code on success, or 0 when a WSError was raised or built from a parse failure. For
	 * example, a result of 19 marks the email field as an error.
	 */
	public void load(String phone_num, String area_code, String user_id,
			String passwd, String email) {
		JSONObject result;
		int resultCode = 0;
		mWSError = null;
		try {
			result = lc.requestRegisterUserInfo(1, phone_num, area_code,
					user_id, passwd, email);
			// A response without "result" throws JSONException here, so the error path sends
			// message 0.
			resultCode = result.getInt("result");
			if (resultCode != 1) {
				failDesc = result.optString("failDesc");
			}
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
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(resultCode);
		}
	}

	public boolean emailFormat(String email) {
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		return email.matches(EMAIL_REGEX);
	}

	/**
	 * Starts its own thread, reads the "data" string as a JSON array and checks loginResult in its
	 * first element. Only a loginResult of 1 counts as logged in. A missing key, any other value
	 * or an error sends 0 to mHandler, and success sends 1.
	 */
	public void login(final String name, final String pass, final int flag,
			final String deviceId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean loggedIn = false;
				try {
					JSONObject result = lc.requestLogin(name, pass, 0, deviceId);
					String data = result.optString("data");
					// If data is absent or not an array, the JSONArray constructor throws
					// JSONException and the error path runs.
					JSONArray jsonArry = new JSONArray(data);
					JSONObject jsonObject = (JSONObject) jsonArry.get(0);
					String userName;
					if (jsonObject.has("loginResult")) {
						switch (Integer.parseInt(jsonObject
								.getString("loginResult"))) {
						case 1:
							userName = jsonObject
									.optString("UTMPUSERID");
							StaticString.appData.setUserName(userName);
							// The session is persisted with one commit per key: the user name,
							// removal of any saved password, modifyKeyF, the login flag and the
							// login time in milliseconds.
							mSp.edit().putString("username", userName).commit();
							mSp.edit().remove("password").commit();
							mSp.edit()
									.putString("modifyKeyF",
											jsonObject.optString("modifyKeyF"))
									.commit();
							mSp.edit().putBoolean("isLogin", true).commit();
							mSp.edit()
									.putString("loginTime",
											String.valueOf(System.currentTimeMillis()))
									.commit();

							// The static fields mirror the stored session for the rest of the app,
							// and they also keep the plain password that was just removed from
							// preferences.
							StaticString.user_name = userName;
							StaticString.user_passwd = pass;

							StaticString.head_image_url = jsonObject
									.optString("headimgURL");
							StaticString.user_image_url = jsonObject
									.optString("headimgURL");
							StaticString.isLogin = true;
							loggedIn = true;
							break;
						default:
							break;
						}
					}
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
				if (mWSError != null || !loggedIn) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. Success opens RegisterSuccessActivity with the trimmed name taken
	 * from the edit field and leaves this screen open. Failure opens LoginActivity and finishes
	 * this screen, so the user signs in by hand.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(getApplicationContext(),
						RegisterSuccessActivity.class);
				intent.putExtra("username", nameEdit.getText().toString()
						.trim());
				startActivity(intent);
				break;

			case 0:
				Intent intent1 = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent1);
				UserSettingActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The dialog's OK button only closes it; it triggers no other action.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
