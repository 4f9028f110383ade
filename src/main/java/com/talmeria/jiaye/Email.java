/*
 * Shows one email passed in the launching Intent, fetches its body on a background thread, and
 * lets the user reply to it or delete it. onCreate shows a loading dialog and initView reads the
 * "type" and "email" extras and wires the views. EmailThread then asks LogicProxy for the content
 * and posts a message code to mHandler, which either fills the views through initData or reports
 * the outcome. Deletion runs a similar worker that sets failDesc before posting code 8 or 9, and
 * the shared showDialog closes the screen only when deleteemailok is true. Code 7 opens
 * LoginActivity, and onActivityResult then either finishes this screen or reruns EmailThread.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class Email extends MBaseActivity {
	/**
	 * Email read from the "email" Intent extra; EmailThread stores the fetched content into it and
	 * initData copies its fields into the views.
	 */
	private EmailBean mEmailItem;

	private TextView emailTitle, emailSender, emailSenderTime;
	private ImageView senderIcon;
	private TextView mEmailText;// 邮件内容

	/**
	 * Value of the "type" extra, passed as the second argument of requestEmail.
	 */
	private String mEmailType;
	private LoadingData mProgressDialog;
	private TextView mTitle;
	private Button mTitleR;
	private ImageView mBackBtn;
	/**
	 * Set by EmailThread when the fetch fails; a non-null value makes the thread post code 1
	 * instead of 0, and handler case 1 clears it.
	 */
	private WSError mWSError;
	private LogicProxy mLogicProxy = new LogicProxy();
	private ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zmit_layout_email_info);
		mProgressDialog = new LoadingData(this);
		// The loading dialog is shown before the worker starts, so it stays up until mHandler
		// closes it.
		mProgressDialog.show();
		initView();
		mImageDownloader = new ImageDownloader(this);
		// initView must run first because EmailThread writes into mEmailItem, and initData later
		// needs the views that initView looks up.
		new EmailThread().start();
	}
	/**
	 * Tells the OK button of showDialog whether to finish the activity; handler code 9 sets it
	 * true and code 8 sets it false.
	 */
	private boolean	deleteemailok	= false;
	private void initView() {
		mEmailText = (TextView) findViewById(R.id.mit_id_email_text);
		mTitle = (TextView) this.findViewById(R.id.mit_id_title_change_info);
		mTitle.setVisibility(View.INVISIBLE);
		mTitleR = (Button) this.findViewById(R.id.mit_id_title_change_right);
		mTitleR.setVisibility(View.INVISIBLE);
		mBackBtn = (ImageView) this
				.findViewById(R.id.mit_id_title_change_back);
		senderIcon = (ImageView) this.findViewById(R.id.mit_id_meail_left);
		emailTitle = (TextView) this.findViewById(R.id.mit_id_email_title);
		emailSender = (TextView) this.findViewById(R.id.mit_id_email_sender);
		emailSenderTime = (TextView) this
				.findViewById(R.id.mit_id_email_sender_time);
		senderIcon = (ImageView) this.findViewById(R.id.mit_id_meail_left);
		senderIcon = (ImageView) this.findViewById(R.id.mit_id_meail_left);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		// One builder is reused for both delete outcomes; mHandler sets its message from failDesc
		// before each show.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (deleteemailok) {
							Email.this.finish();
						}
						dialog.dismiss();
					}
				});
		showDialog.create();

		mEmailType = this.getIntent().getStringExtra("type");
		mEmailItem = (EmailBean) this.getIntent().getSerializableExtra("email");
		senderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent userinfo = new Intent();
				userinfo.setClass(Email.this, FriendsInfoActivity.class);
				userinfo.putExtra("userName", mEmailItem.getSender());
				userinfo.putExtra("userIconUrl",
						mEmailItem.getIconURL());
				userinfo.putExtra("num_userid", "x");
				StaticString.myStartActivity(userinfo, Email.this, false);
			}
		});
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
	}

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		// onActivityResult does not check request code 100; any result coming back from the login
		// screen goes through the same "fanhui" test.
		startActivityForResult(i, 100);
	}

	public void emailInfoClick(View target) throws JSONException,
			ParseException, IOException {
		switch (target.getId()) {
		// Reply opens ZmitSendEmail with type "email" and the current email as "emailInfo".
		case R.id.mit_id_email_info_return:// 返回
			Intent intent = new Intent();
			intent.setClass(Email.this, ZmitSendEmail.class);
			intent.putExtra("type", "email");
			intent.putExtra("emailInfo", mEmailItem);
			StaticString.myStartActivity(intent, Email.this, false);
			break;
		case R.id.mit_id_email_info_delete:// 删除
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.title)
					.setTitle("删除邮件")
					.setMessage("确定要删除这封邮件吗？")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
									// The delete request starts only after the user confirms in
									// this dialog.
									deleteEmail();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();

			break;
		}
	}

	/**
	 * Runs the delete request off the UI thread; failDesc is written before the message is sent,
	 * so mHandler can show it.
	 */
	private void deleteEmail() {
		mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = mLogicProxy.deleteEmail(
							mEmailItem.getPath(), mEmailItem.getFilename());
					result.optString("data");
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					// Only a "result" of "1" counts as success; any other value, including a
					// missing one, shows "exception_desc" through code 8.
					if ("1".equals(resultcode)) {
						failDesc = "邮件删除成功";
						mHandler.sendEmptyMessage(9);
					} else {
						failDesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}

			}
		}).start();
	}

	/**
	 * Must run on the UI thread after EmailThread has stored the content. For the icon, a cached
	 * drawable is used first; otherwise the URL is downloaded with user_iamge as placeholder; with
	 * neither, only the placeholder is shown.
	 */
	protected void initData() {
		mEmailText.setText(mEmailItem.getContent());
		emailTitle.setText(mEmailItem.getTitle());
		emailSender.setText(mEmailItem.getSender());
		emailSenderTime.setText(mEmailItem.getSendTime());
		if (mEmailItem.getDrawable() == null) {
			if (mEmailItem.getIconURL() != null) {
				mImageDownloader.download(mEmailItem.getIconURL(), senderIcon,
						R.drawable.user_iamge);
			} else {
				senderIcon.setImageResource(R.drawable.user_iamge);
			}
		} else {
			senderIcon.setImageDrawable(mEmailItem.getDrawable());
		}
		mEmailText.setVisibility(View.VISIBLE);
	}

	// 根据点击的按钮进行不同的数据处理
	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	// 手机back键响应销毁主窗口
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through goBack and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 关闭按钮功能函数
	private void goBack() {
		finish();
	}

	// 主线程中接收消息并进行相应数据处理
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 7:
				Toast.makeText(Email.this, failDesc, Toast.LENGTH_SHORT).show();
				goLogin();
				break;
			case 0:
				initData();
				StaticString.closeLoading(mProgressDialog);
				break;
			case 1:
				StaticString.closeLoading(mProgressDialog);
				Toast.makeText(Email.this, "获取邮件失败!", Toast.LENGTH_LONG).show();
				mWSError = null;
				break;
			case 8:
				StaticString.closeLoading(mProgressDialog);
				deleteemailok = false;
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			case 9:
				StaticString.closeLoading(mProgressDialog);
				StaticString.emailIsDelete = true;
				deleteemailok = true;
				showDialog.setMessage(failDesc);
				showDialog.show();
				break;
			case 10:
				Toast.makeText(Email.this, "同步邮件失败，请稍后重试!",	Toast.LENGTH_LONG).show();
				finish();
			}
			// Closes the loading dialog after every code, so cases 7 and 10, which do not close it
			// themselves, still dismiss it.
			StaticString.closeLoading(mProgressDialog);
		}
	};
	private static final String REQ_TYPE_EMAIL = "0907";
	private AlertDialog.Builder showDialog;
	private String failDesc;
	/**
	 * 获取邮件内容的请求线程
	 * 
	 */
	private class EmailThread extends Thread {
		JSONObject	jsonObject;
		@Override
		public void run() {
			try {
				 // The "num" extra defaults to 0 when it is absent.
				 jsonObject = mLogicProxy.requestEmail(
						REQ_TYPE_EMAIL, mEmailType,
						getIntent().getIntExtra("num", 0));
				// "100" and "6" are compared as strings before getInt runs, so those replies never
				// reach content parsing; for example, a result of "100" posts 7 and returns
				// without touching mWSError.
				if("100".equals(jsonObject.optString("result"))){
					failDesc = jsonObject.optString("exception_desc");
					mHandler.sendEmptyMessage(7);
					return;
				}else if("6".equals(jsonObject.optString("result"))){
					mHandler.sendEmptyMessage(10);
					return;
				}
				
				// getInt throws JSONException when "result" is missing or not numeric, and the
				// catch below turns that into a PARSE WSError, which leads to code 1.
				if (jsonObject.getInt("result") == 1) {
					Log.e("", "emailinfo  " + jsonObject.toString());
					mEmailItem.setContent(
							jsonObject.getJSONObject("data").optString("content"));
				} else {
					throw new WSError("data wrong", WSError.PARSE);
				}
			} catch (WSError e) {
				mWSError = e;
			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(),
						WSError.PARSE);
			}

			// Threads that returned early never reach this check, so only a completed fetch
			// attempt posts 0 or 1 here.
			if (mWSError == null) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing result Intent counts as fanhui 0, so leaving the login screen without a result
		// finishes this screen. A nonzero value shows the loading dialog and fetches again.
		int fanhui = data == null ? 0 : data.getIntExtra("fanhui", 0);
		if (fanhui == 0) {
			finish();
		} else {
			mProgressDialog.show();
			new EmailThread().start();
		}
		
	}
}
