/*
 * Shows the user name and address passed in, checks that the entered code has ten characters, then
 * sends it with the name and address from a worker thread through LogicProxy.getPsdByEmail. The
 * worker leaves any error text in failDesc and posts 0 for result "1", 1 otherwise. mHandler
 * records the outcome in sent and shows the shared builder's dialog with the matching message. The
 * submit button stays unclickable from sending until that dialog is confirmed or cancelled, and
 * confirming after success closes the screen.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Password recovery, second step (after ZmitLostPassword, extras "userName" and "emailAddress"):
 * the code mailed to the registered address is sent back with 100012, and the server then mails
 * a new password.
 */
public class ZmitLostPasswordNext extends MBaseActivity {
	private LogicProxy lc = new LogicProxy();
	private LoadingData progressDialog;
	private AlertDialog.Builder showDialog;
	private EditText codeET;
	private Button submit;
	private String username;
	private String useremail;
	private String code;
	private String failDesc;
	/**
	 * Set only by mHandler; the OK button reads it to decide whether to close the screen.
	 */
	private boolean sent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_lost_password_next);
		username = getIntent().getStringExtra("userName");
		useremail = getIntent().getStringExtra("emailAddress");
		((TextView) findViewById(R.id.mit_lostpsd_name)).setText(username);
		((TextView) findViewById(R.id.mit_lostpsd_email)).setText(useremail);
		codeET = (EditText) findViewById(R.id.mit_lostpsd_code);
		submit = (Button) findViewById(R.id.mit_lostpsd_submit);
		progressDialog = new LoadingData(this);
		// One builder serves every message; each show() makes a fresh dialog with the message set
		// just before it.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit.setClickable(true);
				dialog.dismiss();
				if (sent) {
					finish();
				}
			}
		});
		showDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				submit.setClickable(true);
			}
		});
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				code = codeET.getText().toString().trim();
				// Counted after trimming, so " ABCDEFGHIJ " passes, while a nine-character code
				// only shows the hint and sends nothing.
				if (code.length() != 10) {
					showDialog.setMessage("请输入邮件中的10位验证码");
					showDialog.show();
					return;
				}
				// Blocks a second request until the result dialog is closed.
				submit.setClickable(false);
				progressDialog.show();
				sendData();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so the worker's messages are handled there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StaticString.closeLoading(progressDialog);
			sent = msg.what == 0;
			showDialog.setMessage(sent ? "新密码已发送到您的注册邮箱，请注意查收" : failDesc);
			showDialog.show();
		}
	};

	private void sendData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject res = lc.getPsdByEmail(code, username, useremail);
					if ("1".equals(res.optString("result"))) {
						mHandler.sendEmptyMessage(0);
					} else {
						// failDesc is written before the message is posted, which is what lets the
						// handler read it.
						failDesc = res.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getTip(ZmitLostPasswordNext.this);
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
