/*
 * Signs a user in either with a username and password through LogicProxy.requestLogin, or with a
 * third-party account (a ShareSDK platform, or WeChat OAuth over HTTP) whose id is checked with
 * LogicProxy.reqCheckUUID. All network work runs on short-lived worker threads that report back by
 * posting integer codes to mHandler. mHandler shows toasts and picks between binding, direct login
 * or a tip, then passes the same code to showDialog so onCreateDialog can build the matching
 * alert. ShareSDK results come in through onComplete, onError and onCancel and are relayed by
 * UIHandler to handleMessage, which starts loadCheck. WeChat starts in onResume once
 * StaticString.isGetWxCode is set, then runs getAccessToken, getWxUserId and loadCheck in turn.
 * Each successful login fills StaticString fields and the "login" SharedPreferences before
 * finishing or moving on.
 */
package com.talmeria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.ZmitLostPassword;
import com.talmeria.main.zmit2.home.ZmitRegistEmail;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.setting.AboutUsPostingActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Pattern;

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

/**
 *
 * 登陆界面
 *
 */
public class Login extends MBaseActivity implements Handler.Callback, PlatformActionListener {
	/**
	 * Request type sent with every reqCheckUUID call made by loadCheck.
	 */
	private static final String REQTYPE = "1201";
	/**
	 * Codes 1 to 5 are handled only by handleMessage, which ShareSDK callbacks reach through
	 * UIHandler, so they never collide with mHandler's codes even where the numbers overlap.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Codes 7 to 12 go to mHandler; after its switch they are also passed to showDialog, where
	 * onCreateDialog has no case for them and builds nothing.
	 */
	private static final int NEVER_BIND=7;
	private static final int OVER_BIND=8;
	private static final int USER_IS_LOGIN=9;
	private static final int LOGIN_ERROR=10;
	private static final int  GET_WEIXIN_ID= 11;//获取微信的code和openid
	private static final int GET_WEIXIN_ID_SUCCESS=12;//获取微信的资料成功
	private static final String SCREEN_NAME = "LoginView";
	private static final String EVENT_NAME = "LoginButtonTouchEvent";
	private Button login = null;
	private EditText username = null;
	private EditText passwd = null;
	private String dialogTitle = null;
	private LoadingData mProgressDialog;
	private SharedPreferences mSp;
	private Intent intent = null;
	private TextView tv = null;
	/**
	 * Gateway for both server calls: requestLogin for passwords and reqCheckUUID for third-party
	 * ids.
	 */
	private LogicProxy logic = new LogicProxy();
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	/**
	 * Kept in step with the text fields by the watchers, then re-read and stripped of whitespace
	 * in processLoginData; worker threads and forceLogin read these copies.
	 */
	private String userName = "";
	private String passWd = "";
	/**
	 * Taken from the "fanhui" intent extra and echoed back in every sendCast broadcast.
	 */
	private int fanhui = 0;
	/**
	 * Set to false when the intent's "postcontent" extra is 12345; a successful login then only
	 * finishes instead of opening another screen.
	 */
	private boolean isGoHome = true;// 默认是需要回首页的
	private ImageView weiboLogin;
	private ImageView twitterLogin;
	private ImageView facebookLogin;
	private ImageView qqLogin;
	private ImageView weixinLogin;
	/**
	 * Platform from the latest authorize call; loadCheck reads its stored user id for every type
	 * except WeChat.
	 */
	private Platform platform;
	private HashMap<String, Object> resHashMap;
	/**
	 * Type code sent to the server and used as a switch key in Login(): "1" Facebook, "2" Twitter,
	 * "3" Weibo, "4" WeChat, "5" QZone; typeName is the matching prefix of UUID.
	 */
	private String type;
	private String typeName;
	/**
	 * Built in loadCheck as typeName + "_" + userId and carried to UserSelect or saved by Login().
	 */
	private String UUID;
	private SharedPreferences Sp;
	/**
	 * Latest reqCheckUUID response, kept so Login() can read its "data" once mHandler receives
	 * OVER_BIND.
	 */
	private JSONObject result;
	/**
	 * One client shared by the two WeChat requests, which run one after another.
	 */
	private HttpClient httpClient;
	private IWXAPI api;
	
