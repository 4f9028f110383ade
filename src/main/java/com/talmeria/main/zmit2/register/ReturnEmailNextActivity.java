/*
 * Second step of email recovery: shows the username and email received as extras from
 * ReturnEmailActivity, takes a code, and sends code, username and email through getPsdByEmail on a
 * background thread. The trimmed code must be exactly 10 characters before a request is made. The
 * worker sets failDesc and posts 0 or 1 to mHandler. On 0 a success message is shown and, one
 * second later, every activity in AppApplication.activityList is finished, closing the whole
 * recovery flow; on 1 failDesc is shown.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ReturnEmailNextActivity extends MBaseActivity implements View.OnClickListener {
	
	private String tag = getClass().getName();
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private Handler mHandler;
	private AlertDialog.Builder showDialog;
	private String failDesc;
	private String user;
	private String email;
	private LoadingData progressDialog;
	
	private TextView title;
	private LinearLayout backLinear;
	private TextView userTv;
	private TextView emailTv;
	private ClearEditText inputEt;
	private Button nextBt;
	private String inputStr;
	
	/**
	 * Set to true after a successful request and to false after a failed length check or a failed
	 * request.
	 */
	private boolean isok = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnemailnext);
		AppApplication.activityList.add(this);
		Intent intent = this.getIntent();
		user = intent.getStringExtra("username");
		email  = intent.getStringExtra("email");
		initView();
		// Both the handler and the dialog are built before any click can arrive, so onClick and
		// handleMessage always find mHandler and showDialog set.
		createHandler();
		createDialog();
		userTv.setText(user);
		emailTv.setText(email);
	}
	
	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.title_back);
		title = (TextView)findViewById(R.id.title_tips);
		title.setText("邮箱找回密码");
		userTv = (TextView)findViewById(R.id.next_user);
		emailTv = (TextView)findViewById(R.id.next_email);
		inputEt = (ClearEditText)findViewById(R.id.username);
		nextBt = (Button)findViewById(R.id.return_email_submit);
		backLinear.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_email_submit:
			inputStr = inputEt.getText().toString();
			inputStr = inputStr.trim();
			// The length is counted after trimming. For example, " ABCDE12345 " trims to 10
			// characters and is sent, while 9 or 11 characters show the invalid-code dialog.
			if (inputStr.length() != 10) {
				failDesc = "验证码不合法";
				showDialog.setMessage(failDesc);
				showDialog.show();
				isok = false;
				break;
			}
			tips.showLoadingDialog(ReturnEmailNextActivity.this);
			send();
			break;
		}
		
	}
	
	private void createDialog(){
		showDialog = new AlertDialog.Builder(ReturnEmailNextActivity.this);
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
	
	private void createHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				tips.dismissLoadingDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				// Success: the message tells the user the password has been sent to the registered
				// mailbox.
				case 0:
					nextBt.setClickable(true);
					isok = true;
					StaticString.closeLoading(progressDialog);
					failDesc = "密码已经发送到您的注册邮箱，请注意查收";
					showDialog.setMessage(failDesc);
					showDialog.show();
					// 延时一秒关闭所有activity
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// The list holds each screen that added itself in onCreate, including
							// ReturnPasswordActivity, ReturnEmailActivity and this activity, so
							// the user leaves the recovery flow entirely.
							for (Activity activity : AppApplication.activityList) {
								activity.finish();
							}
							
						}
					}, 1000);
					break;
				// Failure: failDesc holds the server's resultDesc or the WSError message set by
				// the worker.
				case 1:
					nextBt.setClickable(true);
					isok = false;
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failDesc);
					showDialog.show();
					break;
				
				default:
					break;
				}
			}
			
		};
	}
	
	private void send() {
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// The entered code fills the first argument, which ReturnEmailActivity sent as
					// null.
					JSONObject result = lc.getPsdByEmail(inputStr, user, email);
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
