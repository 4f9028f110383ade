/*
 * Lets a user who arrived through a third-party login enter a user name, and records the login
 * when a success message arrives. onCreate reads UUID, type and typeName from the starting
 * intent's extras, then wires up the back button, the text field and the submit button. Submitting
 * a non-empty name shows the loading view and starts a background thread. myHandler turns message
 * codes into toasts on the UI thread. On REGIST_NEW_USER_SUCCESS it calls Login, which reads the
 * data object from result, fills StaticString and the "login" preferences, and closes the
 * activity.
 */
package com.talmeria.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名，包含修改和提交的错误码说明
 *
 */
public class AlterUserName extends MBaseActivity{
	private Button usernameSubmit;
	private ImageView back;
	private EditText alterEditText;
	private LoadingData loading;//加载动画
	private LogicProxy lc;
	private Bundle bundle;
	private String type;//第三方类型
	private String UUID;
	/**
	 * Holds the last server response. Login expects it to have a "data" member whose value is
	 * itself a JSON string, and reads it whenever REGIST_NEW_USER_SUCCESS is handled.
	 */
	private JSONObject result;
	private static final String REQTYPE_NEW = "1202";//提交类型
	private String userName;//用户名
	private SharedPreferences SP;
	private static final String CHECK_USERNAME = "1208";	//验证用户名是否重复接口
	//Handler发送消息
	private final static int REGIST_NEW_USER_SUCCESS = 1;	//注册成功
	private final static int CAN_REGIST = 2;				//可以注册
	private final static int USER_ALREADY_EXISTS = 3;		//此平台身份已注册，无需再注册
	private final static int USERNAME_ALREADY_EXISTS = 4;	//新注册的用户名已存在
	private final static int USER_IS_LOGIN = 5;				//用户已经登录
	private final static int LOGIN_ERROR = 6;				//系统错误，请重试
	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username);
		
		//实例化Loading加载动画
		loading = new LoadingData(AlterUserName.this);
		lc = new LogicProxy();
		
		//获取第三方登录的参数
		SP = getSharedPreferences("login", MODE_PRIVATE);
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with the UUID, type and typeName extras.
		bundle = getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		
		Log.e("AlterUserName", "UUID"+UUID+"type"+type);
		
		initView();
	}
	
	/**
	 * 主控件
	 */
	private void initView(){
		initBack();
		initAlterEditText();
		initUserNameSubmit();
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
	 * A Handler built without a looper argument binds to the looper of the thread that creates it.
	 * This field is initialised with the activity on the UI thread, so handleMessage runs there
	 * and may show toasts and dismiss the loading view even when a worker thread sent the message.
	 */
	private final Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The loading view is left up here; Login dismisses it only after the login data has
			// been stored.
			case REGIST_NEW_USER_SUCCESS://注册成功
				Toast.makeText(AlterUserName.this, "新用户注册成功", Toast.LENGTH_SHORT).show();
				Login();
				break;
			// Only a toast is shown, so the loading view stays visible.
			case CAN_REGIST://验证完毕，可进行注册
				Toast.makeText(AlterUserName.this, "注册中，请稍候...", Toast.LENGTH_SHORT).show();
				break;
			case USER_ALREADY_EXISTS://此平台身份已注册
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "此账户已注册或绑定！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN://用户已登录
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ALREADY_EXISTS://注册的用户名已存在
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "用户名已存在！", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR: //系统错误，请重试
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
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
		
		Log.e("submit", "userName--->"+userName);
		
		// Only an empty field is rejected; a name made only of spaces passes, because the text is
		// not trimmed.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}else {
			loading.show();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}).start();
			
		}
		
	}
	
	/**
	 * 登录后为用户绑定
	 */
	private void Login() {
		try {
			// getString throws JSONException if "data" is absent. The catch below only prints it,
			// which leaves the loading view shown and the activity open.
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
			// Third-party logins store this fixed string as the password, both here and in the
			// preferences below.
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
			StaticString.isNewUser = true;

			// 把登录信息存储到本地
			SP.edit()
					.putString("username",
							jsonObject.optString("UTMPUSERID")).commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();
			
			// type picks the preference key that keeps the UUID: "1" FACEBOOK, "2" TWITTER, "3"
			// WEIBO, "4" WEIXIN. For example, type "3" stores the UUID under UUID_WEIBO, and any
			// other number stores nothing. parseInt throws NumberFormatException if type is null
			// or not numeric, and that exception is not caught here.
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
