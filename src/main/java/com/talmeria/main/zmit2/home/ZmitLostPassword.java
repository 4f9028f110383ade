/*
 * Password-recovery screen where the user enters a username and an email. Next trims both, rejects
 * either one if empty, and sends them on a worker thread. On success it opens ZmitLostPasswordNext
 * with both values; on failure it shows a description in a dialog. Next stops taking taps when
 * pressed and is enabled again on success or when the dialog closes.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ZmitLostPassword extends MBaseActivity {
	private EditText usernameET;
	private EditText useremailET;
	private Button next;
	private Handler mHandler;
	/**
	 * One builder is reused, and each show() builds a new dialog with the message set just before
	 * it.
	 */
	private AlertDialog.Builder showDialog;// 显示需要提示的dialog
	private LoadingData progressDialog;
	private ImageView titleBack;
	private String username;
	private String useremail;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Written on the worker thread before message 1 is sent and read on the main thread in the
	 * handler.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_lost_password);
		getView();
		createHandler();
		createDialog();
	}

	private void createHandler() {
		// Code 0 means the request succeeded and code 1 means it failed, with the text in
		// failDesc. Both close the loading indicator first.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failDesc);
					showDialog.show();
					Log.e("", "tupian chushihua  notify");
					break;
				case 0:
					StaticString.closeLoading(progressDialog);
					next.setClickable(true);
					go();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Passes the trimmed username and email to the next step under "userName" and "emailAddress".
	 */
	protected void go() {
		Intent i = new Intent();
		i.setClass(this, ZmitLostPasswordNext.class);
		i.putExtra("userName", username);
		i.putExtra("emailAddress", useremail);
		StaticString.myStartActivity(i, this, true);

	}

	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every failure path ends in this dialog, so closing it, with OK or
						// otherwise, makes Next tappable again.
						next.setClickable(true);
						dialog.dismiss();
					}
				});
		showDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				next.setClickable(true);
			}
		});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}

	private void getView() {
		next = (Button) findViewById(R.id.mit_lostpsd_next);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		usernameET = (EditText) findViewById(R.id.mit_lostpsd_username);
		useremailET = (EditText) findViewById(R.id.mit_lostpsd_useremail);
		// The watchers keep username and useremail in step with typing; toNext reads and trims
		// them again before use.
		usernameET.addTextChangedListener(new TextWatcher() {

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
				username = usernameET.getText().toString();

			}
		});

		useremailET.addTextChangedListener(new TextWatcher() {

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
				useremail = useremailET.getText().toString();

			}
		});
		setListener();
	}

	private void setListener() {
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next is disabled before validation. If validation fails, the dialog it shows
				// turns Next back on when closed.
				next.setClickable(false);
				toNext();

			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

	}

	private void goBack() {
		finish();

	}

	private void toNext() {
		// Whitespace-only input counts as empty. For example, "  " trims to "", has length 0, and
		// brings up the username prompt.
		username = usernameET.getText().toString();
		useremail = useremailET.getText().toString();
		username = username.trim();
		useremail = useremail.trim();
		if (username.length() < 1) {
			failDesc = "请输入你的用户名";
			showDialog.setMessage(failDesc);
			showDialog.show();
			return;
		}
		if (useremail.length() < 1) {
			failDesc = "请输入你注册时的邮箱";
			showDialog.setMessage(failDesc);
			showDialog.show();
			return;
		}
		sendData();

	}

	private void sendData() {

		// The network call runs off the main thread, and its outcome returns through mHandler as
		// code 0 or 1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject res = lc.getPsdByEmail(null, username, useremail);
					// A "result" of "1" counts as success. Otherwise the server's "resultDesc"
					// becomes the dialog text, and a WSError's message is used the same way.
					if ("1".equals(res.optString("result"))) {
						mHandler.sendEmptyMessage(0);
					} else {
						failDesc = res.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng's MobclickAgent needs onPause and onResume paired per activity to time the
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
