/*
 * Reads the identity extras, then offers two paths: binding an existing account through a
 * name-and-password dialog, or handing the identity on to registration. A bind runs lc.bindOldUser
 * on a worker thread. The thread leaves its result or error in fields and posts a what code to the
 * main-thread handler, which hides the loading view, re-enables the button and acts on the code.
 * After a successful bind, login reads the account data from the stored result into StaticString
 * and the "login" preferences, then closes the screen.
 */
package com.talmeria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

/**
 * First sign-in with a third-party identity that is bound to no account yet (1201 result 7,
 * or 1207 result 5). The user either binds the identity to an existing account, by name and
 * password (bindOldUser), and is then logged in, or registers a new account in
 * AlterUserNameAndEmail. Extras: UUID, type ("1" Facebook ... "5" QZone), typeName.
 */
public class UserSelect extends MBaseActivity {

	private static final String TAG = "UserSelect";

	/** reqType of the bind request; 1201 checks, 1202 registers, 1204-1208 manage bindings. */
	private static final String REQTYPE_BIND = "1203";

	/**
	 * The worker posts 1 for result "1", 2 for result "2" (shown as a re-login notice), 3 for any
	 * other result, and 4 when bindOldUser throws a WSError.
	 */
	private static final int BIND_SUCCESS = 1;
	private static final int USER_IS_LOGIN = 2;
	private static final int BIND_FAIL = 3;
	private static final int BIND_ERROR = 4;

	private String UUID;
	private String type;
	private String typeName;

	private Dialog bindDialog;
	private EditText userNameEt;
	private EditText passwordEt;
	private Button bindButton;
	private LoadingData loading;
	private LogicProxy lc;
	private SharedPreferences SP;

