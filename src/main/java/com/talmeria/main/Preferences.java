/*
 * Shows the settings screen from a preference XML inside a custom layout that has a back button.
 * Changed choices are copied into the shared StaticString.config. onCreate moves the framework's
 * preference list into that layout, and initListener then wires each preference to its handler.
 */
package com.talmeria.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class Preferences extends PreferenceActivity
{

	private Preference mClearPassword;
	private CheckBoxPreference mAutoLogin;
	private ListPreference mTextSize;
	private ListPreference mDownPic;
	private Preference mContactUs;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.preference);
		ListView localListView = getListView();
		// The transparent background and cache color hint let the layout's background show
		// through, including while the list scrolls.
		localListView.setBackgroundColor(Color.TRANSPARENT);
		localListView.setCacheColorHint(Color.TRANSPARENT);
		((ViewGroup) localListView.getParent()).removeView(localListView);
		// The list is detached from its default parent first, because a view can have only one
		// parent. It is then added to setting_content and fills that container.
		ViewGroup localViewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.setting, null);
		((ViewGroup) (localViewGroup
				.findViewById(R.id.setting_content)))
				.addView(localListView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(localViewGroup);
		// Must run after setContentView, because btnBack is looked up in the custom layout.
		initListener();

	}

	private void initListener()
	{
		mClearPassword = findPreference("clear_password");
		mAutoLogin = (CheckBoxPreference) findPreference("auto_login");
		mTextSize = (ListPreference) findPreference("text_size");
		mDownPic = (ListPreference) findPreference("down_pic");
		// Each key must match the preference XML, or findPreference returns null.
		mContactUs = findPreference("contract_us");
		mBackBtn = (Button) findViewById(R.id.btnBack);
		// 清除密码
		mClearPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference arg0)
			{
				return true;
			}
		});
		// 自动登陆 记住用户勾选状态
		mAutoLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference arg0)
			{
				// The checkbox has already toggled when the click listener runs, so isChecked
				// gives the new state.
				StaticString.config.setAutoLogin(mAutoLogin.isChecked());
				return true;
			}

		});
		// 字体大小 用户记住选择字体大小的选项
		mTextSize
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{

					@Override
					public boolean onPreferenceChange(Preference arg0, Object newValue)
					{
						// Returning true lets the framework store the new value. ListPreference
						// values arrive as strings, so the cast holds.
						StaticString.config.setTextSize((String) newValue);
						return true;
					}

				});
		// 图片下载 记住用户选择的下载方式
		mDownPic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{

			@Override
			public boolean onPreferenceChange(Preference arg0, Object newValue)
			{
				StaticString.config.setLoadImageType((String) newValue);
				return true;
			}

		});
		// 联系我们 跳转到联系我们页面
		mContactUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference arg0)
			{
				
					Intent intent = new Intent(Preferences.this,
							ContactUs.class);
					
					// Opens the contact page through the shared start helper, passing false.
					StaticString.myStartActivity(
							intent, Preferences.this, false);
				
				return true;
			}

		});

		// 返回箭头
		mBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}

		});
	}
}
