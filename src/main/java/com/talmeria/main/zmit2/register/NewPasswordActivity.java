/*
 * Takes the new password twice, checks it locally, then sends it through LogicProxy on a worker
 * thread, together with the phone number that ReturnPhoneActivity keeps in a static field. The
 * worker leaves its outcome in mWSError and failDesc and posts one message. The message's what
 * value picks the reaction on the UI thread: 1 shows a dialog that ends the flow, -1 shows the
 * network error tip, and anything else shows the server's error text. The activity adds itself to
 * AppApplication.activityList in onCreate and removes itself in onDestroy, which lets the success
 * path find and finish the other recovery screens.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Password recovery by phone, last step: after ReturnPhoneActivity checked the SMS code, the new
 * password for ReturnPhoneActivity.phone is sent with 100021. On success every screen of the
 * recovery flow is closed, back to the login screen.
 */
public class NewPasswordActivity extends MBaseActivity implements View.OnClickListener {

	/** 100021 type that sets the new password (1 registers, 2 sends the code). */
	private static final int TYPE_NEW_PASSWORD = 3;

	private LogicProxy lc = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	private EditText passEt;
	private EditText passAgainEt;
	private TextView submitTv;
	/**
	 * Written by the worker thread in send and read by the handler after the message arrives; it
	 * is reset to null at each send so an earlier failure does not carry into a later attempt.
	 */
	private WSError mWSError = null;
	private String failDesc;
	/**
	 * Kept as a field because the worker thread started in onClick reads it.
	 */
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_password_change);
		setNeedBackGesture(true);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.mit_id_title_change_info)).setText("设置新密码");
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(this);
		submitTv = (TextView) findViewById(R.id.mit_id_title_change_right);
		submitTv.setText("确定");
		submitTv.setOnClickListener(this);
		// no old password here: the phone code stands for it
		findViewById(R.id.zmit_id_change_password_old).setVisibility(View.GONE);
		passEt = (EditText) findViewById(R.id.zmit_id_change_password_new);
		passAgainEt = (EditText) findViewById(R.id.zmit_id_change_password_new_again);
		passEt.setHint("请输入新密码(6-18位)");
		passAgainEt.setHint("请再次输入新密码");
		// Each box gets its own watcher, which deletes typed spaces and Chinese characters with a
		// hint.
		passEt.addTextChangedListener(new InputListener(this));
		passAgainEt.addTextChangedListener(new InputListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mit_id_title_change_back:
			finish();
			break;
		case R.id.mit_id_title_change_right:
			pass = passEt.getText().toString();
			String again = passAgainEt.getText().toString();
			// The checks run in this order and only the first failure is shown; a length of
			// exactly 6 or 18 passes.
			if (pass.equals("")) {
				ToastUtil.showShortToast(this, "请输入新密码!");
			} else if (pass.length() < 6 || pass.length() > 18) {
				ToastUtil.showShortToast(this, "6-18位密码");
			} else if (!pass.equals(again)) {
				ToastUtil.showShortToast(this, "两次输入的密码不一致");
			} else if (ReturnPhoneActivity.phone.equals("")) {
				ToastUtil.showShortToast(this, "电话号码不能为空");
			} else {
				// Disabled until the handler runs, so a second tap cannot start another request.
				submitTv.setClickable(false);
				tips.showLoadingDialog(this);
				new Thread() {
					@Override
					public void run() {
						send(ReturnPhoneActivity.phone, pass);
					}
				}.start();
			}
			break;
		}
	}

	private void send(String phone, String passwd) {
		int resultCode = 0;
		mWSError = null;
		try {
			JSONObject result = lc.requestReturnPassword(TYPE_NEW_PASSWORD, phone, passwd);
			resultCode = result.optInt("result");
			if (resultCode != 1) {
				failDesc = BaseTools.getErrorString(result);
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// what is -1 when the request threw, otherwise the server's result; for example, result 0
		// gives what 0, which the handler treats as a failure and shows failDesc or the default
		// text.
		handler.sendEmptyMessage(mWSError != null ? -1 : resultCode);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			submitTv.setClickable(true);
			if (msg.what == 1) {
				new AlertDialog.Builder(NewPasswordActivity.this).setIcon(R.drawable.title)
						.setTitle("忘记密码").setMessage("密码修改成功，请使用新密码登录")
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// closes ReturnPasswordActivity, ReturnPhoneActivity and this one; login stays
								for (Activity activity : new ArrayList<Activity>(
										AppApplication.activityList)) {
									if (activity != null && !(activity instanceof LoginActivity)) {
										activity.finish();
									}
								}
								finish();
							}
						}).show();
			} else if (msg.what == -1) {
				// Only reached when send caught a WSError, so mWSError is set here.
				ToastUtil.showShortToast(NewPasswordActivity.this,
						mWSError.getTip(NewPasswordActivity.this));
			} else {
				ToastUtil.showShortToast(NewPasswordActivity.this,
						failDesc == null || failDesc.length() == 0 ? "密码修改失败" : failDesc);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removed here so the shared list stops holding this screen after it is gone.
		AppApplication.activityList.remove(this);
		super.onDestroy();
	}
}