	/**
	 * The worker thread writes these before it posts a message, and the main thread reads them
	 * when that message arrives.
	 */
	private String userName;
	private String passWord;
	private JSONObject result;
	private String failDesc;
	private WSError mWSError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			UUID = bundle.getString("UUID");
			type = bundle.getString("type");
			typeName = bundle.getString("typeName");
		}
		Log.e(TAG, "UUID--->" + UUID + " type--->" + type + " typeName--->" + typeName);
		// Without UUID or type neither path can work, so the screen closes before any layout is
		// set and initView never runs.
		if (TextUtils.isEmpty(UUID) || TextUtils.isEmpty(type)) {
			Toast.makeText(this, "第三方登录信息缺失，请重新登录", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		lc = new LogicProxy();
		SP = getSharedPreferences("login", MODE_PRIVATE);
		loading = new LoadingData(this);
		setContentView(R.layout.zmit_login_user_select);
		initView();
	}

	private void initView() {
		// A generic platform label stands in when no typeName was passed.
		String platform = TextUtils.isEmpty(typeName) ? "第三方帐号" : typeName;
		((TextView) findViewById(R.id.user_select_head)).setText(getString(
				R.string.zmit_user_select_head_title, platform));
		findViewById(R.id.user_select_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.user_select_oldUser_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBindDialog();
					}
				});
		findViewById(R.id.user_select_newUser_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toRegister();
					}
				});
	}

	/** Name and password of the existing account to bind, in a dialog. */
	private void showBindDialog() {
		// The dialog is built once and reused, so typed text survives between showings; the
		// EditText fields and bindButton exist only after the first call, and bind relies on them.
		if (bindDialog == null) {
			bindDialog = new Dialog(this, R.style.old_user_dialog_style);
			bindDialog.setContentView(R.layout.zmit_login_old_user_dialog);
			userNameEt = (EditText) bindDialog.findViewById(R.id.bind_account_dialog_username);
			passwordEt = (EditText) bindDialog.findViewById(R.id.bind_account_dialog_password);
			bindButton = (Button) bindDialog.findViewById(R.id.bind_account_dialog_select);
			bindButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bind();
				}
			});
			bindDialog.findViewById(R.id.bind_account_dialog_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bindDialog.dismiss();
						}
					});
		}
		bindDialog.show();
	}

	/** Registration of a new name and e-mail for this identity; this screen closes. */
	private void toRegister() {
		Intent intent = new Intent();
		intent.setClass(this, AlterUserNameAndEmail.class);
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		StaticString.myStartActivity(intent, this, true);
	}

	private void bind() {
		// blanks are not allowed in names or passwords
		userName = userNameEt.getText().toString().replaceAll("\\s", "");
		passWord = passwordEt.getText().toString().replaceAll("\\s", "");
		// The checks run after the blanks are stripped, so a field holding only spaces counts as
		// empty.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(passWord)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StaticString.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.net_bad), Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until the handler's reply, so one tap sends one request; every
		// reply path enables it again.
		bindButton.setEnabled(false);
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = lc.bindOldUser(REQTYPE_BIND, UUID, type, userName, passWord);
					Log.e(TAG, "bindOldUser result--->" + result);
					// optString gives an empty string when "result" is missing, and that falls
					// into the fail branch.
					String resultCode = result.optString("result");
					if ("1".equals(resultCode)) {
						handler.sendEmptyMessage(BIND_SUCCESS);
					} else if ("2".equals(resultCode)) {
						handler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						failDesc = BaseTools.getErrorString(result);
						handler.sendEmptyMessage(BIND_FAIL);
					}
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
					handler.sendEmptyMessage(BIND_ERROR);
				}
			}
		}).start();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the screen has started finishing are dropped, so no toast
			// or dialog opens over a closing activity.
			if (isFinishing()) {
				return;
			}
			loading.dismiss();
			bindButton.setEnabled(true);
			switch (msg.what) {
			case BIND_SUCCESS:
				Toast.makeText(UserSelect.this, "绑定成功", Toast.LENGTH_SHORT).show();
				// The dialog is sure to exist here, because only its button starts the bind
				// thread.
				bindDialog.dismiss();
				login();
				break;
			case USER_IS_LOGIN:
				new AlertDialog.Builder(UserSelect.this)
						.setTitle(R.string.SC_TIP)
						.setMessage(R.string.SC_login_again)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				break;
			case BIND_FAIL:
				Toast.makeText(UserSelect.this, failDesc, Toast.LENGTH_SHORT).show();
				break;
			case BIND_ERROR:
				Toast.makeText(UserSelect.this,
						mWSError != null ? mWSError.getTip(UserSelect.this) : "绑定失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				// Cleared after use so that the field only ever holds the latest error.
				mWSError = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the session of the bound account, as the login screens do after a 1201 success,
	 * and closes.
	 */
	private void login() {
		try {
			// Throws JSONException when "data" is missing, is an empty array or cannot be parsed;
			// the catch below then shows the data-error toast and the screen stays open.
			JSONObject data = readData(result);
			StaticString.appData.setUserName(data.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(data.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(data.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(data.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(data.optString("UTMPUSERID"));

			// The session uses the server's UTMPUSERID; the typed name is used only when the
			// server leaves it out.
			String userId = data.optString("UTMPUSERID", userName);
			StaticString.user_name = userId;
			StaticString.user_passwd = passWord;
			StaticString.head_image_url = data.optString("headimgURL");
			StaticString.user_image_url = data.optString("headimgURL");
			StaticString.my_article_num = data.optString("articleNum");
			StaticString.my_club_num = data.optString("clubNum");
			StaticString.my_email_num = data.optString("mailNum");
			StaticString.my_friend_num = data.optString("friendNum");
			StaticString.my_black_num = data.optString("blackNum");
			StaticString.collect_num = data.optString("favNum");
			StaticString.isLogin = true;

			SharedPreferences.Editor editor = SP.edit();
			editor.putString("username", userId);
			// The password is removed from the preferences, while the user name and the isLogin
			// flag are stored.
			editor.remove("password");
			editor.putBoolean("isLogin", true);
			editor.putString("modifyKeyF", data.optString("modifyKeyF", "Y"));
			editor.putString("loginTime", System.currentTimeMillis() + "");
			// A type outside "1" to "5" gives no key, so no UUID is stored, but the login still
			// completes.
			String uuidKey = uuidKey(type);
			if (uuidKey != null) {
				editor.putString(uuidKey, UUID);
			}
			editor.commit();
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.zmit_data_error), Toast.LENGTH_SHORT).show();
		}
	}

	/** "data" is an object, or text holding an object or a one-element array. */
	private static JSONObject readData(JSONObject result) throws JSONException {
		// Example: for {"data":"[{\"UTMPUSERID\":\"a\"}]"}, opt gives a String rather than an
		// object or an array, the trimmed text starts with "[", and the first array element is
		// returned.
		Object data = result.opt("data");
		if (data instanceof JSONObject) {
			return (JSONObject) data;
		}
		if (data instanceof JSONArray) {
			return ((JSONArray) data).getJSONObject(0);
		}
		String text = result.getString("data").trim();
		if (text.startsWith("[")) {
			return new JSONArray(text).getJSONObject(0);
		}
		return new JSONObject(text);
	}

	/**
	 * Maps type "1" to "5" to the preferences key that keeps the UUID for that platform; any other
	 * value, including null, gives null.
	 */
	private static String uuidKey(String type) {
		if ("1".equals(type)) {
			return "UUID_FACEBOOK";
		} else if ("2".equals(type)) {
			return "UUID_TWITTER";
		} else if ("3".equals(type)) {
			return "UUID_WEIBO";
		} else if ("4".equals(type)) {
			return "UUID_WEIXIN";
		} else if ("5".equals(type)) {
			return "UUID_QZONE";
		}
		return null;
	}
}
