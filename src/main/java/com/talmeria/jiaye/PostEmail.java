/*
 * Sends a mail message: tapping send copies the receiver, title and body fields into an EmailBean,
 * shows a progress dialog and starts PostEmailThread. That thread calls
 * LogicProxy.requestPostEmail and posts 0 for a result of 1, otherwise 1, to mHandler. On the UI
 * thread mHandler closes the dialog and shows a success alert that closes the screen, or a failure
 * alert that leaves the form for another try.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

public class PostEmail extends MBaseActivity implements View.OnClickListener {

	private Button mBackBtn;
	private Button mBtnComm;
	private ProgressDialog mProgressDialog;


	private TextView mTitle;
	private LogicProxy mLogicProxy = new LogicProxy();
	private EmailBean mEmailArgs;
	/**
	 * Passed unchanged as the request type for every send.
	 */
	private static final String REQ_TYPE_POST_EMAIL = "0908";

	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			// Skips the dialog and alerts if the activity is already closing.
			if(isFinishing()) return;
			StaticString.closeDialog(mProgressDialog);
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(PostEmail.this)
				.setMessage("发送成功!")
				.setTitle("发送邮件")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								PostEmail.this
												.finish();
							}
						}).create().show();
				break;
			case 1:
				new AlertDialog.Builder(PostEmail.this)
				.setMessage("发送失败!")
				.setTitle("发送邮件")
				.setNegativeButton("确定", null).create().show();
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	private class PostEmailThread extends Thread {
		/**
		 * Captures the bean at construction, so a later tap that replaces mEmailArgs cannot change
		 * a send already in flight.
		 */
		private final EmailBean mArgs = mEmailArgs;
		public void run() {
			WSError error = null;
			try {
				if (mLogicProxy.requestPostEmail(
						REQ_TYPE_POST_EMAIL, mArgs).optInt("result") != 1) {
					throw new WSError("data wrong", WSError.PARSE);
				}
			} catch (WSError e) {
				e.printStackTrace();
				error = e;
			}
			if (error == null)
				mHandler.sendEmptyMessage(0);
			else
				mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_email);
		initView();
	}

	private void initView() {
		mBackBtn = (Button) findViewById(R.id.btnBack);
		mBtnComm = (Button) findViewById(R.id.buttonComm);
		mTitle = (TextView) findViewById(R.id.titleContent);
		mBackBtn.setText("家页");
		mBtnComm.setText("发送");
		mBackBtn.setOnClickListener(this);
		mBtnComm.setOnClickListener(this);
		// Shown while a send runs and closed when its reply reaches mHandler.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.ProgressDialog_title));
		mProgressDialog.setMessage(getString(R.string.ProgressDialog_message));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonComm:
			// A fresh bean per tap, filled from the current field text, which may be empty.
			mEmailArgs = new EmailBean();
			mEmailArgs.setReceiver(((TextView) findViewById(R.id.post_email_receiver)).getText().toString());
			mEmailArgs.setTitle(((TextView) findViewById(R.id.post_email_title)).getText().toString());
			mEmailArgs.setContent(((TextView) findViewById(R.id.post_email_text)).getText().toString());
			mProgressDialog.show();
			PostEmailThread thread = new PostEmailThread();
			thread.start();
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
