/*
 * Collects a username and an email for password recovery by email, checks that both are non-empty,
 * and calls getPsdByEmail on a background thread. The worker thread stores any failure text in
 * failDesc and posts message 0 (success) or 1 (failure) to mHandler. On 0 the handler opens
 * ReturnEmailNextActivity with both values as extras; on 1 it shows failDesc through the shared
 * alert builder. onCreate builds the views, then the dialog, then the handler, so showDialog and
 * mHandler exist before any click can reach onClick.
 */
package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

public class ReturnEmailActivity extends MBaseActivity implements View.OnClickListener  {
	
	private String tag = getClass().getName();
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private Handler mHandler;
	private AlertDialog.Builder showDialog;
	private String failDesc;
	private String usernameStr;
	private String emailStr;
	private LoadingData progressDialog;
	
	private TextView title;
	private LinearLayout backLinear;
	private ClearEditText userEt;
	private ClearEditText emailEt;
	private Button nextBt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnemail);
		// Being in this list lets ReturnEmailNextActivity finish this screen, together with every
		// other listed activity, one second after a successful reset.
		AppApplication.activityList.add(this);
		initView();
		createDialog();
		createHandler();
	}
	
	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.title_back);
		title = (TextView)findViewById(R.id.title_tips);
		title.setText("邮箱找回密码");
		userEt = (ClearEditText)findViewById(R.id.username);
		emailEt = (ClearEditText)findViewById(R.id.password);
		nextBt = (Button)findViewById(R.id.return_email_submit);
		// The watchers keep usernameStr and emailStr in step with typing, but onClick overwrites
		// both with trimmed text before sending, so the trimmed values are the ones the request
		// and the extras use.
		userEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				usernameStr = s.toString();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
		emailEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				emailStr = s.toString();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
		backLinear.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}
	
	private void createHandler(){
		// The Handler is built on the main thread inside onCreate, so it binds to the main looper
		// and handleMessage can touch views that the worker thread must not.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The loading dialog opened in onClick is dismissed whichever message arrives.
				tips.dismissLoadingDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				// Success: "username" and "email" are the extra keys that ReturnEmailNextActivity
				// reads in its onCreate.
				case 0:
					StaticString.closeLoading(progressDialog);
					nextBt.setClickable(true);
					Intent intent = new Intent(ReturnEmailActivity.this,ReturnEmailNextActivity.class);
					intent.putExtra("username", usernameStr);
					intent.putExtra("email", emailStr);
					startActivity(intent);
					break;
				// failDesc was written by the worker before it sent this message, so it holds
				// either the server's resultDesc or the WSError message.
				case 1:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failDesc).show();
					break;
				
				default:
					break;
				}
				
			}
			
		};
		
	}
	
	private void createDialog(){
		// One builder serves every message: each show() makes a new dialog from the message set
		// just before it, and its OK button re-enables nextBt.
		showDialog = new AlertDialog.Builder(ReturnEmailActivity.this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				nextBt.setClickable(true);
				dialog.dismiss();
				
			}
		});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Both inputs are trimmed, so whitespace-only input counts as empty and stops here with a
		// dialog before any request is made.
		case R.id.return_email_submit:
			usernameStr = userEt.getText().toString().trim();
			emailStr=emailEt.getText().toString().trim();
			if (usernameStr.length()<1) {
				failDesc = "请输入你的用户名";
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			}
			if (emailStr.length()<1) {
				failDesc = "请输入你注册时的邮箱";
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			}
			tips.showLoadingDialog(ReturnEmailActivity.this);
			sendData();
			break;
		}
		
	}
	
	private void sendData() {
		// The request runs off the main thread. Only the string "1" in "result" counts as success,
		// so a missing key (optString returns "") or any other value takes the failure branch. For
		// example, {"result":"0","resultDesc":"x"} sends message 1 with failDesc "x".
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// The first argument is null here, while ReturnEmailNextActivity passes the
					// code the user entered in the same position.
					JSONObject result = lc.getPsdByEmail(null, usernameStr, emailStr);
					String reString = result.optString("result");
					if ("1".equals(reString)) {
						mHandler.sendEmptyMessage(0);
					}else{
						failDesc = result.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
					
				}catch(WSError e){
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
			
		}).start();
		
	}
	
}
