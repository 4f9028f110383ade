/*
 * Shows the user's articles as two swipeable tabs, each backed by a fragment, with a radio-button
 * bar on top and a sliding underline below it. TabsAdapter ties the TabHost to the ViewPager, the
 * radio group switches tabs by tag, and each page change checks the matching radio button and
 * moves the underline. onCreate sizes the underline to a quarter of the screen width before
 * initView runs, so its offsets are ready before any page change animates it.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.main.zmit2.chat.service.MsgService;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.TabsAdapter;

public class NewMyArticleActivity extends FragmentActivity {

	/**
	 * Tab tags; only the first two are registered with TabsAdapter, and the radio group switches
	 * tabs by these strings.
	 */
	private static final String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT"; // 头条

	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";// 推荐

	private static final String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";// 热文
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT"; // 分讨论区

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private AlertDialog dlg;

	/**
	 * Page indexes as the ViewPager reports them; onPageSelected and loadAnimation compare
	 * positions against these.
	 */
	private static final int PAGE_TOP_ARTICLE = 0;

	private static final int PAGE_HOT_RECOMMENDED = 1;

	private static final int PAGE_BBS_PICKS = 2;

	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 3;

	private ImageView titleBack ;

	private TextView titleInfo;

	private Button titleRight ;

	private ImageView ivBottomLine ;
	/**
	 * Page the underline currently sits under; loadAnimation reads it as the start point and then
	 * overwrites it.
	 */
	private int currIndex = 0 ;
	/**
	 * Underline x offsets for pages 1, 2 and 3, filled in by initTabBottomLine.
	 */
	private int position_one;
	private int position_two;
	private int position_three;
	private int sw; //手机屏幕像素宽度
	private int sh; //手机屏幕像素高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zmit_new_myarticle_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels ;
		sh = dm.heightPixels ;

		initTabBottomLine();
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTabBottomLine(){
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		// Each slot is a quarter of the width, truncated: with sw = 1080, position_one is 270,
		// position_two 540 and position_three 810. The line is 4 pixels tall.
		position_one = (int)(sw/4.0);
		position_two = position_one*2;
		position_three = position_one*3;
		ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
		lp.width = position_one;
		lp.height = 4;
		ivBottomLine.setLayoutParams(lp);
	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		titleBack=(ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}

		});
		titleInfo=(TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("我的文章");
		titleRight=(Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.INVISIBLE);

		// onPageSelected treats page 0 as the top-article tab and page 1 as the club tab, matching
		// the order of these addTab calls.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TOP_ARTICLE)
				.setIndicator(TAB_TOP_ARTICLE), ZmitMyNewArticleFragment.class,
				null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED)
				.setIndicator(TAB_HOT_RECOMMENDED),
				ZmitMyNewArticleClubFragment.class, null);

		mTabButtonGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.tab_topArticle:
					mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
					break;
				case R.id.tab_hotRecommended:
					mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
					break;
				}
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the radio button here keeps the top bar in step when the user swipes
				// instead of tapping.
				switch (position) {
				case PAGE_TOP_ARTICLE:
					((RadioButton) findViewById(R.id.tab_topArticle))
					.setChecked(true);
					break;
				case PAGE_HOT_RECOMMENDED:
					((RadioButton) findViewById(R.id.tab_hotRecommended))
					.setChecked(true);
					break;
				}

				loadAnimation(position) ;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	protected void goBack() {
		this.finish();
	}

	private void loadAnimation(int position){
		Animation animation = null ;

		// Builds a translation from the old slot's offset to the new one; with sw = 1080, going
		// from page 1 to page 0 slides from x 270 to 0.
		switch(position){
		case PAGE_TOP_ARTICLE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				animation = new TranslateAnimation(position_one, 0, 0, 0);
			} else if (currIndex == PAGE_BBS_PICKS) {
				animation = new TranslateAnimation(position_two, 0, 0, 0);
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				animation = new TranslateAnimation(position_three, 0, 0, 0);
			}
			break ;
		case PAGE_HOT_RECOMMENDED:
			if (currIndex == PAGE_TOP_ARTICLE) {
				animation = new TranslateAnimation(0, position_one , 0, 0);
			} else if (currIndex == PAGE_BBS_PICKS) {
				animation = new TranslateAnimation(position_two, position_one, 0, 0);
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				animation = new TranslateAnimation(position_three, position_one, 0, 0);
			}
			break ;
		}

		// Updated before the animation starts so the next call measures from the page just
		// selected.
		currIndex = position;
		animation.setFillAfter(true); // True:图片停在动画结束位置
		// Lasts 300 ms; the line's layout position stays at 0, so its offset exists only in the
		// retained animation.
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current tab tag under "tab" in the saved state bundle.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}


	/**
	 * Resets the shared login fields in StaticString to empty strings, clears appData, and stops
	 * MsgService through the application context.
	 */
	private void clearLoginData(){
		StaticString.appData.clear();
		StaticString.user_name = "";
		StaticString.head_image_url = "";
		StaticString.user_image_url= "";
		StaticString.attentionNum = "";
		StaticString.fansNum = "";
		Intent stopIntent = new Intent(getApplicationContext(),
				MsgService.class);
		getApplicationContext().stopService(stopIntent);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "cn.abel.action.broadcast" action is handled. A fanhui of 101 closes the
			// screen when the "aaaa" extra is 0 or missing, and otherwise calls onRestart
			// directly. Other fanhui values are only logged.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loggedIn = intent.getIntExtra("aaaa", 0);
				if (fanhui == 101) {
					if (loggedIn == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						NewMyArticleActivity.this.finish();
					} else {
						NewMyArticleActivity.this.onRestart();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}

		}
	}

}
