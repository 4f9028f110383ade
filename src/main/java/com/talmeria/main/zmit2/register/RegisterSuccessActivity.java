package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

/**
 * Phone registration, last step: UserSettingActivity registered the account (extra "username")
 * and then tried to log in with it. "完成" (or back) closes the registration screens; the login
 * screen is closed too when the automatic login worked, otherwise it stays for a manual login.
 */
public class RegisterSuccessActivity extends MBaseActivity implements View.OnClickListener {

	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getIntent().getStringExtra("username");
		if (username == null) {
			username = "";
		}
		setContentView(R.layout.activity_register_success);
		((TextView) findViewById(R.id.succ_name)).setText("您的用户名：" + username);
		((TextView) findViewById(R.id.succ_tip)).setText(isLoggedIn() ? "恭喜您，注册成功！已为您自动登录"
				: "恭喜您，注册成功！请使用新注册的用户名和密码登录");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.backgoregister).setOnClickListener(this);
	}

	/** The automatic login of UserSettingActivity worked for this account. */
	private boolean isLoggedIn() {
		return StaticString.isLogin && username.length() > 0
				&& username.equalsIgnoreCase(StaticString.user_name);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back || v.getId() == R.id.backgoregister) {
			close();
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/** Closes the registration flow, and the login screen when already logged in. */
	private void close() {
		boolean loggedIn = isLoggedIn();
		for (Activity activity : new ArrayList<Activity>(AppApplication.activityList)) {
			if (activity == null) {
				continue;
			}
			if (activity instanceof PhoneNumberRegisterAcitvity
					|| activity instanceof UserSettingActivity
					|| (loggedIn && activity instanceof LoginActivity)) {
				activity.finish();
				// these two screens do not take themselves off the list
				if (activity instanceof UserSettingActivity || activity instanceof LoginActivity) {
					AppApplication.activityList.remove(activity);
				}
			}
		}
		finish();
	}
}
