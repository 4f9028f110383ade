/*
 * Runs the sign-in screen: a user name and password login, plus social logins through QZone, Sina
 * Weibo, WeChat, Facebook and Twitter. Network calls run on worker threads and report back by
 * posting message codes to mHandler; ShareSDK callbacks go instead through UIHandler to this
 * activity's Handler.Callback. Many of those codes double as managed-dialog ids. A social login
 * builds a UUID of the form typeName_userId and asks the server whether it is bound. It then
 * either stores the returned session in StaticString and the "login" preferences, or hands the
 * UUID to UserSelect. The shared fields type, typeName, UUID, result and platform must be set
 * before each check runs, and finish() broadcasts whether the session key changed while the screen
 * was open.
 */
package com.talmeria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.chat.common.SystemUtil;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.InputListener;
import com.talmeria.main.zmit2.register.PhoneNumberRegisterAcitvity;
import com.talmeria.main.zmit2.register.ReturnPasswordActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MBaseActivity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {

	protected static final String TAG = "--LoginActivity--";
	private static final String SCREEN_NAME = "LoginView";
	private static final String EVENT_NAME = "LoginButtonTouchEvent";
	/**
	 * Request type sent with each bind check in newLoadCheck and loadCheck.
	 */
	private static final String REQTYPE = "1201";
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	/**
	 * Posted by requestMyContract once the contact list has been stored; mHandler then starts the
	 * MQTT service.
	 */
	protected static final int LOAD_CONTRACT_SUCCESS = 200;
	/**
	 * Codes 1 to 5 are handled in handleMessage(Message). When login() posts them to mHandler
	 * instead, they become showDialog ids: MSG_LOGIN opens dialog 2, MSG_AUTH_CANCEL dialog 3,
	 * MSG_AUTH_ERROR the force-login dialog 4 and MSG_AUTH_COMPLETE the network dialog 5.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Codes from here on fall outside 0 to 5, so onCreateDialog builds no dialog for them when
	 * mHandler passes them to showDialog.
	 */
	private static final int LOGIN_ERROR = 10;
	private static final int GET_WEIXIN_ID = 11;
	private static final int GET_WEIXIN_ID_SUCCESS = 12;
	private static final int LOGIN_SUCCESS = 13;
	/**
	 * Outcomes of the server's UUID bind check: result 7, 1 and 2 map to NEVER_BIND, OVER_BIND and
	 * USER_IS_LOGIN.
	 */
	private static final int NEVER_BIND = 7;
	private static final int OVER_BIND = 8;
	private static final int USER_IS_LOGIN = 9;
	/**
	 * Preferences file "login": holds the last user name, isLogin, modifyKeyF, loginTime and the
	 * per-platform UUID keys written by Login().
	 */
	private SharedPreferences mSp;
	/**
	 * Preferences file "register": initView reads isRegist and username here to prefill the field
	 * once, then clears isRegist.
	 */
	private SharedPreferences Sp;
	private LinearLayout back;
	/**
	 * Proxy for the server requests, used from the worker threads and from the force-login dialog.
	 */
	private LogicProxy lc = new LogicProxy();
	private int num = 0;
	private ClearEditText userEditText;
	private ClearEditText passEditText;
	private TextView missTextView;
	private Button submitButton;
	private Button loginButton;
	private ImageButton qqButton;
	private ImageButton sinaButton;
	private ImageButton twitterButton;
	private ImageButton faceBookButton;
	/**
	 * Receives Facebook login results forwarded from onActivityResult.
	 */
	private CallbackManager callbackManager;
	private Twitter twitter;
	/**
	 * DialogTitle,加载对话中显示的信息，登录完成后，根据登录结果错误状态而发生改变
	 */
	private String dialogTitle = null;
	/**
	 * Kept by login() so the force-login dialog can resend the same credentials.
	 */
	private String userName = "";
	private String passWd = "";
	/**
	 * Device id from TelephonyManager, sent with each login and bind check; read again when the
	 * force-login dialog is built.
	 */
	private String deviceId = "";
	private LoadingData mProgressDialog;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private IWXAPI api;
	/**
	 * One client shared by the two WeChat request threads, which run one after the other.
	 */
	private HttpClient httpClient = new DefaultHttpClient();
	private TwitterAuthConfig authConfig;
	/**
	 * Identity of the social login in progress. type is a code 1 to 5 (facebook, twitter, weibo,
	 * weixin, qzone), typeName is its label and UUID is their combination. All three are set
	 * before a bind check and read by toUserSelect and Login().
	 */
	private String UUID;
	private String type;
	private String typeName;
	/**
	 * Response of the last bind check, written on a worker thread and read by Login() after
	 * OVER_BIND.
	 */
	private JSONObject result;
	private String passWord;
	private String isGoJiaYE;
	/**
	 * Platform chosen in authorize; loadCheck reads its stored user id for every type other than
	 * 4.
	 */
	private Platform platform;
	/**
	 * Keeps the raw result map of the last ShareSDK onComplete.
	 */
	private HashMap<String, Object> resHashMap;

	/**
	 * Runs on the main thread and receives the worker threads' results. After its switch it calls
	 * showDialog(msg.what), so codes 0 to 5 also open the matching dialog from onCreateDialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The server knows no account for this UUID, so the identity is handed to UserSelect
			// for binding or registering.
			case NEVER_BIND:
				dismissDialog();
				Log.e("NEVER_BIND", "type--->" + type + "typename--->"
						+ typeName + "uuid--->" + UUID);
				Toast.makeText(getApplicationContext(), "无绑定账号，请选择用户类型进行绑定或注册",
						Toast.LENGTH_SHORT).show();
				toUserSelect();
				break;
			// Account already bound: Login() reads the session from the stored bind-check result
			// and dismisses the progress itself.
			case OVER_BIND:
				Toast.makeText(getApplicationContext(), "已有绑定账号，直接登陆",
						Toast.LENGTH_SHORT).show();
				Login();
				break;
			// Bind-check result 2 shows the "login again" tip instead of signing in.
			case USER_IS_LOGIN:
				dismissDialog();
				showTipDialog(
						getResources().getString(R.string.SC_TIP),
						getResources().getString(R.string.SC_login_again));
				break;
			case LOGIN_ERROR:
				dismissDialog();
				Toast.makeText(LoginActivity.this, "系统错误，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			// Clears the pending-code flag, then starts the two-step WeChat token and user-info
			// requests.
			case GET_WEIXIN_ID:
				StaticString.isGetWxCode = false;
				getAccessToken();
				break;
			// WeChat user info with a unionid has arrived; type is already 4, so loadCheck uses
			// the unionid as the id.
			case GET_WEIXIN_ID_SUCCESS:
				loadCheck();
				break;
			// The MQTT service is started only after the contacts have been stored locally.
			case LOAD_CONTRACT_SUCCESS:
				SystemUtil.startMqttService(LoginActivity.this);
				break;
			// Password login succeeded: contacts are fetched in the background and the screen
			// closes; the fetch thread and this handler keep working after finish.
			case 100:
				requestMyContract();
				finish();
				break;
			}
			// Skipped once the screen is finishing. Code 100, for example, calls finish() first,
			// so no dialog follows it.
			if (!isFinishing()) {
				showDialog(msg.what);
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before the layout is set and before initView creates its
		// CallbackManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		// Registers the Twitter kit with Fabric; initView's Twitter.getInstance() runs after this.
		Fabric.with(this, new Twitter(authConfig));
		setContentView(R.layout.activity_login);
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		// Adds this screen to the app-wide activity list.
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {

		datasFactory = DatasFactory.getInstance();
		mProgressDialog = new LoadingData(this);
		tipsFactory = TipsFactory.getInstance();
		setNeedBackGesture(true);
		// ShareSDK is initialized here, ahead of the QZone and Sina Weibo logins started from
		// onClick.
		ShareSDK.initSDK(this);
		regToWx();
		back = (LinearLayout) findViewById(R.id.title_back);
		userEditText = (ClearEditText) findViewById(R.id.username);
		passEditText = (ClearEditText) findViewById(R.id.password);
		missTextView = (TextView) findViewById(R.id.missPassword);
		submitButton = (Button) findViewById(R.id.submit);
		loginButton = (Button) findViewById(R.id.login);
		// The button with id weixin starts the QZone authorization in onClick.
		qqButton = (ImageButton) findViewById(R.id.weixin);
		sinaButton = (ImageButton) findViewById(R.id.sina);
		faceBookButton = (ImageButton) findViewById(R.id.facebook);
		twitterButton = (ImageButton) findViewById(R.id.twitter);

		back.setOnClickListener(this);
		missTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		faceBookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);

		callbackManager = CallbackManager.Factory.create();
		twitter = Twitter.getInstance();

		// Get Device ID
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Passed unchanged to the server with each login and bind check.
		deviceId = telephonyManager.getDeviceId();

		Sp = getSharedPreferences("register", MODE_PRIVATE);
		// A pending registration wins: its user name prefills the field and isRegist is reset, so
		// this happens only once. Otherwise the last name saved by a login is used.
		if (Sp != null && Sp.getBoolean("isRegist", false)) {
			String userid = Sp.getString("username", null);
			Sp.edit().putBoolean("isRegist", false).commit();
			userEditText.setText(userid);
		} else {
			String spUserName = mSp.getString("username", null);
			if (spUserName != null) {
				userEditText.setText(spUserName);
			}
		}
		// InputListener watches both fields as the user types.
		userEditText.addTextChangedListener(new InputListener(this));
		passEditText.addTextChangedListener(new InputListener(this));
	}

	@Override
	public void onResume() {
		// Stops the MQTT service while the login screen is showing; mHandler starts it again once
		// contacts load after a password login.
		if (AppApplication.getApp().isMqttConnect()) {
			SystemUtil.stopMqttService(LoginActivity.this);
		}
		super.onResume();
		// Umeng session tracking pairs this call with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the overridden finish(), so the result broadcast is sent.
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.missPassword:
			intent = new Intent(this, ReturnPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.submit:
			intent = new Intent(this, PhoneNumberRegisterAcitvity.class);
			startActivity(intent);
			break;
		case R.id.login:
			// Both fields must be non-empty; otherwise a toast names the missing one and no
			// request is sent.
			final String username = userEditText.getText().toString();
			final String password = passEditText.getText().toString();

			/**
			 * 检查登录是否填写完整
			 */
			if (TextUtils.isEmpty(username)) {
				StaticString.showToast(this, "请输入用户名");
			} else if (TextUtils.isEmpty(password)) {
				StaticString.showToast(this, "请输入密码");
			} else {
				// TipsFactory's loading dialog, not mProgressDialog; login() dismisses it before
				// posting a failure code.
				tipsFactory.showLoadingDialog(this);
				// The request runs on a worker thread and its outcome comes back through mHandler.
				login(username, password, 1, deviceId);
			}
			break;
		case R.id.weixin:
			try {
				// Type code 5 becomes typeName qzone in authorize; exceptions while starting are
				// only logged.
				authorize(new QZone(getApplicationContext()), "5");
			} catch (Exception e) {
				Log.e("第三方登陆发生异常", "qq登陆错误！");
				e.printStackTrace();
			}
			break;
		case R.id.sina:
			try {
				// Type code 3 becomes typeName weibo; a failure to start shows a toast.
				authorize(new SinaWeibo(getApplicationContext()), "3");
			} catch (Exception e) {
				StaticString.showToast(this, "新浪登陆错误!");
				e.printStackTrace();
			}
			break;
		case R.id.facebook:
			LoginManager manager = LoginManager.getInstance();
			// Asks only for the user_friends read permission; the result arrives through
			// onActivityResult and callbackManager.
			manager.logInWithReadPermissions(this,
					Arrays.asList("user_friends"));
			// The callback is registered on each tap. On success, type 1 and the access token's
			// user id start the bind check.
			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {

						@Override
						public void onSuccess(LoginResult loginResult) {
							type = "1";
							typeName = "facebook";
							String userid = loginResult.getAccessToken()
									.getUserId();
							newLoadCheck(userid);
						}

						@Override
						public void onError(FacebookException e) {
							Toast.makeText(getApplicationContext(),
									"facebook授权错误", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							Toast.makeText(getApplicationContext(), "授权操作取消",
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.twitter:
			// The Twitter result is delivered through onActivityResult to a TwitterAuthClient. The
			// numeric user id is turned into a string, so an id of 12345 gives UUID twitter_12345.
			twitter.logIn(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					type = "2";
					typeName = "twitter";

					String userid = "" + result.data.getUserId();
					newLoadCheck(userid);
				}

				@Override
				public void failure(TwitterException exception) {
					Toast.makeText(LoginActivity.this, "twitter授权失败",
							Toast.LENGTH_SHORT).show();
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Bind check for Facebook and Twitter, which supply the user id directly. It runs reqCheckUUID
	 * on a worker thread and maps result 7, 1 or 2 to NEVER_BIND, OVER_BIND or USER_IS_LOGIN;
	 * anything else, or an error, becomes LOGIN_ERROR.
	 */
	private void newLoadCheck(final String userid) {
		Log.e("loadCheck", "type--->" + type + "typename--->" + typeName);
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// For example, typeName facebook and user id 42 give UUID facebook_42.
				UUID = typeName + "_" + userid;
				Log.e("loadCheck", "userId--->" + userid + " , UUID--->"
						+ UUID);
				Log.e("loadCheck", "REQTYPE--->" + REQTYPE + " , UUID--->"
						+ UUID + "type--->" + type);
				try {
					// Stores the response in the shared result field, which Login() reads later on
					// OVER_BIND.
					result = lc.reqCheckUUID(REQTYPE, UUID, type, deviceId);
					String resultCode = result.getString("result");
					if ("7".equals(resultCode)) {
						// never bind
						mHandler.sendEmptyMessage(NEVER_BIND);
					} else if ("1".equals(resultCode)) {
						// has eachbind
						mHandler.sendEmptyMessage(OVER_BIND);
					} else if ("2".equals(resultCode)) {
						// pls login
						mHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e3) {
					e3.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e3) {
					e3.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				// Quitting the worker's looper before loop() lets loop() return at once, so the
				// thread can end.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Closes the LoadingData progress, not the TipsFactory loading dialog used by the password
	 * login.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Creates the WeChat API object and registers the app id with it; the same id is sent in the
	 * access-token request.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * First WeChat step: on a worker thread, exchanges StaticString.wxLoginCode for a token, keeps
	 * the parsed JSON in StaticString.wxTokenJson, then starts getWxUserId.
	 */
	private void getAccessToken() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
						+ "appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code="
						+ StaticString.wxLoginCode
						+ "&grant_type=authorization_code";
				HttpGet get = new HttpGet(getAccessTokenUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(get);
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(entity.getContent()));
						String line = null;
						// Each line read is parsed and replaces wxTokenJson, so the last line is
						// the one kept.
						while ((line = br.readLine()) != null) {
							StaticString.wxTokenJson = new JSONObject(line);
						}
						// Runs only when the response has an entity. The catch blocks below only
						// log, so an error here posts nothing to mHandler.
						getWxUserId();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Second WeChat step: uses access_token and openid from wxTokenJson to fetch user info. A
	 * non-empty unionid sets type 4 and typeName weixin and posts GET_WEIXIN_ID_SUCCESS; otherwise
	 * LOGIN_ERROR is posted.
	 */
	private void getWxUserId() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String token = StaticString.wxTokenJson.optString("access_token");
				String openid = StaticString.wxTokenJson.optString("openid");
				String getUserIdUrl = "https://api.weixin.qq.com/sns/userinfo?"
						+ "access_token=" + token + "&openid=" + openid;
				HttpGet get = new HttpGet(getUserIdUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(get);
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(entity.getContent()));
						String line = null;
						while ((line = br.readLine()) != null) {
							Log.e("getWxUserId", "result--->" + line.toString());
							StaticString.wxUserInfoJson = new JSONObject(line);
							Log.e("wx_userId_json",
									StaticString.wxUserInfoJson.toString());
							if (StaticString.wxUserInfoJson.optString("unionid")
									.length() > 0) {
								type = "4";
								typeName = "weixin";
								Log.e("getWxUserId", "type--->" + type
										+ "typename-->" + typeName);
								mHandler.sendEmptyMessage(GET_WEIXIN_ID_SUCCESS);
							} else {
								// userInfoJson内unionid值为空则表示获取id失败
								mHandler.sendEmptyMessage(LOGIN_ERROR);
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Bind check used after WeChat and ShareSDK logins. The user id is the WeChat unionid when
	 * type is 4, and otherwise comes from the authorized platform's stored data, so authorize must
	 * have set platform first.
	 */
	private void loadCheck() {
		Log.e("loadCheck", "type--->" + type + "typename--->" + typeName);
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String userId;
				if ("4".equals(type)) {
					userId = StaticString.wxUserInfoJson.optString("unionid");

				} else {
					userId = platform.getDb().getUserId();
				}
				// For example, type 3 with platform user id 1001 gives UUID weibo_1001.
				UUID = typeName + "_" + userId;
				Log.e("loadCheck", "userId--->" + userId + " , UUID--->" + UUID);
				Log.e("loadCheck", "REQTYPE--->" + REQTYPE + " , UUID--->"
						+ UUID + "type--->" + type);
				try {
					result = lc.reqCheckUUID(REQTYPE, UUID, type, deviceId);
					String resultCode = result.getString("result");
					if ("7".equals(resultCode)) {
						// never bind
						mHandler.sendEmptyMessage(NEVER_BIND);
					} else if ("1".equals(resultCode)) {
						// has eachbind
						mHandler.sendEmptyMessage(OVER_BIND);
					} else if ("2".equals(resultCode)) {
						// pls login
						mHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e2) {
					e2.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e2) {
					e2.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 登陆方法
	 */
	public void login(final String name, final String pass, final int flag,
			final String device_id) {
		// 保存以便强制登陆时使用
		userName = name;
		passWd = pass;
		// Worker thread: requests the login and decodes the first element of the data array.
		// Success posts 100. Failures set dialogTitle and post MSG_LOGIN, MSG_AUTH_ERROR or
		// MSG_AUTH_CANCEL. Any exception posts MSG_AUTH_COMPLETE, which mHandler turns into
		// network dialog 5.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					User mUser = new User();
					result = lc.requestLogin(name, pass, 0, device_id);
					Log.i("loginActivity", "--->login:" + result.toString());

					// optInt yields 0 when lawyer is absent, which counts as not a lawyer below.
					int isLawyer = result.optInt("lawyer");
					String data = result.optString("data");
					// Parsed before reqType is checked, so data that is not a non-empty JSON array
					// throws JSONException and ends in MSG_AUTH_COMPLETE.
					JSONArray jsonArray = new JSONArray(data);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);

					// Only a response of type 0601 is acted on.
					if (result.getString("reqType").equals("0601")) {
						if (result.getString("data").length() < 1) {
							dialogTitle = "未获取到数据，请重新登录!";
							tipsFactory.dismissLoadingDialog();
							mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
						} else {
							// loginResult 1 means success, and 2 means failure with faileDesc
							// shown in dialog 2. Without loginResult, loginFailCode 4 opens the
							// force-login dialog and any other code opens dialog 2.
							if (jsonObject.has("loginResult")) {
								if (1 == Integer.parseInt(jsonObject
										.getString("loginResult"))) {
									// 登陆成功
									dialogTitle = "登录成功!";

									// The server's user id replaces the typed name from here on;
									// that id is what gets saved and shown.
									userName = jsonObject.optString("UTMPUSERID");
									mUser.setUser_id(userName);
									AppApplication.getApp().setUser(mUser);
									StaticString.appData.setUserName(userName);

									mSp.edit().putString("username", userName)
											.commit();
									// A password login removes any stored password and keeps only
									// the user name for prefilling.
									mSp.edit().remove("password")
											.commit();
									mSp.edit()
											.putString(
													"modifyKeyF",
													jsonObject
															.optString("modifyKeyF"))
											.commit();
									mSp.edit().putBoolean("isLogin", true)
											.commit();
									mSp.edit()
											.putString(
													"loginTime",
													String.valueOf(System
															.currentTimeMillis()))
											.commit();

									if (isLawyer == 1) {
										StaticString.isJoinLawyer = true;
									} else {
										StaticString.isJoinLawyer = false;
									}

									// 成功后获得的数据要保存在 StaticString 静态类中
									StaticString.user_name = userName;
									StaticString.user_passwd = passWd;

									// Both image fields take the same headimgURL value.
									StaticString.head_image_url = jsonObject
											.optString("headimgURL");
									StaticString.user_image_url = jsonObject
											.optString("headimgURL");

									StaticString.my_article_num = jsonObject
											.optString("articleNum");
									StaticString.my_club_num = jsonObject
											.optString("clubNum");
									StaticString.my_email_num = jsonObject
											.optString("mailNum");
									StaticString.my_friend_num = jsonObject
											.optString("friendNum");
									StaticString.my_black_num = jsonObject
											.optString("blackNum");
									StaticString.collect_num = jsonObject
											.optString("favNum");
									StaticString.isLogin = true;

									// Code 100 makes mHandler fetch contacts and close the screen.
									mHandler.sendEmptyMessage(100);
								} else if (2 == Integer.parseInt(jsonObject
										.getString("loginResult"))) {
									dialogTitle = jsonObject
											.getString("faileDesc");
									tipsFactory.dismissLoadingDialog();
									mHandler.sendEmptyMessage(MSG_LOGIN);
								}

							} else if (jsonObject.has("loginFailCode")) {
								// Code 4 leads to the force-login dialog, which resends the
								// userName and passWd kept at the top of this method.
								if (Integer.parseInt(jsonObject
										.getString("loginFailCode")) == 4) {
									dialogTitle = jsonObject
											.getString("faileDesc");
									tipsFactory.dismissLoadingDialog();
									mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
								} else {
									dialogTitle = jsonObject
											.getString("faileDesc");
									tipsFactory.dismissLoadingDialog();
									mHandler.sendEmptyMessage(MSG_LOGIN);
								}
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				} catch (ParseException e) {
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				} catch (WSError e) {
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				}
			}
		}).start();
	}

	/**
	 * Handler.Callback that receives the ShareSDK platform outcomes sent through UIHandler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			// 成功获取到userId
			loadCheck();
		}
			break;
		case MSG_LOGIN: {
			// Formats R.string.logining with msg.obj; an empty message carries null there.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			// 授权取消
			dismissDialog();
			Toast.makeText(LoginActivity.this, R.string.auth_cancel,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			dismissDialog();
			Toast.makeText(LoginActivity.this, R.string.auth_error,
					Toast.LENGTH_SHORT).show();
		}
			break;
		// User info arrived after authorize, so the bind check runs; it reads the user id from
		// platform.
		case MSG_AUTH_COMPLETE: {
			// 授权完成
			loadCheck();
		}
			break;
		}
		return false;
	}

	/**
	 * Starts a ShareSDK login: records type and typeName, clears any still-valid authorization so
	 * the user authorizes again, then asks for the user's info. The result arrives in onComplete,
	 * onError or onCancel.
	 */
	private void authorize(Platform plat, String loadType) {
		if (plat == null) {
			return;
		} else {
			type = loadType;
			// Only codes 1, 2, 3 and 5 get a name here; this screen passes 3 and 5.
			if ("1".equals(type)) {
				typeName = "facebook";
			} else if ("2".equals(type)) {
				typeName = "twitter";
			} else if ("3".equals(type)) {
				typeName = "weibo";
			} else if ("5".equals(type)) {
				typeName = "qzone";
			}
		}
		this.platform = plat;
		if (plat.isValid()) {
			plat.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
		}
		// 设置回调的监听器
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		// Asks for the authorized user's own info, so the listener is called with
		// ACTION_USER_INFOR.
		plat.showUser(null);
		// The progress stays up until a cancel or error closes it, or the bind check's outcome
		// reaches mHandler.
		mProgressDialog.show();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action advances the flow: UIHandler hands MSG_AUTH_COMPLETE to
		// handleMessage(Message), which starts loadCheck. The result map is kept for any action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		resHashMap = res;
		Log.e("onComplete1", "type--->" + type + " , typeName--->" + typeName);
		Log.e("onComplete2", res.toString());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// An error on the user-info action ends in MSG_AUTH_ERROR, which closes the progress and
		// shows the auth_error toast.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A cancel on the user-info action closes the progress and shows the auth_cancel toast.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Builds the managed dialogs opened by showDialog(msg.what) in mHandler. Activity reuses each
	 * id's dialog after it is first created and onPrepareDialog is not overridden, so each dialog
	 * keeps the dialogTitle it was first built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Dialogs 0, 2 and 3 only show dialogTitle, and their OK buttons just close them.
		case 0:
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(R.string.loginTitle);
			emptyInput.setMessage(dialogTitle);
			emptyInput.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 这里用和取消一样的方法，消除对话框。
						}
					});
			dialog = emptyInput.create();

			break;

		case 1:
			// Dialog 1's OK leaves the screen through leaveAfterLogin.
			AlertDialog.Builder sucess = new AlertDialog.Builder(this);
			sucess.setIcon(R.drawable.title);
			sucess.setTitle(R.string.loginTitle);
			sucess.setMessage(dialogTitle);
			sucess.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							leaveAfterLogin();
						}

					});
			dialog = sucess.create();
			break;

		case 2:
			AlertDialog.Builder fail = new AlertDialog.Builder(this);
			fail.setIcon(R.drawable.title);
			fail.setTitle(R.string.loginTitle);
			fail.setMessage(dialogTitle);
			fail.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 这里用和取消一样的方法，消除对话框。
						}
					});
			dialog = fail.create();
			break;
		case 3:
			AlertDialog.Builder noData = new AlertDialog.Builder(this);
			noData.setIcon(R.drawable.title);
			noData.setTitle(R.string.loginTitle);
			noData.setMessage(dialogTitle);

			noData.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 这里用和取消一样的方法
						}
					});
			dialog = noData.create();
			break;
		// Dialog 4, reached through MSG_AUTH_ERROR. No dialog is built when the login preferences
		// already say isLogin; otherwise OK resends the saved credentials.
		case 4:
			// 强制登陆
			if (mSp.getBoolean("isLogin", false)) {
				return null;
			}
			// Get Device ID
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Read again here because the forced request below sends it.
			deviceId = tm.getDeviceId();
			Log.e("msg", "设备号-------------->" + deviceId);
			// 弹出此对话框
			AlertDialog.Builder forceLogin = new AlertDialog.Builder(this);
			forceLogin.setIcon(R.drawable.title);
			forceLogin.setTitle(R.string.loginTitle);
			forceLogin.setMessage(dialogTitle);
			forceLogin.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog.show();
							mProgressDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Flag 1 here, where login() sends 0. The first data
										// element fills the same StaticString fields as a normal
										// login.
										String data = lc.requestLogin(userName,
												passWd, 1, deviceId).optString(
												"data");
										JSONArray jsonArray = new JSONArray(
												data);
										JSONObject jsonObject = (JSONObject) jsonArray
												.get(0);
										// 成功后获得的数据要保存在 StaticString 静态类中
										StaticString.user_name = userName;
										StaticString.user_passwd = passWd;
										StaticString.head_image_url = jsonObject
												.optString("headimgURL");
										StaticString.user_image_url = jsonObject
												.optString("headimgURL");
										StaticString.my_article_num = jsonObject
												.optString("articleNum");
										StaticString.my_club_num = jsonObject
												.optString("clubNum");
										StaticString.my_email_num = jsonObject
												.optString("mailNum");
										StaticString.my_friend_num = jsonObject
												.optString("friendNum");
										StaticString.my_black_num = jsonObject
												.optString("blackNum");
										StaticString.collect_num = jsonObject
												.optString("favNum");
										StaticString.isLogin = true;
										// One editor writes all keys in a single commit; they are
										// the same keys a normal login writes.
										mSp.edit().putString("username", userName)
												.remove("password")
												.putString("modifyKeyF", jsonObject.optString("modifyKeyF"))
												.putBoolean("isLogin", true)
												.putString("loginTime", String.valueOf(System.currentTimeMillis()))
												.commit();
										mHandler.sendEmptyMessage(100);
									} catch (JSONException e) {
										e.printStackTrace();
										StaticString.closeLoading(mProgressDialog);
										// Failures post MSG_AUTH_COMPLETE, which shows network
										// dialog 5 through mHandler.
										mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
									} catch (WSError e) {
										StaticString.closeLoading(mProgressDialog);
										mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
									}

								}
							}).start();

						}
					});
			forceLogin.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 这里用和取消一样的方法，消除对话框。
						}
					});
			dialog = forceLogin.create();
			break;
		// Network dialog 5 uses a fixed message and also closes the progress.
		case 5:
			AlertDialog.Builder wsError = new AlertDialog.Builder(this);
			wsError.setIcon(R.drawable.title);
			wsError.setTitle(R.string.loginTitle);
			wsError.setMessage(R.string.net_bad);
			wsError.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 这里用和取消一样的方法，消除对话框。
						}
					});
			dialog = wsError.create();
			dismissDialog();
			break;
		}

		return dialog;
	}

	/**
	 * Called from dialog 1's OK; finishing sends the result broadcast.
	 */
	protected void leaveAfterLogin() {
		finish();
	}

	/** The session key when this screen opened: a login changes it. */
	private final int startKey = StaticString.appData.getUTMPKEY();

	/**
	 * Screens that open this one with a "fanhui" code listen for cn.abel.action.broadcast: "aaaa"
	 * is 1 after a login (they reload) and 0 when it is left without one (they close).
	 */
	@Override
	public void finish() {
		// Field initializers run when the activity object is built, before onCreate, so startKey
		// holds the key from before this screen. Login() writes a new UTMPKEY, so a bound social
		// login that changes the key sends aaaa 1.
		Intent done = new Intent("cn.abel.action.broadcast");
		// Echoes the caller's fanhui code, or 0 when none was given.
		done.putExtra("fanhui", getIntent().getIntExtra("fanhui", 0));
		done.putExtra("aaaa", StaticString.appData.getUTMPKEY() != startKey ? 1 : 0);
		sendBroadcast(done);
		// 意见反馈 asked for this login (settings set isFanKui): go on to it, as Login does
		if (StaticString.isFanKui && StaticString.appData.getUTMPKEY() != startKey) {
			Intent feedback = new Intent(this,
					com.talmeria.main.zmit2.setting.AboutUsPostingActivity.class);
			feedback.putExtra("boardId", "1");
			feedback.putExtra("islogin", true);
			startActivity(feedback);
		}
		super.finish();
	}

	/**
	 * Plain dialog whose OK only closes it; used for bind-check result 2.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Passes the unbound social identity to UserSelect as the UUID, type and typeName extras.
	 */
	private void toUserSelect() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, UserSelect.class);
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		StaticString.myStartActivity(intent, LoginActivity.this, true);
	}

	/**
	 * Runs on the main thread after OVER_BIND. Unlike login(), it reads the bind-check data as one
	 * JSON object, not an array. It fills StaticString.appData, including the UTMPKEY that
	 * finish() compares, saves the session and the per-platform UUID, then closes the screen.
	 */
	private void Login() {
		try {
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);
			StaticString.appData.setUserName(jsonObject.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));

			StaticString.user_name = jsonObject.optString("UTMPUSERID");
			StaticString.user_passwd = jsonObject.optString(passWord);
			StaticString.head_image_url = jsonObject.optString("headimgURL");
			StaticString.user_image_url = jsonObject.optString("headimgURL");
			StaticString.my_article_num = jsonObject.optString("articleNum");
			StaticString.my_club_num = jsonObject.optString("clubNum");
			StaticString.my_email_num = jsonObject.optString("mailNum");
			StaticString.my_friend_num = jsonObject.optString("friendNum");
			StaticString.my_black_num = jsonObject.optString("blackNum");
			StaticString.collect_num = jsonObject.optString("favNum");
			StaticString.isLogin = true;

			mSp.edit().putString("username", jsonObject.optString("UTMPUSERID")).commit();
			mSp.edit().putString("password", passWord).commit();
			mSp.edit().putBoolean("isLogin", true).commit();
			mSp.edit().putString("modifyKeyF", jsonObject.optString("modifyKeyF")).commit();

			// type is set to a digit 1 to 5 before any bind check. For example, type 4 stores the
			// UUID under UUID_WEIXIN.
			switch (Integer.parseInt(type)) {
			case 1:
				mSp.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				mSp.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				mSp.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				mSp.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			case 5:
				mSp.edit().putString("UUID_QZONE", UUID).commit();
				break;
			}
			dismissDialog();
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the contact list with request 0803 for the signed-in user on a worker thread. On
	 * result 1 the user's stored contacts are deleted and each entry is inserted again, then
	 * LOAD_CONTRACT_SUCCESS carries the list to mHandler. Result 100 and errors post nothing.
	 */
	private void requestMyContract() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					List<User> users = new ArrayList<User>();
					result = lc.requestMyContract("0803",
							StaticString.user_name);
					Log.e("msg", "--result--" + result.toString());
					String returnCode = result.getString("result");
					if ("1".equals(returnCode)) {// 请求成功
						UserDao.deleteMUser(StaticString.user_name);
						String dataString = result.getString("data");

						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup
									.get(i);
							User bean = new User();// ->数据库
							bean.setIsfriend(jsonObject.optString("is_friend"));
							bean.setIsApprove(jsonObject
									.optString("is_approve"));
							bean.setIsShow(jsonObject.optString("is_show"));
							bean.setIs_each(jsonObject.optString("is_each"));
							bean.setAppReason(jsonObject
									.optString("app_reason"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject
									.optString("headimgURL"));
							bean.setNumUserId(jsonObject
									.optString("num_user_id"));
							bean.setUserStatus(jsonObject
									.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUser_id(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject
									.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							users.add(bean);
							UserDao.insert(bean);
						}
						Message msg = new Message();
						msg.what = LOAD_CONTRACT_SUCCESS;
						msg.obj = users;
						mHandler.sendMessage(msg);
					} else if ("100".equals(returnCode)) {// 没有好友
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Both the Facebook callbackManager and a new TwitterAuthClient receive every result; this is
	 * how the Facebook callback and the Twitter logIn callback are reached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);

		Log.e("msg", "twitter调用此方法了");
		TwitterAuthClient authClient = new TwitterAuthClient();
		authClient.onActivityResult(requestCode, resultCode, data);
	}

}
