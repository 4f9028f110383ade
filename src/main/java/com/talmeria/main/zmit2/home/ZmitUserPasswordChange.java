/*
 * Lets the user change their password: it checks the old password, the new one and its
 * confirmation on the UI thread, then sends the change request on a worker thread and reports the
 * outcome through a Handler. onCreate runs getView, creatHandler and createDialog in that order,
 * so the fields, handler and dialogs all exist before the submit button can be pressed. The
 * handler maps each result code to a dialog, a toast or a jump to login. The shared flag
 * changePasswordSuccess is set by the handler and read by the dialog's OK button, which closes the
 * screen only after a successful change.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ZmitUserPasswordChange extends MBaseActivity {

	/**
	 * Used only from the worker thread in sendChangePassword to send the change request.
	 */
	private LogicProxy lc = new LogicProxy();

	/**
	 * Shown just before the request thread starts and closed by every handler branch.
	 */
	private LoadingData changePasswordDialog;
	/**
	 * A single builder is reused for every validation and result message; each show() builds a
	 * fresh dialog from its current title and message.
	 */
	private AlertDialog.Builder showDialog;

	private TextView titleInfo;
	private ImageView titleBack;
	private TextView titleRight;
	private EditText passwordOld;
	private EditText passwordNew;
	private EditText passwordNewAgain;

	private Handler mHandler;

	/**
	 * The watchers keep these three in step with the fields, but sendChangePassword reads the
	 * fields again before it uses them.
	 */
	private String oldPassword;
	private String newPassword;
	private String newPasswordAgain;

	private String dialogTitle;

	private static final String PATTERN = "[a-zA-Z0-9]{4,39}";// 密码的匹配模式

	/**
	 * Only handler message 0 sets this true; sendChangePassword resets it to false before each
	 * attempt, so a later validation dialog does not close the screen.
	 */
	private boolean changePasswordSuccess = false;
	private SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_password_change);
		getView();
		creatHandler();
		createDialog();
		titleInfo.setText(R.string.zmit_home_change_password);
	}

	private void getView() {
		SP = getSharedPreferences("login", MODE_PRIVATE);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (TextView) findViewById(R.id.mit_id_title_change_right);
		passwordOld = (EditText) findViewById(R.id.zmit_id_change_password_old);
		passwordNew = (EditText) findViewById(R.id.zmit_id_change_password_new);
		passwordNewAgain = (EditText) findViewById(R.id.zmit_id_change_password_new_again);
		// 初始用户，设置密码前为默认密码，不允许修改原密码
		// modifyKeyF: Y/N (N:原密码不能修改)

		if ("N".equals(SP.getString("modifyKeyF", "Y"))) {
			oldPassword = StaticString.user_passwd_new_user;
			passwordOld.setText(oldPassword);
		}
		// Wires the back and submit buttons before the text watchers are attached.
		setListener();

		passwordOld.addTextChangedListener(new TextWatcher() {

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
				ZmitUserPasswordChange.this.oldPassword = ZmitUserPasswordChange.this.passwordOld
						.getText().toString();

			}
		});

		passwordNew.addTextChangedListener(new TextWatcher() {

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
				ZmitUserPasswordChange.this.newPassword = ZmitUserPasswordChange.this.passwordNew
						.getText().toString();
				Toast toast = Toast.makeText(ZmitUserPasswordChange.this,
						"不能输入中文或者空格", 1000);
				if (s.length() >= 1
						&& (s.subSequence(s.length() - 1, s.length()).toString()
								.matches("^[\u4E00-\u9FA5]") || s.subSequence(
								s.length() - 1, s.length()).toString()
								.equals(" "))) {
					// Deleting from s runs this watcher again on the shorter text, so a trailing
					// character of the same kind is removed as well.
					s.delete(s.length() - 1, s.length());
					toast.show();
				}

			}
		});

		passwordNewAgain.addTextChangedListener(new TextWatcher() {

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
				ZmitUserPasswordChange.this.newPasswordAgain = ZmitUserPasswordChange.this.passwordNewAgain
						.getText().toString();
				Toast toast = Toast.makeText(ZmitUserPasswordChange.this,
						"不能输入中文或者空格", 1000);
				// Applies the same last-character filter as the new-password field, so both
				// entries follow the same input rule.
				if (s.length() >= 1
						&& (s.subSequence(s.length() - 1, s.length()).toString()
								.matches("^[\u4E00-\u9FA5]") || s.subSequence(
								s.length() - 1, s.length()).toString()
								.equals(" "))) {
					s.delete(s.length() - 1, s.length());
					toast.show();
				}

			}
		});

	}

	// 回退
	private void goToBack() {

		ZmitUserPasswordChange.this.finish();
	}

	private void creatHandler() {

		// Built on the UI thread in onCreate, so messages sent from the request thread are handled
		// on the main looper.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Nothing is shown once the activity is finishing; this outer guard also covers
				// case 7, which has no inner check.
				if (!isFinishing())
					switch (msg.what) {
					// Server result "1" arrives here as message 0: the change succeeded and the
					// user no longer counts as new.
					case 0:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = true;
							StaticString.isNewUser = false;
							showDialog.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_password_success);
							showDialog.show();
						}
						break;
					// Message 1 comes from a WSError thrown by the request and shows a
					// network-problem toast.
					case 1:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							Toast.makeText(ZmitUserPasswordChange.this,
									R.string.net_bad, Toast.LENGTH_LONG).show();
						}
						break;
					// Server result "2" means the old password was rejected; for a user still
					// flagged as new, an extra toast reminds them of the initial password.
					case 2:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							if (StaticString.isNewUser) {
								Toast.makeText(getApplicationContext(),
										"新用户初始密码为!@#$%", Toast.LENGTH_LONG).show();
							}
							showDialog.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_old_password_wrong);
							showDialog.show();
						}
						break;
					// Server result "3" shows the generic failure message.
					case 3:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
							showDialog.setTitle(R.string.zmit_home_change_password);
							showDialog
									.setMessage(R.string.zmit_change_password_faild);
							showDialog.show();
						}
						break;
					// Server result "100" shows the server's exception text and opens the login
					// screen.
					case 7:
						StaticString.closeLoading(changePasswordDialog);
						Toast.makeText(ZmitUserPasswordChange.this, faildesc,
								Toast.LENGTH_SHORT).show();
						goLogin();
						break;
					// Message 4 comes here, as does any other code; the loading dialog closes and
					// nothing else is shown.
					default:
						if (!isFinishing()) {
							StaticString.closeLoading(changePasswordDialog);
							changePasswordSuccess = false;
						}
						break;
					}
			}
		};

	}

	/**
	 * The worker thread writes this before it sends message 7, and case 7 reads it on the UI
	 * thread.
	 */
	private String faildesc = "";

	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(ZmitUserPasswordChange.this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		StaticString.myStartActivity(i, ZmitUserPasswordChange.this, false);

	}

	private void createDialog() {
		showDialog = new AlertDialog.Builder(ZmitUserPasswordChange.this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_change_password);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closing the message leaves the screen open unless the last request
						// succeeded.
						if (changePasswordSuccess)
							ZmitUserPasswordChange.this.finish();
					}
				});
		showDialog.create();
		changePasswordDialog = new LoadingData(ZmitUserPasswordChange.this);
	}

	// 发送修改请求
	private void sendChangePassword() {

		changePasswordSuccess = false;
		oldPassword = passwordOld.getText().toString();
		newPassword = passwordNew.getText().toString();
		newPasswordAgain = passwordNewAgain.getText().toString();
		// Checks run in order: old empty, new empty, new length, then confirmation match; only the
		// first failure is shown.
		if (oldPassword == null || oldPassword.length() < 1) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_old_password_empty);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
		} else if (newPassword == null || newPassword.length() < 1) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_new_password_empty);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
		}
		else if (newPassword.length() < 6 || newPassword.length() > 18) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_old_password_count_error);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
		}
		else if (!newPassword.equals(newPasswordAgain)) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_new_again_password_no_marry);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
			passwordNew.clearComposingText();
			passwordNewAgain.clearComposingText();
		} else {
			changePasswordDialog.show();
			// The loading dialog is shown before the thread starts. The handler closes it when a
			// message arrives. A result code other than 100, 1, 2 or 3 sends message 4.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The third argument is always null; the response's "result" string
						// selects the message: "100" gives 7, "1" gives 0, "2" gives 2 and "3"
						// gives 3.
						JSONObject result = lc.requestChangePassword(
								ZmitUserPasswordChange.this.oldPassword,
								ZmitUserPasswordChange.this.newPassword, null);
						Log.e("", "login  result" + result.toString()
								+ "login  :" + result.optJSONArray("data"));
						if ("100".equals(result.optString("result"))) {
							// faildesc is set before message 7 is sent, so case 7 reads the server
							// text.
							faildesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(7);
						} else if ("1".equals(result.optString("result"))) {
							mHandler.sendEmptyMessage(0);
						} else if ("2".equals(result.optString("result"))) {
							mHandler.sendEmptyMessage(2);
						} else if ("3".equals(result.optString("result"))) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(4);
						}
					} catch (WSError e) {
						e.printStackTrace();
						// A WSError from the request ends as message 1, the network toast.
						mHandler.sendEmptyMessage(1);
					}

				}
			}).start();
		}
	}

	// 点击事件监听
	private void setListener() {

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToBack();
			}
		});

		// The right-hand title text acts as the submit button.
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendChangePassword();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
