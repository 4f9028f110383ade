/*
 * A login screen that reads the typed user name and password, removes all whitespace from them and
 * sends the login request on a background thread through LogicProxy. The worker parses the first
 * object of the response's "data" array. On success it stores the account in shared preferences,
 * StaticString and the Person singleton, then opens ZmitJiayeIndex. On failure the worker writes
 * the text to show into dialogTitle and posts a dialog id to loginHandler, which shows the
 * matching dialog from onCreateDialog on the main thread. loginButton is made unclickable while a
 * request runs and is made clickable again when a result message is handled.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginZmit extends MBaseActivity{
	private Button loginButton;
	private LinearLayout registerButton;
	private LinearLayout missPwdButton;
	private EditText userNameET;
	private EditText passwordET;
	private LogicProxy logic = new LogicProxy();
	
	private String username;
	/**
	 * Message text for dialogs 0 to 4. It must be set before the dialog id is shown, because
	 * onCreateDialog reads it when it builds the dialog.
	 */
	private String dialogTitle = "";
	private String articlenum;
	private String password;
	/**
	 * Progress dialog made anew by each login() call. It stays null until the first attempt, which
	 * is why dismissDialog() checks it.
	 */
	private ProgressDialog loginDialog;
	private SharedPreferences loginSP;
	private Handler loginHandler;
	private String iconurl;
	/**
	 * Read once in onCreate and sent with every login request, including the forced retry.
	 */
	private String deviceId; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_login);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		getView();
		// The handler is created on the main thread, so messages posted from the worker threads
		// run here on the UI. msg.what is the dialog id, and the check skips showing a dialog once
		// the activity is finishing.
		loginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!isFinishing()){
					loginButton.setClickable(true);
					showDialog(msg.what);
					dismissDialog();
				}
			}
		};
	}
	/**
	 * Binds the views and keeps the username and password fields in step with the text boxes. It
	 * also pre-fills the user name saved under "username" in the "login" preferences by the last
	 * successful login.
	 */
	public void getView(){
		userNameET = (EditText) findViewById(R.id.mit_id_login_username);
		passwordET = (EditText) findViewById(R.id.mit_id_login_password);
		loginButton = (Button)findViewById(R.id.mit_id_login_button);
		registerButton = (LinearLayout) findViewById(R.id.mit_id_login_regist_button);
		missPwdButton = (LinearLayout) findViewById(R.id.mit_id_login_miss_pwd_button);
		userNameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				username = userNameET.getText().toString();
			}
		});
		passwordET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				password = passwordET.getText().toString();
			}
		});
		loginSP = getSharedPreferences("login", MODE_PRIVATE);
		username = loginSP.getString("username", null);
		if(username!=null){
			userNameET.setText(username);
		}
	}
	/**
	 * Routes a click by the view's id; ids not listed here are ignored.
	 */
	public void loginOnClick(View target) throws JSONException, ParseException, IOException{
		switch (target.getId()) {
		case R.id.mit_id_login_button:
			login();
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
	private void misPwd() {
		Intent intent = new Intent();
		intent.setClass(this, ZmitGetPwdByEmailAdd.class);
		StaticString.myStartActivity(intent, this, false);					
	}
	private void regist() {
		Intent regist = new Intent();
		regist.setClass(this, ZmitRegistEmail.class);
		StaticString.myStartActivity(regist, this, false);					
	}
	/**
	 * The button stays unclickable until loginHandler handles a result or the empty-input branch
	 * of processLoginData re-enables it, so repeated taps do not start overlapping requests.
	 */
	private void login(){
		loginButton.setClickable(false);
		InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		loginDialog = new ProgressDialog(LoginZmit.this);
		loginDialog.setIcon(R.drawable.title);
		loginDialog.setTitle(R.string.zmit_isLogin);
		loginDialog.setMessage(getString(R.string.ProgressDialog_message));
		loginDialog.show();
		processLoginData(0);
		
	}
	private void processLoginData(final int loginFlag) {
		// Takes the values straight from the text boxes instead of relying on the fields the
		// watchers filled.
		username = userNameET.getText().toString();
		password = passwordET.getText().toString();
		if(!"".equals(username) && !"".equals(password)){
			// Removes every whitespace character anywhere in the text, so " bob smith\n" becomes
			// "bobsmith"; the empty matches of \s* replace nothing.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(username);
			username = m.replaceAll("");
			Matcher n = p.matcher(password);
			password=n.replaceAll("");
			
			new Thread(new Runnable() {			
				@Override
				public void run() {
					try {
						// The third argument is 0 for a normal attempt; dialog 4 repeats the
						// request with 1.
						JSONObject result = logic.requestLogin(username, password, 0,deviceId);
						Log.e("", "login  result"+result.toString()+"login  :"+result.optJSONArray("data"));
						
						// "data" holds a JSON array as a string, and only its first element is
						// read. A value that does not parse, or an empty array, throws
						// JSONException, which is reported as dialog 5.
						String data=result.getString("data");
						  JSONArray jsonArray=new JSONArray(data); 
						  Log.e("", "login  result "+data.toString());
						  JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						// The response is acted on only when reqType is "0601"; for any other
						// value no handler message is sent.
						if(result.optString("reqType").equals("0601")){
							if(result.optString("data").length()<1){
								dialogTitle = getResources().getString(R.string.zmit_empty_data_login_again);
								loginHandler.sendEmptyMessage(3);		
							}else if(jsonObject.has("loginResult")){
								// A loginResult of 1 means success. A loginResult of 2 shows the
								// server's faileDesc text in dialog 2.
								if(1 == Integer.parseInt(jsonObject.optString("loginResult"))){
									dialogTitle = getResources().getString(R.string.zmit_login_success);
									// The id returned by the server replaces the typed name. It is
									// saved so that getView pre-fills it next time.
									username = jsonObject.getString("UTMPUSERID");
									Log.e("", "login  result "+username);
									StaticString.appData.setUserName(username);
									loginSP.edit().putString("username", username).commit();
									
									StaticString.user_name = username;
									StaticString.user_passwd = password; 
									iconurl = jsonObject.optString("headimgURL");
									Log.e("", "headimageurl "+iconurl);
									articlenum = jsonObject.optString("articleNum");
									// The shared Person instance is initialised with the
									// application context before the profile values are set.
									Person person = Person.getInstance();
									person.init(getApplicationContext());
									person.setUserName(username);
									person.setNickName(jsonObject.optString("nickName"));
									person.setUserIconUrl(iconurl);
									person.setMyArticleNum(articlenum);
									Intent login = new Intent();
									login.setClass(LoginZmit.this, ZmitJiayeIndex.class);
									login.putExtra("userName", username);
									login.putExtra("iconUrl", iconurl);
									login.putExtra("articleNum", articlenum);
									// Success opens the home screen directly from this thread
									// without showing dialog 1.
									StaticString.myStartActivity(login, LoginZmit.this, false);					
									dismissDialog();
								}else if(2 == Integer.parseInt(jsonObject.getString("loginResult"))){
									dialogTitle = jsonObject.getString("faileDesc");
									loginHandler.sendEmptyMessage(2);
								}
							}else if(jsonObject.has("loginFailCode")){
								if(Integer.parseInt(jsonObject.getString("loginFailCode")) == 4){
									dialogTitle = jsonObject.getString("faileDesc");
									loginHandler.sendEmptyMessage(4);
								}else{
									dialogTitle = jsonObject.getString("faileDesc");
									loginHandler.sendEmptyMessage(2);
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loginHandler.sendEmptyMessage(5);
					} catch (ParseException e) {
						e.printStackTrace();
						loginHandler.sendEmptyMessage(5);
					} catch (WSError e) {
						e.printStackTrace();
						loginHandler.sendEmptyMessage(5);
					}
				}
			}).start();
		}else{
			dialogTitle = getResources().getString(R.string.zmit_empty_username_password);
			showDialog(0);
			dismissDialog();
			loginButton.setClickable(true);
		}
		
	}
	
	/**
	 * Builds the dialog for an id given to showDialog. The Activity keeps a managed dialog once it
	 * is built, so a later showDialog with the same id reuses the message read from dialogTitle
	 * the first time. Each case also closes the progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0://请输入完整的用户名及密码。
			Builder emptyInput = new AlertDialog.Builder(this);  //创建对话框
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(R.string.loginTitle);
			emptyInput.setMessage(dialogTitle);
			emptyInput.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {												
				}
			});
			dialog = emptyInput.create();
			dismissDialog();		
			break;
		case 1://登陆成功。
			Builder sucess = new AlertDialog.Builder(this);  //创建对话框
			sucess.setIcon(R.drawable.title);
			sucess.setTitle(R.string.loginTitle);
			sucess.setMessage(dialogTitle);
			sucess.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// Opens the home screen with the values kept from the last successful
					// response.
					Intent login = new Intent();
					login.setClass(LoginZmit.this, ZmitJiayeIndex.class);
					login.putExtra("userName", username);
					login.putExtra("iconUrl", iconurl);
					login.putExtra("articleNum", articlenum);
					StaticString.myStartActivity(login, LoginZmit.this, true);					
					dismissDialog();
				}
			});
			dialog = sucess.create();
			dismissDialog();
			break;
		case 2://登陆失败。请核对您的用户名及密码。
			Builder fail = new AlertDialog.Builder(this);  //创建对话框
			fail.setIcon(R.drawable.title);
			fail.setTitle(R.string.loginTitle);
			fail.setMessage(dialogTitle);
			fail.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			});
			dialog = fail.create();
			dismissDialog();
			break;
		case 3://获取登录信息为空，请重新登录。
			Builder noData = new AlertDialog.Builder(this);  //创建对话框
			noData.setIcon(R.drawable.title);
			noData.setTitle(R.string.loginTitle);
			noData.setMessage(dialogTitle);
			noData.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					
				}
			});
			dialog = noData.create();
			dismissDialog();
			break;
		// OK repeats the request in forced mode, 1, with the username and password kept from the
		// first attempt; Cancel only closes the dialog.
		case 4://强制登录
			Builder forceLogin = new AlertDialog.Builder(this);  //创建对话框
			forceLogin.setIcon(R.drawable.title);
			forceLogin.setTitle(R.string.loginTitle);
			forceLogin.setMessage(dialogTitle);
			forceLogin.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable() {			
						@Override
						public void run() {
							try {
								JSONObject result = logic.requestLogin(username, password, 1,deviceId);
								  String data=result.getString("data");
								  JSONArray jsonArray=new JSONArray(data); 
								  Log.e("", "login  result "+data.toString());
								  JSONObject jsonObject = (JSONObject) jsonArray.get(0);
								if(result.optString("reqType").equals("0601")){
								}
									// Here the checks do not depend on reqType. Only a loginResult
									// of 1 is acted on, and unlike the normal path it does not
									// update Person.
									if(result.optString("data").length()<1){
										dialogTitle = getResources().getString(R.string.zmit_empty_data_login_again);
										loginHandler.sendEmptyMessage(3);
									}
									// For example, loginResult "1" passes this check, while "2" or
									// a missing loginResult sends no message.
									if(jsonObject.has("loginResult") && 1 == Integer.parseInt(jsonObject.optString("loginResult"))){
										dialogTitle = getResources().getString(R.string.zmit_login_success);
										username = jsonObject.getString("UTMPUSERID");
										Log.e("", "login  result "+username);
										StaticString.appData.setUserName(username);
										loginSP.edit().putString("username", username).commit();
										StaticString.user_name = username;
										StaticString.user_passwd = password; 
										iconurl = jsonObject.optString("headimgURL");
										Log.e("", "headimageurl "+iconurl);
										articlenum = jsonObject.optString("articleNum");
										Intent login = new Intent();
										login.setClass(LoginZmit.this, ZmitJiayeIndex.class);
										login.putExtra("userName", username);
										login.putExtra("iconUrl", iconurl);
										login.putExtra("articleNum", articlenum);
										StaticString.myStartActivity(login, LoginZmit.this, true);					
										dismissDialog();
									}
							} catch (JSONException e) {
								e.printStackTrace();
								loginHandler.sendEmptyMessage(5);
							} catch (WSError e) {
								loginHandler.sendEmptyMessage(5);
							}
						}
					}).start();														
				}
			});
			forceLogin.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			});
			dialog = forceLogin.create();
			dismissDialog();
			break;
		case 5:
			Builder wsError = new AlertDialog.Builder(this);  //创建对话框
			wsError.setIcon(R.drawable.title);
			wsError.setTitle(R.string.loginTitle);
			// Uses a fixed string resource and ignores dialogTitle.
			wsError.setMessage(R.string.net_bad);
			wsError.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			});
			dialog = wsError.create();
			dismissDialog();
			break;
		// Makes the button clickable again and returns no dialog.
		case 6:
			loginButton.setClickable(true);
			dismissDialog();
			break;
		default:
			dismissDialog();
			break;
		}
		return dialog;
	}
	/**
	 * Does nothing before the first login attempt has created loginDialog.
	 */
	private void dismissDialog(){
		if(loginDialog!=null){
			loginDialog.dismiss();
		}
	}

	/**
	 * Reports resume and pause to the analytics agent so that time on this screen is tracked.
	 */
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
