package com.talmeria.main.zmit2.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

/**
 * Text screen for the terms of use, opened from the registration screens. Extras: "titleinfo"
 * (String, the title bar text) and "falg" (int; 2 = terms of use, the only text there is, so it
 * is not read). The views are built in code (no layout for this screen in R).
 */
public class ZmitSecretText extends MBaseActivity implements View.OnClickListener {

	private static final String TERMS_TITLE = "用户使用条款";

	private static final String TERMS_TEXT =
			"欢迎使用本应用。在注册和使用本应用的各项服务之前，请您仔细阅读以下条款。"
			+ "您完成注册或开始使用服务，即表示您已阅读并同意遵守本条款。\n\n"
			+ "一、帐号\n"
			+ "1. 您应当提供真实、有效的注册信息，并妥善保管自己的帐号和密码。\n"
			+ "2. 用户名不得含有违法、侮辱、冒充他人或其他不当的内容。\n"
			+ "3. 因您保管不善造成的帐号被盗用或信息泄露，由您自行承担责任。\n\n"
			+ "二、使用规范\n"
			+ "1. 您在论坛、俱乐部、站内信和聊天中发布的内容，应当遵守所在地的法律法规。\n"
			+ "2. 不得发布违法、色情、暴力、诽谤、侵犯他人隐私或知识产权的内容，"
			+ "不得发布广告、垃圾信息或恶意程序。\n"
			+ "3. 不得以任何方式干扰服务的正常运行，不得冒用他人身份。\n"
			+ "4. 违反上述规定的，管理人员有权删除相关内容，并视情节暂停或终止您的帐号。\n\n"
			+ "三、内容与责任\n"
			+ "1. 用户发布的内容仅代表用户本人的观点，由发布者本人承担责任。\n"
			+ "2. 您在本应用发布的内容，视为您同意本应用在服务范围内展示和传播。\n"
			+ "3. 因网络状况、设备故障或不可抗力导致的服务中断，本应用不承担责任。\n\n"
			+ "四、个人信息\n"
			+ "我们仅在提供服务所必需的范围内收集和使用您的个人信息（如帐号、邮箱、手机号、位置），"
			+ "未经您的同意不会向第三方提供，法律法规另有规定的除外。\n\n"
			+ "五、其他\n"
			+ "我们可能根据需要修改本条款，修改后的条款在应用内公布后生效。"
			+ "如您不同意修改后的条款，可以停止使用本服务；继续使用即视为接受。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("titleinfo");
		if (title == null || title.length() == 0) {
			title = TERMS_TITLE;
		}
		setContentView(buildView(title, TERMS_TEXT));
		setNeedBackGesture(true);
	}

	private View buildView(String titleText, String text) {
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
		titleTv.setText(titleText);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(18);
		titleTv.setSingleLine(true);
		title.addView(titleTv);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		ScrollView scroll = new ScrollView(this);
		TextView content = new TextView(this);
		content.setText(text);
		content.setTextSize(15);
		content.setTextColor(Color.DKGRAY);
		content.setLineSpacing(dp(4), 1f);
		content.setPadding(dp(16), dp(16), dp(16), dp(16));
		scroll.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
