/*
 * Hosts the five main screens as tabs of the window's TabHost, each tab's content being an
 * activity started from its own Intent, and switches tabs when a button of the RadioGroup is
 * checked. Each tab's tag is also its indicator text, and the same tag is what the radio listener
 * selects by and what the saved state records. onSaveInstanceState stores the current tag under
 * "tab", and initView selects it again after every tab has been added.
 */
package com.talmeria.main.zmit2.manager;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.main.zmit2.bbs.BbsActivity;
import com.talmeria.main.zmit2.club.ClubActivity;
import com.talmeria.main.zmit2.news.NewsActivity;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.main.zmit2.yimin.YiminActivity;
import com.talmeria.mainChina.R;

@SuppressWarnings("deprecation")
public class HomeIndexActivity extends TabActivity{
	
	//Tab button
	public static final String TAB_FORUM	= "FORUM_ACTIVITY";
	public static final String TAB_NEWS		= "NEWS_ACTIVITY";
	public static final String TAB_CLUB		= "CLUB_ACTIVITY";
	public static final String TAB_IMMIGRANT= "IMMIGRANT_ACTIVITY";
	public static final String TAB_SETTING	= "SETTING_ACTIVITY";
	
	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.zmit_activity_home_index);
		
		// Get the RadioGroup object
		mTabButtonGroup = (RadioGroup)findViewById(R.id.home_radio_button_group);
		mTabHost 		= getTabHost();
		
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState) {

		Intent i_forum 		= new Intent(this,BbsActivity.class);
		Intent i_news 		= new Intent(this,NewsActivity.class);
		Intent i_club 		= new Intent(this,ClubActivity.class);
		Intent i_immigrant 	= new Intent(this,YiminActivity.class);
		Intent i_setting 	= new Intent(this,SettingActivity.class);
		
		// The order of addTab gives the tab indices; the first tab added, the forum, is current
		// until a saved tag or a radio check selects another.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FORUM)	.setIndicator(TAB_FORUM)	.setContent(i_forum));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_NEWS)	.setIndicator(TAB_NEWS)		.setContent(i_news));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CLUB)	.setIndicator(TAB_CLUB)		.setContent(i_club));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_IMMIGRANT).setIndicator(TAB_IMMIGRANT).setContent(i_immigrant));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING)	.setContent(i_setting));
		
		// If the Activity restored, call the TabHost::setCurrentTabByTag function.
		if(savedInstanceState != null)
		{
			// This has to come after all five addTab calls, because setCurrentTabByTag can only
			// find tabs that already exist.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
			
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id not listed below leaves the current tab as it is.
				switch(checkedId)
				{
					case R.id.home_tab_forum:
						mTabHost.setCurrentTabByTag(TAB_FORUM);
						break;
					case R.id.home_tab_news:
						mTabHost.setCurrentTabByTag(TAB_NEWS);
						break;
					case R.id.home_tab_club:
						mTabHost.setCurrentTabByTag(TAB_CLUB);
						break;
					case R.id.home_tab_immigrant:
						mTabHost.setCurrentTabByTag(TAB_IMMIGRANT);
						break;
					case R.id.home_tab_setting:
						mTabHost.setCurrentTabByTag(TAB_SETTING);
						break;
				}
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes under the key "tab", the same key initView reads back when the activity is
		// recreated.
		super.onSaveInstanceState(outState);
		//save the state of current TabHost.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
}
