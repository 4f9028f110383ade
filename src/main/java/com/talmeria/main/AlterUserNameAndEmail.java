/*
 * Registers a new account for a user arriving from a third-party login by collecting a user name
 * and an e-mail address. submit validates both inputs locally, then a worker thread runs
 * checkNewUserName, which asks the server and posts a message code to myHandler. On CAN_REGIST the
 * handler calls regist. regist starts a second thread that sends the registration with the
 * third-party UUID, type and device ID, and its reply also comes back through myHandler.
 * REGIST_NEW_USER_SUCCESS leads to Login, which reads the shared result field, stores the session
 * in StaticString and the "login" preferences, then finishes.
 */
package com.talmeria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.ZmitSecretText;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：同时提交用户名和邮箱
 *
 */
public class AlterUserNameAndEmail extends MBaseActivity{
	private Button usernameSubmit;
	private ImageView back;
	private EditText alterEditText;
	private EditText mailEditText;
	private TextView registTextView;
	private LoadingData loading;//加载动画
	private LogicProxy lc;
	private Bundle bundle;
	private String type;//第三方类型
	private String UUID;
	/**
	 * Shared between threads: checkNewUserName and regist write it on worker threads, and Login
	 * reads it on the UI thread. By that point it holds the registration reply, because regist
	 * assigns it before posting success.
	 */
	private JSONObject result;
	/**
	 * Request type codes sent to LogicProxy: REQTYPE_NEW goes with registNewUser and
	 * CHECK_USERNAME with checkUsername.
	 */
	private static final String REQTYPE_NEW = "1202";//提交类型
	private String userName;//用户名
	private String mail;
	private SharedPreferences SP;
	private static final String CHECK_USERNAME = "1208";	//验证用户名是否重复接口
	//Handler发送消息
	private final static int REGIST_NEW_USER_SUCCESS = 1;	//注册成功
	private final static int CAN_REGIST = 2;				//可以注册
	private final static int USER_ALREADY_EXISTS = 3;		//此平台身份已注册，无需再注册
	private final static int USERNAME_ALREADY_EXISTS = 4;	//新注册的用户名已存在
	private final static int USER_IS_LOGIN = 5;				//用户已经登录
	private final static int LOGIN_ERROR = 6;				//系统错误，请重试
	/**
	 * USERNAME_ILLEGAL and USER_EMAIL_ILLEGAL come only from the name check, while
	 * USER_EMAIL_ALREADY_EXISTS can come from either the check or the registration.
	 */
	private final static int USERNAME_ILLEGAL = 7;			//用户名不符合规范
	private final static int USER_EMAIL_ILLEGAL = 8;			//用户邮箱不符合规范
	private final static int USER_EMAIL_ALREADY_EXISTS = 9;			//用户邮箱已经存在
	private String typeName;
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username_and_email);
		
		//实例化Loading加载动画
		loading = new LoadingData(AlterUserNameAndEmail.this);
		lc = new LogicProxy();
		
		//获取第三方登录的参数
		SP = getSharedPreferences("login", MODE_PRIVATE);
		// getExtras() returns null when the intent carries no extras, so this activity has to be
		// started with UUID, type and typeName supplied.
		bundle = getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		
		Log.e("AlterUserNameAndEmail", "UUID"+UUID+"type"+type);
		
		initView();
	}
	
	/**
	 * 主控件
	 */
	private void initView(){
		initBack();
		initAlterEditText();
		initUserNameSubmit();
		initRegistText();
	}
	
	/**
	 * 隐私策略
	 */
	private void initRegistText() {
		registTextView = (TextView)findViewById(R.id.mit_id_regist_email_secret);
		// Reads the text from the layout first and wraps it in <u> tags, so Html.fromHtml returns
		// it underlined. Any HTML-special characters already in that text are parsed as markup as
		// well.
		registTextView.setText(Html.fromHtml("<u>"+registTextView.getText().toString()+"</u>"));
		
		registTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSecret();
			}
		});
	}
	
	private void goToSecret(){
		Intent i = new Intent();
		i.setClass(this, ZmitSecretText.class);
		// Passes falg = 2 and the title text as extras to ZmitSecretText, and
		// StaticString.myStartActivity starts it with the false argument.
		i.putExtra("falg", 2);
		i.putExtra("titleinfo", "未名空间用户使用条款");
		StaticString.myStartActivity(i, AlterUserNameAndEmail.this,false);
	}

	/**
	 * 提交
	 */
	private void initUserNameSubmit() {
		usernameSubmit = (Button)findViewById(R.id.alter_name_define);
		usernameSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}
	
	/**
	 * Built without a looper argument, so it binds to the UI thread that creates the activity.
	 * Codes posted from the check and registration threads are therefore handled where views and
	 * toasts may be touched.
	 */
	private final Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGIST_NEW_USER_SUCCESS://注册成功
				Toast.makeText(AlterUserNameAndEmail.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
				Login();
				break;
			case CAN_REGIST://验证完毕，可进行注册
				Toast.makeText(AlterUserNameAndEmail.this, "注册中，请稍候...", Toast.LENGTH_SHORT).show();
				// regist is called here on the UI thread, but it only starts its own worker, so
				// the network call stays off this thread. The loading view stays up until the next
				// result code arrives.
				regist();
				break;
			case USER_ALREADY_EXISTS://此平台身份已注册
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此账户已注册或绑定！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN://用户已登录
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ALREADY_EXISTS://注册的用户名已存在
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名已存在！", Toast.LENGTH_SHORT).show();
				break;
			// failDesc is set only by checkNewUserName: its fallback branch or a failed check.
			// Registration failures therefore show the text from the last check, and optString
			// gives "" if the server sent none.
			case LOGIN_ERROR: //系统错误，请重试
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, failDesc, Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "邮箱不符合规范！", Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此邮箱已存在！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 提交修改的用户名
	 */
	private void submit(){
		userName = alterEditText.getText().toString();
		mail = mailEditText.getText().toString();
		
		//用户名必须以字母开头，字母后可接数字
		String PATTERN_USERNAME = "[a-zA-Z]{1}[a-zA-Z]*\\d*";
		boolean isOk = Pattern.matches(PATTERN_USERNAME, userName);
		
		Log.e("submit", "userName--->"+userName + " , mail--->"+mail + " , isOk--->"+isOk);
		
		// The empty checks come before the pattern test, so an empty name gets its own message
		// even though the pattern would reject it too.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mail)){
			Toast.makeText(getApplicationContext(), "邮箱不能为空！", Toast.LENGTH_SHORT).show();
		}else if(!isOk){
			Toast.makeText(getApplicationContext(), "用户名不符合规范！", Toast.LENGTH_SHORT).show();
		}else {
			loading.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The check runs after prepare() and before loop(). The looper is quit first,
					// so loop() returns at once and the thread ends.
					Looper.prepare();
					//去验证当前输入的用户名
					checkNewUserName();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}
	
	/**
	 * 去服务器验证用户名是否重复，为注册做准备
	 */
	private void checkNewUserName(){
		try {
			// result is overwritten here. A network failure (WSError) or a parse failure reaches
			// the catches below, which set a fixed failDesc so the handler has text to show.
			result = lc.checkUsername(CHECK_USERNAME, userName, mail);
			
			Log.e("AlterUserName", "checkNewUserName result---> " + result);
			
			String resultCode = result.getString("result");
			
			// Check endpoint codes: "1" free to register, "7" name taken, "4", "5" and "6" name
			// illegal, "9" e-mail illegal, "10" e-mail taken. Any other code, such as "3", shows
			// the server's failDesc.
			if ("1".equals(resultCode)) {//该用户名可以使用，去注册
				myHandler.sendEmptyMessage(CAN_REGIST);
			}else if("7".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ALREADY_EXISTS);//用户名已存在
			}else if("6".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);//用户名不符合规范
			}else if("5".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			}else if("4".equals(resultCode)){
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			}else if("9".equals(resultCode)){
				myHandler.sendEmptyMessage(USER_EMAIL_ILLEGAL);//邮箱不符合规范
			}else if("10".equals(resultCode)){
				myHandler.sendEmptyMessage(USER_EMAIL_ALREADY_EXISTS);//邮箱已存在
			}else{//处理错误信息
				failDesc = result.optString("failDesc");
				
				myHandler.sendEmptyMessage(LOGIN_ERROR);
			}
		} catch (WSError e) {
			e.printStackTrace();
			failDesc = "系统错误，请稍后重试！";
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
			failDesc = "系统错误，请稍后重试！";
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		}
	}
	
	/**
	 * 去注册，提交注册消息
	 */
	private void regist(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//获取手机IMEI
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
					String IMEI = telephonyManager.getDeviceId();
					
					result = lc.registNewUser(REQTYPE_NEW, UUID, type, userName,mail, IMEI);
					
					Log.e("AlterUserName", "registNewUser result---> " + result);
					
					// The registration endpoint uses its own codes: "4" identity already
					// registered, "2" already logged in, "9" e-mail taken. So a check reply of "9"
					// means an illegal e-mail, while a registration reply of "9" means the e-mail
					// already exists.
					String resultCode = result.getString("result");
					Log.e("msg", "注册获取的结果码："+resultCode);
					if ("1".equals(resultCode)) {//注册成功
						myHandler.sendEmptyMessage(REGIST_NEW_USER_SUCCESS);
					}else if("4".equals(resultCode)){//此身份已注册
						myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
					}else if("2".equals(resultCode)){//用户已登录
						myHandler.sendEmptyMessage(USER_IS_LOGIN);
					}else if("9".equals(resultCode)){//邮箱已存在
						myHandler.sendEmptyMessage(USER_EMAIL_ALREADY_EXISTS);
					}else{
						myHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 登录后为用户绑定
	 */
	private void Login() {
		try {
			// If "data" is absent, getString throws and the catch below only prints the error, so
			// the loading view stays up and the activity stays open.
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);
			// 成功初始化StaticString的数据
			StaticString.appData.setUserName(jsonObject
					.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject
					.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(jsonObject
					.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(jsonObject
					.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(jsonObject
					.optString("UTMPUSERID"));

			StaticString.user_name = jsonObject
					.optString("UTMPUSERID");
			// Third-party logins store this fixed string as the password, both in StaticString and
			// in the saved preferences.
			StaticString.user_passwd = "!@#$%";
			StaticString.head_image_url = jsonObject
					.optString("headimgURL");
			StaticString.my_article_num = jsonObject.optString("articleNum");

			StaticString.my_club_num = jsonObject.optString("clubNum");

			StaticString.my_email_num = jsonObject.optString("mailNum");

			StaticString.my_friend_num = jsonObject.optString("friendNum");

			StaticString.my_black_num = jsonObject.optString("blackNum");

			StaticString.collect_num = jsonObject.optString("favNum");

			StaticString.isLogin = true;

			// 把登录信息存储到本地
			SP.edit()
					.putString("username",
							jsonObject.optString("UTMPUSERID")).commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();
			SP.edit().putString("modifyKeyF", "N").commit();
			// loginTime holds the current epoch milliseconds written as a decimal string, and
			// modifyKeyF is reset to "N" on every registration login.
			SP.edit().putString("loginTime", System.currentTimeMillis()+"").commit();
			
			// type picks the key that keeps the UUID: "1" FACEBOOK, "2" TWITTER, "3" WEIBO, "4"
			// WEIXIN, "5" QZONE. For example, type "5" writes UUID_QZONE, and any other number
			// writes none. A null or non-numeric type makes parseInt throw NumberFormatException,
			// which the JSONException catch does not handle.
			switch (Integer.parseInt(type)) {
			case 1:
				SP.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				SP.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				SP.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				SP.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			case 5:
				SP.edit().putString("UUID_QZONE", UUID).commit();
				break;
			}
			
			// 成功退出
			loading.dismiss();
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 编辑输入框
	 */
	private void initAlterEditText() {
		alterEditText = (EditText)findViewById(R.id.alter_username_text);
		mailEditText = (EditText)findViewById(R.id.alter_email_text);
	}

	/**
	 * 初始返回
	 */
	private void initBack() {
		back = (ImageView)findViewById(R.id.alter_username_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
