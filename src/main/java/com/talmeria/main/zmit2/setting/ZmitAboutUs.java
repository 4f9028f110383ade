/*
 * An about screen that fills the title bar and a version label, then wires three buttons. Feedback
 * opens a posting screen with board id "1" when StaticString.isLogin is set; otherwise it opens
 * LoginActivity after setting StaticString.isFanKui. The score button opens the store page, and
 * the back image closes the activity.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class ZmitAboutUs extends MBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_setting_about_us);
		// findView must follow setContentView, since its lookups search the layout inflated there.
		findView();
	}

	// 反馈
	private Button feedback;
	private Button score;
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	private TextView appVersionName;

	private void findView() {
		feedback = (Button) findViewById(R.id.about_us_feedback);
		score = (Button) findViewById(R.id.about_us_score);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("关于");
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		// INVISIBLE hides the right title button but keeps its space, so the title layout does not
		// shift.
		titleRight.setVisibility(View.INVISIBLE);
		appVersionName = (TextView) findViewById(R.id.appVersionName);
		appVersionName.setText(getVersion());
		setListener();
	}

	/**
	 * Builds the label as a prefix string plus the package's versionName; any failure, such as the
	 * package lookup throwing, yields the fallback string instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			return this.getString(R.string.zmit_setting_app_versionName)
					+ version;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.zmit_setting_no_app_versionName);
		}
	}

	private void setListener() {
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "aboutus     反馈");
				// Feedback needs a signed-in user; otherwise the user is sent to log in first.
				if (StaticString.isLogin) {
					Intent i = new Intent();
					i.putExtra("boardId", "1");
					i.setClass(ZmitAboutUs.this,
							AboutUsPostingActivity.class);
					StaticString.myStartActivity(i, ZmitAboutUs.this, false);
				} else {
					// 如果未登录提示登录
					Intent i = new Intent();
					i.setClass(ZmitAboutUs.this, LoginActivity.class);
					StaticString.isFanKui = true;
					StaticString.myStartActivity(i, ZmitAboutUs.this, false);
				}
			}
		});
		score.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "aboutus     评分");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// Opens the Google Play listing for package com.talmeria.main1 with hl=zh_CN.
				Uri content_url = Uri
						.parse("https://play.google.com/store/apps/details?id=com.talmeria.main1&hl=zh_CN");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to the screen that started this one.
				ZmitAboutUs.this.finish();
			}
		});
	}
}