	/**
	 * Runs on the UI thread for codes relayed through UIHandler; returning false leaves the
	 * message unconsumed by this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// A found user id and a finished info request lead to the same step: checking the
		// third-party id against the server.
		case MSG_USERID_FOUND: {
			         loadCheck();		
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		// Cancel and error both close the progress shown by authorize, so the screen can be used
		// again.
		case MSG_AUTH_CANCEL: {
			dismissDialog();
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			dismissDialog();
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			loadCheck();
			
		}
			break;
		}
		return false;
	}
	/**
	 * Created during construction on the main thread, so every code that worker threads post here
	 * is handled on the UI thread where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Server answered "7": the third-party id has no account yet, so UserSelect receives
			// UUID, type and typeName to bind or register.
			case NEVER_BIND:
				dismissDialog();
				Log.e("NEVER_BIND", "type--->"+type+"typename--->"+typeName+"uuid--->"+UUID);
				Toast.makeText(getApplicationContext(),
						"无绑定账号，请选择用户类型进行绑定或注册", Toast.LENGTH_SHORT).show();
				toUserSelect();
				break;
			// Server answered "1": an account is bound, so Login() reads the profile cached in
			// result.
			case OVER_BIND:
				Toast.makeText(getApplicationContext(),
						"已有绑定账号，直接登陆", Toast.LENGTH_SHORT).show();
				Login();
				break;
			// Server answered "2": per the shown tip strings, the account is in use elsewhere; a
			// plain alert is shown and no login happens.
			case USER_IS_LOGIN:
				dismissDialog();
				showTipDialog(getResources().getString(R.string.SC_TIP),
						getResources().getString(R.string.SC_login_again));
				break;
			case LOGIN_ERROR:
				dismissDialog();
				Toast.makeText(Login.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case GET_WEIXIN_ID:
				// Cleared before the exchange so a later onResume does not start a second token
				// request with the same code.
				StaticString.isGetWxCode=false;
				getAccessToken();
				break;
			case GET_WEIXIN_ID_SUCCESS:
				loadCheck();
				break;
			default:
				break;
			}
			// Runs for every code, including the plain numbers 2 to 5 posted by the password
			// threads, which fall to default above and get their alerts only through showDialog
			// here; the login button is made clickable again for each one.
			super.handleMessage(msg);
			if (!isFinishing()) {
				login.setClickable(true);
				showDialog(msg.what);
			}
			
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must come before setContentView, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_layout_login_new);
		setNeedBackGesture(true);
		// ShareSDK is set up and WeChat is registered before any listener can start an
		// authorization.
		ShareSDK.initSDK(this);
		regToWx();
		httpClient=new DefaultHttpClient();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		mProgressDialog = new LoadingData(this);
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		login = (Button) findViewById(R.id.mit_id_login_button);
		login.setClickable(true);
		username = (EditText) findViewById(R.id.mit_id_login_username);
		passwd = (EditText) findViewById(R.id.mit_id_login_password);
		initView();
		// A "postcontent" of 12345 marks a caller that wants to come back after login, not go
		// home.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			int i = b.getInt("postcontent");
			if (b.containsKey("fanhui")) {
				fanhui = b.getInt("fanhui");
			}
			if (i == 12345) {
				isGoHome = false;
			}
		}

		// A name saved just after registration takes priority over the last login name; clearing
		// isRegist makes that prefill happen only once.
		Sp = getSharedPreferences("register", MODE_PRIVATE);
		if (Sp != null && Sp.getBoolean("isRegist", false)) {
			String userid = Sp.getString("username", null);
			Sp.edit().putBoolean("isRegist", false).commit();
			username.setText(userid);
		} else {
			String spUserName = mSp.getString("username", null);
			if (spUserName != null) {
				username.setText(spUserName);
			}

		}

		// Only tints the button while pressed and released; returning false lets the click still
		// reach myClick.
		login.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					login.setBackgroundColor(0xFF00AAFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					login.setBackgroundColor(0xFF0083BB);
				}
				return false;
			}
		});
		ImageView backView = (ImageView) findViewById(R.id.mit_id_login_back);
		// Keeps userName equal to the field's text after each edit.
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				userName = username.getText().toString();
			}

		});
		// Keeps passWd equal to the field's text after each edit.
		passwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passWd = passwd.getText().toString();
			}

		});
	}

	/**
	 * Wires the register link, the lost-password link and the third-party icons.
	 */
	private void initView() {
		initRegist();
		initMissPWD();
		initThirdPartyLogin();
	}
	/**
	 * 第三方登陆
	 */
	private void initThirdPartyLogin() {
		weiboLogin = (ImageView) findViewById(R.id.zmit_login_weibo);
		weiboLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					authorize(new SinaWeibo(getApplicationContext()), "3");
				} catch (Exception e) {
					Log.e("第三方登陆发生异常", "新浪登陆错误！");
					e.printStackTrace();
				}

			}
		});
		twitterLogin = (ImageView) findViewById(R.id.zmit_login_twitter);
		twitterLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					authorize(new Twitter(getApplicationContext()), "2");
				} catch (Exception e) {
					Log.e("第三方登陆发生异常", "twitter登陆错误！");
					e.printStackTrace();
				}
			}

		});
		facebookLogin = (ImageView) findViewById(R.id.zmit_login_facebook);
		facebookLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					authorize(new Facebook(getApplicationContext()), "1");
				} catch (Exception e) {
					Log.e("第三方登陆发生异常", "facebook登陆错误！");
					e.printStackTrace();
				}
			}
		});
		// The view with id zmit_login_weixin starts QZone authorization with code "5"; WeChat
		// login is not started from these listeners.
		qqLogin = (ImageView) findViewById(R.id.zmit_login_weixin);
		qqLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					authorize(new QZone(getApplicationContext()), "5");
				} catch (Exception e) {
					Log.e("第三方登陆发生异常", "qq登陆错误！");
					e.printStackTrace();
				}
			}
		});

	    }
	/**
	 * Registers the app with the WeChat SDK once per onCreate so WeChat requests can later return
	 * a code to this app.
	 */
	private void regToWx(){
		  api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		  api.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * Trades StaticString.wxLoginCode for an access token on a worker thread, then starts
	 * getWxUserId on a second thread.
	 */
	private void getAccessToken(){
		new Thread(new Runnable() {
			@Override
			public void run() {
	       //获取access_token的链接
				Looper.prepare();
				String urlString="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+"YOUR_WX_APP_ID"+"&secret="+"YOUR_WX_APP_SECRET"+"&code="+StaticString.wxLoginCode+"&grant_type=authorization_code";
				HttpGet httpGet=new HttpGet(urlString);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					if (entity!=null) {
						BufferedReader bf=new BufferedReader(new InputStreamReader(entity.getContent()));
						String line ="";
						// Each response line is parsed as JSON and the last one read wins; a
						// single-line reply leaves exactly that object in wxTokenJson.
						while((line = bf.readLine()) != null){
							StaticString.wxTokenJson=new JSONObject(line);
						}
					    //获取用户资料的链接
						getWxUserId();
					}
				} catch (ClientProtocolException e) {
					
					// Any network or JSON failure ends the flow with LOGIN_ERROR; a response with
					// no entity posts nothing and leaves the progress dialog open.
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (IOException e) {
					
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
			    } catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
		        }
				Looper.myLooper().quit();
				Looper.loop();	
			}
		}).start();	
	}
	/**
	 * Uses the token JSON to fetch the WeChat user profile, whose unionid becomes the third-party
	 * user id.
	 */
	private void getWxUserId(){
		new Thread(new Runnable() {
			@Override
			public void run() {
		       //获取用户资料的链接
				Looper.prepare();
				// optString yields an empty string for a missing key, so a failed token reply
				// still builds a URL, and the empty unionid that follows ends in LOGIN_ERROR.
				String access_token=StaticString.wxTokenJson.optString("access_token");
				String open_id=StaticString.wxTokenJson.optString("openid");
				String urlString="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+open_id;
				HttpGet httpGet=new HttpGet(urlString);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					if (entity!=null) {
						BufferedReader bf=new BufferedReader(new InputStreamReader(entity.getContent()));
						String line ="";
						while((line = bf.readLine()) != null){
							Log.e("getWxUserId", "result--->"+line.toString());
							StaticString.wxUserInfoJson=new JSONObject(line);
							Log.e("wx_userId_json", StaticString.wxUserInfoJson+"");
							String unionid=StaticString.wxUserInfoJson.optString("unionid");
							// Only a non-empty unionid counts as success; type and typeName are
							// set here because WeChat never goes through authorize.
							if(unionid.length()>0){
								type="4";
								typeName="weixin";
								Log.e("getWxUserId", "type--->"+type+"typename-->"+typeName);
								mHandler.sendEmptyMessage(GET_WEIXIN_ID_SUCCESS);
							}else{
								mHandler.sendEmptyMessage(LOGIN_ERROR);
							}
							
						}
                   }
				} catch (ClientProtocolException e) {
					
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (IOException e) {
					
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
			    } catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
		        }
				Looper.myLooper().quit();
				Looper.loop();	
			}
		}).start();	
	}
	/**
	 * Shows progress on the calling UI thread, then asks the server on a worker thread whether the
	 * third-party id is bound and routes the answer to mHandler.
	 */
	private void loadCheck(){
		Log.e("loadCheck", "type--->"+type+"typename--->"+typeName);
		mProgressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String userId;
				// WeChat ids come from the stored profile JSON; every other type reads the id from
				// the authorized platform.
				if("4".equals(type)){
					userId=StaticString.wxUserInfoJson.optString("unionid");
				}else{
					userId=platform.getDb().getUserId();
				}
				
				// Example: typeName "weibo" and userId "12345" give UUID "weibo_12345".
				UUID=typeName+"_"+userId;
				Log.e("loadCheck", "userId--->"+userId+" , UUID--->"+UUID);
				Log.e("loadCheck", "REQTYPE--->"+REQTYPE+" , UUID--->"+UUID+"type--->"+type);
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// The device id is sent along with the type and UUID.
					String DeviceNo = tm.getDeviceId();
					result = logic.reqCheckUUID(REQTYPE, UUID,type,DeviceNo);
					// getString throws JSONException when "result" is missing, which is caught
					// below as LOGIN_ERROR; any value other than "7", "1" or "2" also ends in
					// LOGIN_ERROR.
					String ifbind=result.getString("result");
					//检测是否绑定过和是否被其他帐户登陆过
				    if("7".equals(ifbind)){ 
				    	mHandler.sendEmptyMessage(NEVER_BIND);			    	
					}else if("1".equals(ifbind)){
					    mHandler.sendEmptyMessage(OVER_BIND);
					}else if("2".equals(ifbind)){
						mHandler.sendEmptyMessage(USER_IS_LOGIN);					
				    }else{
				    	mHandler.sendEmptyMessage(LOGIN_ERROR);
				    }
					
				} catch (WSError e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Runs on the UI thread after OVER_BIND. It parses result's "data" string as a profile object,
	 * copies it into StaticString and the "login" preferences, saves UUID under a key for its
	 * platform and finishes.
	 */
	private void Login(){
		try {
			// On a JSONException only the stack trace is printed and the activity stays open with
			// its progress still showing.
			String dataString = result.getString("data");
			JSONObject userinfo = new JSONObject(dataString);
			StaticString.appData.setUserName(userinfo.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(userinfo.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(userinfo.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(userinfo.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(userinfo.optString("UTMPUSERID"));
			StaticString.user_name = userinfo.optString("UTMPUSERID");
			StaticString.user_passwd = userinfo.optString(passWord);
			StaticString.head_image_url = userinfo.optString("headimgURL");
			StaticString.user_image_url = userinfo.optString("headimgURL");
			StaticString.my_article_num = userinfo.optString("articleNum");
			StaticString.my_club_num = userinfo.optString("clubNum");
			StaticString.my_email_num = userinfo.optString("mailNum");
			StaticString.my_friend_num = userinfo.optString("friendNum");
			StaticString.my_black_num = userinfo.optString("blackNum");
			StaticString.collect_num = userinfo.optString("favNum");
			StaticString.isLogin = true;
			mSp.edit()
			.putString("username", userinfo.optString("UTMPUSERID"))
			.commit();
			mSp.edit().putString("password", passWord).commit();
			mSp.edit()
			.putBoolean(
			"isLogin", true).commit();
			mSp.edit()
				.putString("modifyKeyF",
						userinfo.optString("modifyKeyF"))
				.commit();
			// type is always one of "1" to "5" along the paths that reach here, so parseInt
			// succeeds; each platform keeps its own UUID key.
			switch (Integer.parseInt(type)) {
			case 1:// Facebook 
				mSp.edit().putString("UUID_FACEBOOK", UUID)
				.commit();
				break;
			case 2:// Twitter
				mSp.edit().putString("UUID_TWITTER", UUID)
				.commit();
				break;
			case 3:// 新浪微博
				mSp.edit().putString("UUID_WEIBO", UUID)
				.commit();
				break;
			case 4:// 微信
				mSp.edit().putString("UUID_WEIXIN", UUID)
				.commit();
				break;
			case 5:// qq空间
				mSp.edit().putString("UUID_QZONE", UUID)
				.commit();
				break;
			default:
				break;
			}
			dismissDialog();
			finish();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}			
	}
	/**
	 * Hands the unbound id and its type to UserSelect.
	 */
	private void toUserSelect(){
		Intent intent=new Intent();
		intent.setClass(this, UserSelect.class);
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		StaticString.myStartActivity(intent, this, true);	
	}
	 
	/**
	 * Starts a ShareSDK user-info request for the given platform; its result comes back through
	 * onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat,String type) {
		if (plat == null) {
			return;
		}else {
			// typeName is set for codes "1", "2", "3" and "5"; "4" is not passed here.
			this.type=type;
			if("1".equals(this.type)){
				this.typeName="facebook";
			}else if("2".equals(this.type)){
				this.typeName="twitter";
			}else if("3".equals(this.type)){
				this.typeName="weibo";
			}else if("5".equals(this.type)){
				this.typeName="qzone";
			}
			platform = plat;
			//判断指定平台是否已经完成授权
			if(plat.isValid()) {
				plat.removeAccount();
			}
			plat.setPlatformActionListener(Login.this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			// showUser(null) asks for the signed-in user's own profile, which is the
			// ACTION_USER_INFOR action the callbacks check for.
			plat.showUser(null);
			mProgressDialog.show();
			
		}
}
	/**
	 * Only the user-info action is relayed, through UIHandler, to handleMessage on the UI thread,
	 * where loadCheck runs.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> resultMap) {
		if(action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		resHashMap=resultMap;
		Log.e("onComplete1", "type--->"+type+" , typeName--->"+typeName);
		Log.e("onComplete2", resultMap.toString());
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}
	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	private TextView regist;

	private TextView missPassword;

	private String passWord;

	/**
	 * Tapping the register text opens the email registration screen.
	 */
	private void initRegist() {
		regist = (TextView) findViewById(R.id.login_regist);
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				regist();
			}
		});

	}

	/**
	 * Tapping the lost-password text opens the password recovery screen.
	 */
	private void initMissPWD() {
		missPassword = (TextView) findViewById(R.id.login_miss_pwd);
		missPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				misPwd();
			}
		});

	}

	/**
	 * When the "login" preferences mark a previous login, fills both fields from the saved values
	 * and, after a one-second pause on a worker thread, runs processLoginData.
	 */
	private void autoLogin() {

		mSp = getSharedPreferences("login", MODE_PRIVATE);
		final String password = mSp.getString("password", null);
		final String spUserName = mSp.getString("username", null);
		boolean isLogin = mSp.getBoolean("isLogin", false);
		if(isLogin){
			passwd.setText(password);
			username.setText(spUserName);
			mProgressDialog = new LoadingData(this);
			mProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						processLoginData(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					}
			}).start();
		}
		
	}
	/**
	 * Click handler chosen by view id; it covers the back icon, the login button and the register
	 * and lost-password buttons.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {

		switch (target.getId()) {
		case R.id.mit_id_login_back:
			sendCast(0);
			finish();
			break;
		case R.id.mit_id_login_button:
			// The button stays disabled until mHandler or the empty-input branch makes it
			// clickable again, which blocks a second request while one is running.
			login.setClickable(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			mProgressDialog.show();
			AppApplication.setEvent(Login.this, EVENT_NAME);
			processLoginData(0);
			break;

		case R.id.mit_id_login_regist_button:
			regist();
			break;
		case R.id.mit_id_login_miss_pwd_button:
			misPwd();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens ZmitLostPassword.
	 */
	private void misPwd() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitLostPassword.class);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Opens ZmitRegistEmail.
	 */
	private void regist() {

		Intent intent = new Intent();
		intent.setClass(this, ZmitRegistEmail.class);
		StaticString.myStartActivity(intent, this, false);

	}
	
	/**
	 * Validates the fields, then sends requestLogin with mode 0 on a worker thread and posts a
	 * dialog code for each outcome: 2 failure, 3 no data, 4 forced-login prompt, 5 network or
	 * parse error.
	 */
	private void processLoginData(int macCheck) {
		userName=username.getText().toString();
		passWd = passwd.getText().toString();
		// Empty input is checked before any whitespace is stripped and never reaches the server;
		// dialog 0 shows the message placed in dialogTitle.
		if("".equals(userName)||"".equals(passWd)){
		    dialogTitle = "用户名或密码不能为空";
		    StaticString.closeLoading(mProgressDialog);
			showDialog(0);
			login.setClickable(true);
		}else{
			// The pattern matches every run of whitespace, so " bob 1 " becomes "bob1"; the
			// password is stripped the same way.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			userName = p.matcher(userName).replaceAll("");
			passWd = p.matcher(passWd).replaceAll("");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = logic.requestLogin(userName, passWd, 0,null);
						JSONArray array = null;
						JSONObject json = null;
						Log.e("", "login  result" + result.toString()
								+ "login  :" + result.optJSONArray("data"));
						  String data= result.optString("data");
						// "data" holds a JSON array as text, and only its first object is read.
						array = new JSONArray(data);
						Log.e("", "login  result "+ data.toString());
						json = (JSONObject) array.get(0);
						// Responses with any other reqType are ignored and post no code.
						if (result.getString("reqType").equals("0601")) {
							if (result.getString("data").length() < 1) {
								dialogTitle = "未获取到数据，请重新登录!";
								StaticString.closeLoading(mProgressDialog);
								mHandler.sendEmptyMessage(3);
							} else if (json.has("loginResult")) {
								// loginResult 1 is success and 2 a failure whose text comes from
								// faileDesc.
								if (1 == (Integer.parseInt(json
										.getString("loginResult")))) {
									dialogTitle = "登录成功!";
									userName = json.optString("UTMPUSERID");
									Log.e("", "login  result " + userName);
									StaticString.appData.setUserName(userName);
									// After a password login the saved password is removed, while
									// the user name, modifyKeyF, login time in milliseconds and
									// the isLogin flag are kept.
									mSp.edit().putString("username", userName).commit();
									mSp.edit().remove("password")
											.commit();
									mSp.edit()
											.putString("modifyKeyF",
													json.optString("modifyKeyF"))
											.commit();
									mSp.edit()
									.putString(
									"loginTime", String.valueOf(System.currentTimeMillis()) )
									.commit();
									mSp.edit()
									.putBoolean(
									"isLogin", true).commit();
									StaticString.user_name = userName;
									StaticString.user_passwd = passWd;
									StaticString.head_image_url = json.optString("headimgURL");
									StaticString.user_image_url = json.optString("headimgURL");
									StaticString.my_article_num = json.optString("articleNum");
									StaticString.my_club_num = json.optString("clubNum");
									StaticString.my_email_num = json.optString("mailNum");
									StaticString.my_friend_num = json.optString("friendNum");
									StaticString.my_black_num = json.optString("blackNum");
									StaticString.collect_num = json.optString("favNum");
									// A caller that asked to return gets a plain finish; otherwise
									// StaticString.isFanKui chooses between the posting screen on
									// board "1" and JiaYeActivity.
									if (!isGoHome) {
										StaticString.isLogin = true;
										finish();
									} else {
										if (StaticString.isFanKui) {
											StaticString.isLogin = true;
											Intent loginIntent = new Intent();
											loginIntent
													.setClass(
															Login.this,
															AboutUsPostingActivity.class);
											loginIntent.putExtra("boardId",
													"1");
											loginIntent.putExtra("islogin",
													true);
											StaticString.myStartActivity(loginIntent,
													Login.this, true);
										} else {
											StaticString.isLogin = true;
											Intent loginIntent = new Intent();
											loginIntent.setClass(Login.this,
													JiaYeActivity.class);
											loginIntent.putExtra("islogin",
													true);
											StaticString.myStartActivity(loginIntent,
													Login.this, true);
										}
										StaticString.closeLoading(mProgressDialog);
									}

								} else if (2 == (Integer.parseInt(json
										.getString("loginResult")))) {
									dialogTitle = json.getString("faileDesc");
									StaticString.closeLoading(mProgressDialog);
									mHandler.sendEmptyMessage(2);

								}
							} else if (json.has("loginFailCode")) {
								// Failure code 4 leads to dialog 4, which offers a forced login;
								// any other code uses the plain failure dialog 2.
								if (Integer.parseInt(json
										.getString("loginFailCode")) == 4) {
									dialogTitle = json.getString("faileDesc");
									StaticString.closeLoading(mProgressDialog);
									mHandler.sendEmptyMessage(4);
								} else {
									dialogTitle = json.getString("faileDesc");
									StaticString.closeLoading(mProgressDialog);
									mHandler.sendEmptyMessage(2);
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						StaticString.closeLoading(mProgressDialog);
						mHandler.sendEmptyMessage(5);
					} catch (ParseException e) {
						e.printStackTrace();
						StaticString.closeLoading(mProgressDialog);
						mHandler.sendEmptyMessage(5);
					} catch (WSError e) {
						e.printStackTrace();
						StaticString.closeLoading(mProgressDialog);
						mHandler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the alert for each code passed to showDialog; every alert shows dialogTitle except
	 * case 5, which uses a fixed network message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(R.string.loginTitle);
			emptyInput.setMessage(dialogTitle);
			emptyInput.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			dialog = emptyInput.create();
			break;
		case 1:
			AlertDialog.Builder success = new AlertDialog.Builder(this);
			success.setIcon(R.drawable.title);
			success.setTitle(R.string.loginTitle);
			success.setMessage(dialogTitle);
			success.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Tapping OK on the success dialog continues with the same navigation
							// used after a forced login.
							leaveAfterLogin();
							  
						}
					});
			dialog = success.create();
			break;
		case 2:
			AlertDialog.Builder fail = new AlertDialog.Builder(this);
			fail.setIcon(R.drawable.title);
			fail.setTitle(R.string.loginTitle);
			fail.setMessage(dialogTitle);
			fail.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			dialog = fail.create();
			break;
		case 3:
			AlertDialog.Builder noData = new AlertDialog.Builder(Login.this);
			noData.setIcon(R.drawable.title);
			noData.setTitle(R.string.loginTitle);
			noData.setMessage(dialogTitle);
			noData.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			dialog = noData.create();
			break;
		case 4:
			  // When the preferences already mark a login, the forced login runs at once without
			  // asking, and no dialog is returned.
			  boolean isLogin=mSp.getBoolean("isLogin", false);
			  if(isLogin){
				  forceLogin();
				  dialog=null;
			  	}else {
				AlertDialog.Builder forceLogin = new AlertDialog.Builder(
						Login.this);
				forceLogin.setIcon(R.drawable.title);
				forceLogin.setTitle(R.string.loginTitle);
				forceLogin.setMessage(dialogTitle);
				forceLogin.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								//强制登陆
								mProgressDialog.show();
								mProgressDialog.show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Mode 1 repeats the login as a forced one using the
											// stored userName and passWd.
											JSONObject result = logic
													.requestLogin(userName,
															passWd, 1,null);
											JSONArray array = null;
											JSONObject json = null;
											String data = result
													.optString("data");
											array = new JSONArray(data);

											json = (JSONObject) array.get(0);
											StaticString.user_name = userName;
											StaticString.user_passwd = passWd;
											StaticString.head_image_url = json.optString("headimgURL");
											StaticString.user_image_url = json.optString("headimgURL");
											StaticString.my_article_num = json.optString("articleNum");
											StaticString.my_club_num = json.optString("clubNum");
											StaticString.my_email_num = json.optString("mailNum");
											StaticString.my_friend_num = json.optString("friendNum");
											StaticString.my_black_num = json.optString("blackNum");
											StaticString.collect_num = json.optString("favNum");
											leaveAfterLogin();
										} 
										catch (JSONException e1) {
										e1.printStackTrace();
										StaticString.closeLoading(mProgressDialog);
										mHandler.sendEmptyMessage(5);
										} catch (WSError e) {
										StaticString.closeLoading(mProgressDialog);
										mHandler.sendEmptyMessage(5);
										}
									}
								}).start();
							}
						});
				forceLogin.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				dialog = forceLogin.create();
			 }
			break;
		case 5:
			AlertDialog.Builder wsError = new AlertDialog.Builder(Login.this);
			wsError.setIcon(R.drawable.title);
			wsError.setTitle(R.string.loginTitle);
			wsError.setMessage(R.string.net_bad);
			wsError.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			dialog = wsError.create();
			// Closes the progress dialog at the same time as the network error alert is built.
			dismissDialog();
			break;
		// Code 6 only makes the login button clickable again and creates no dialog.
		case 6:
			login.setClickable(true);
			break;
		}
		return dialog;
	}
	/**
	 * 创建、做强制登陆的请求
	 */
	private void forceLogin(){
		mProgressDialog.show();
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = logic.requestLogin(userName,passWd, 1,null);
					String data = result.optString("data");
					JSONArray array = new JSONArray(data);
					JSONObject json = (JSONObject) array.get(0);
					StaticString.user_name = userName;
					StaticString.user_passwd = passWd;
					StaticString.head_image_url = json.optString("headimgURL");
					StaticString.user_image_url = json.optString("headimgURL");
					StaticString.my_article_num = json.optString("articleNum");
					StaticString.my_club_num = json.optString("clubNum");
					StaticString.my_email_num = json.optString("mailNum");
					StaticString.my_friend_num = json.optString("friendNum");
					StaticString.my_black_num = json.optString("blackNum");
					StaticString.collect_num = json.optString("favNum");
					leaveAfterLogin();
				} 
				catch (JSONException e1) {
				e1.printStackTrace();
				StaticString.closeLoading(mProgressDialog);
				mHandler.sendEmptyMessage(5);
				} catch (WSError e) {
				StaticString.closeLoading(mProgressDialog);
				mHandler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	/**
	 * 强制登陆、第一次登陆的“回家”逻辑
	 */
	protected void leaveAfterLogin() {
		if (!isGoHome) {
			finish();
		} else {
			if (StaticString.isFanKui) {
				Intent loginIntent = new Intent();
				StaticString.isLogin = true;
				loginIntent.setClass(Login.this,AboutUsPostingActivity.class);
				loginIntent.putExtra("boardId", "1");
				loginIntent.putExtra("islogin", true);
				StaticString.myStartActivity(loginIntent, Login.this, true);
			} else {
				 Intent loginIntent = new Intent();
				StaticString.isLogin = true;
				loginIntent.setClass(Login.this, JiaYeActivity.class);
				loginIntent.putExtra("islogin", true);
				StaticString.closeLoading(mProgressDialog);
				StaticString.myStartActivity(loginIntent, Login.this, true);
			}
		}
	}
	/**
	 * Null-guarded so it can run before mProgressDialog is created.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
	}}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		MobclickAgent.onResume(this);
		// A set isGetWxCode flag means a WeChat code is waiting in StaticString.wxLoginCode;
		// progress stays up until the chain that GET_WEIXIN_ID starts reaches a result.
		if(StaticString.isGetWxCode){
			mProgressDialog.show();
			Log.e("login", "onResume+isGetWxCode--->"+StaticString.wxLoginCode);
			mHandler.sendEmptyMessage(GET_WEIXIN_ID);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	public void onBackPressed() {
		sendCast(0);
		finish();
	}

	/**
	 * Broadcasts on action "cn.abel.action.broadcast" with i under "aaaa" and the stored fanhui
	 * value, for any receiver of that action.
	 */
	private void sendCast(int i) {
		Intent intent = new Intent();
		intent.setAction("cn.abel.action.broadcast");
		Log.e("", "resultcode send");
		intent.putExtra("aaaa", i);
		intent.putExtra("fanhui", fanhui);
		sendBroadcast(intent);
	}

	/**
	 * A one-off alert outside the showDialog ids, so it is created fresh on every call.
	 */
	private void showTipDialog(String title, String text) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

}
