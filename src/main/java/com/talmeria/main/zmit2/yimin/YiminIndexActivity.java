/*
 * Hosts three child activities as tabs of a TabHost and switches between them from a radio group.
 * The current tab tag is saved on recreation and read back in onCreate. Each tag constant is both
 * the tab's tag and its indicator label.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.mainChina.R;

public class YiminIndexActivity extends TabActivity {
	public final static String TAB_FORUM = "FORUM_ACTIVITY";
	public final static String TAB_NEWS = "NEWS_ACTIVITY";
	public final static String TAB_CLUB = "CLUB_ACTIVITY";

	private ImageView titleBack;
	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_activity_yimin_index);
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		mTabHost = getTabHost();
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		initView(savedInstanceState);
	}

	protected void goBack() {
		finish();
	}

	private void initView(Bundle savedInstanceState) {

		
		Intent i_article = new Intent(this, ZmitYiminArticle.class);
		Intent i_law = new Intent(this, ZmitYiminLaw.class);
		Intent i_taolun = new Intent(this, CopyOfZmitYiminTaolunActivity.class);
		// The FORUM tag holds ZmitYiminArticle, NEWS holds ZmitYiminLaw and CLUB holds
		// CopyOfZmitYiminTaolunActivity.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FORUM).setIndicator(TAB_FORUM)
				.setContent(i_article));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_NEWS).setIndicator(TAB_NEWS)
				.setContent(i_law));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CLUB).setIndicator(TAB_CLUB)
				.setContent(i_taolun));

		// Tabs must exist before a tag is selected, so this follows the addTab calls. On a first
		// launch there is no bundle, and the first added tab shows.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids other than these three leave the current tab as it is.
				switch (checkedId) {
				case R.id.home_tab_forum:
					mTabHost.setCurrentTabByTag(TAB_FORUM);
					break;
				case R.id.home_tab_news:
					mTabHost.setCurrentTabByTag(TAB_NEWS);
					break;
				case R.id.home_tab_club:
					mTabHost.setCurrentTabByTag(TAB_CLUB);
					break;
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tag that initView restores through setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
}
