package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * The views are built in code (no register layout in R).
 */
public class RegisterSuccessActivity extends MBaseActivity implements View.OnClickListener {

	private String username;
	private Button doneBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getIntent().getStringExtra("username");
		if (username == null) {
			username = "";
		}
		setContentView(buildView());
	}

	/** The automatic login of UserSettingActivity worked for this account. */
	private boolean isLoggedIn() {
		return StaticString.isLogin && username.length() > 0
				&& username.equalsIgnoreCase(StaticString.user_name);
	}

	private View buildView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(getResources().getColor(R.color.main_color));
		ImageView back = new ImageView(this);
		back.setId(R.id.title_back);
		back.setImageResource(R.drawable.back_btn_title);
		back.setPadding(dp(12), 0, dp(12), 0);
		back.setOnClickListener(this);
		title.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView titleTv = new TextView(this);
		titleTv.setText("注册成功");
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		title.addView(titleTv);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.input_success);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(48), dp(48));
		iconLp.gravity = Gravity.CENTER_HORIZONTAL;
		iconLp.setMargins(0, dp(40), 0, dp(16));
		root.addView(icon, iconLp);

		TextView okTv = new TextView(this);
		okTv.setText("恭喜您，注册成功！");
		okTv.setTextSize(20);
		okTv.setTextColor(Color.BLACK);
		okTv.setGravity(Gravity.CENTER);
		root.addView(okTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView nameTv = new TextView(this);
		nameTv.setText("您的用户名：" + username);
		nameTv.setTextSize(16);
		nameTv.setTextColor(Color.DKGRAY);
		nameTv.setGravity(Gravity.CENTER);
		nameTv.setPadding(dp(16), dp(12), dp(16), 0);
		root.addView(nameTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView loginTv = new TextView(this);
		loginTv.setText(isLoggedIn() ? "已为您自动登录" : "请使用新注册的用户名和密码登录");
		loginTv.setTextSize(14);
		loginTv.setTextColor(Color.GRAY);
		loginTv.setGravity(Gravity.CENTER);
		loginTv.setPadding(dp(16), dp(8), dp(16), 0);
		root.addView(loginTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		doneBt = new Button(this);
		doneBt.setText("完成");
		doneBt.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(16), dp(32), dp(16), 0);
		root.addView(doneBt, lp);
		return root;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back || v == doneBt) {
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
