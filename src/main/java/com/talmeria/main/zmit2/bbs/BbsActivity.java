/*
 * Hosts four forum tabs in a TabHost paired with a ParentViewPager through TabsAdapter, with a row
 * of radio buttons as the visible tab bar and an underline image that slides beneath the chosen
 * tab. Picking a radio button switches the tab by tag and, for three of the tabs, calls onResume
 * on the matching fragment taken from AppApplication's fragment list. Swiping the pager checks the
 * matching radio button and runs loadAnimation. loadAnimation uses go and back to keep the
 * underline within the screen width, and scrolls the title strip when the line would pass an edge.
 * The chosen tab is restored after recreation from the "tab" key, and pressing back twice within
 * two seconds ends the process.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.commom.ParentViewPager;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.TabsAdapter;

public class BbsActivity extends FragmentActivity {
	private static final String tag = "BbsActivity";

	private static final String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private static final String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";

	private static final int PAGE_TOP_ARTICLE = 0;
	private static final int PAGE_HOT_RECOMMENDED = 1;
	private static final int PAGE_BBS_PICKS = 2;
	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 3;

	private HorizontalScrollView HSV;

	private RadioGroup mTabButtonGroup;
	private ParentViewPager mViewPager;
	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private ImageView titleLogin;
	private SharedPreferences SP;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0l;

	// 尺寸
	private int sw, sh;
	// 标签线的初始位置
	private int position_one;

	// 标签线后期的位置
	// 记录标签线即将移动到的地方
	private int position_nowpic;
	// 记录标签线已经移动到的地方
	private int position_prepic;
	// 标题护住的初始位置
	private int position_nowtit;
	/**
	 * position_nowtit and position_pretit hold the negated horizontal scroll of the title strip,
	 * the target and the current value; loadAnimation scrolls to -position_nowtit.
	 */
	private int position_pretit;
	/**
	 * Distance in pixels by which the underline would have passed the screen edge, moved onto the
	 * title strip instead.
	 */
	private int position_xpic;
	private ImageView ivBottomLine;
	/**
	 * Page the underline currently sits under; loadAnimation compares the new page with it to
	 * choose the direction and distance.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_forum_index);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels;
		// Screen width in pixels; go uses it as the right limit for the underline.
		StaticString.dmWidth = sw;
		sh = dm.heightPixels;
		SP = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		initTabBottomLine();

		initView(savedInstanceState);
	}

	/**
	 * The underline is one tab wide, 100 dp converted to pixels; e.g. density 2.0 gives (int)(200
	 * + 0.3) = 200 px. It is 4 px high, and all offsets start at 0 with the line under the first
	 * tab.
	 */
	private void initTabBottomLine() {
		float scale = getResources().getDisplayMetrics().density;
		int one = (int) ((100 * scale) + 0.3f);

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one = one;
		position_prepic = 0;
		position_pretit = 0;
		position_nowpic = 0;
		position_nowtit = 0;
		position_xpic = 0;
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();

		p.width = position_one;
		p.height = 4;
		ivBottomLine.setLayoutParams(p);

	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ParentViewPager) findViewById(R.id.pager);
		mViewPager.setItem(0);
		// With four pages, a limit of 3 keeps every page's fragment alive whichever page is shown.
		mViewPager.setOffscreenPageLimit(3);
		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// Returning true consumes every touch, so the title strip cannot be scrolled by hand; it
		// moves only through smoothScrollTo in loadAnimation.
		HSV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		titleLogin = (ImageView) findViewById(R.id.home_login);
		titleLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
					Intent i = new Intent();
					i.setClass(BbsActivity.this, JiaYeActivity.class);
					StaticString.myStartActivity(i, BbsActivity.this, false);
				} else {
					Intent i = new Intent();
					i.setClass(BbsActivity.this, JiaYeActivity.class);
					StaticString.myStartActivity(i, BbsActivity.this, false);
				}

			}
		});

		findViewById(R.id.iv_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(BbsActivity.this,
								BoardFriendSearchActivity.class);
						startActivity(i);
					}
				});

		// Tabs are added in the order numbered by the PAGE_* constants, which onPageSelected and
		// loadAnimation rely on.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_TOP_ARTICLE).setIndicator(
						TAB_TOP_ARTICLE), TopArticleFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_HOT_RECOMMENDED).setIndicator(
						TAB_HOT_RECOMMENDED), HotRecommendedFragment.class,
				null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_BBS_PICKS).setIndicator(TAB_BBS_PICKS),
				BBSpicksFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA)
				.setIndicator(TAB_CLASSIFIED_DISCUSSION_AREA),
				ClassifiedDiscussionAreaFragment.class, null);
		// Restores the tab stored by onSaveInstanceState, with its radio button and underline. This
		// must follow the addTab calls so that the tag exists.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			((RadioButton) mTabButtonGroup.getChildAt(mTabHost.getCurrentTab())).setChecked(true);
			loadAnimation(mTabHost.getCurrentTab());
		}

		// Each case switches the TabHost by tag. For the first three tabs it also calls onResume
		// on the fragment registered under its class name, so BBSpicksFragment's 30-minute reload
		// check runs when its tab is picked.
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_topArticle:
							mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
							AppApplication.getFragmentlist().get(
									"com.talmeria.main.zmit2.bbs.TopArticleFragment")
									.onResume();
							break;
						case R.id.tab_hotRecommended:
							mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
							AppApplication
									.getFragmentlist()
									.get("com.talmeria.main.zmit2.bbs.HotRecommendedFragment")
									.onResume();
							break;
						case R.id.tab_BBSpicks:
							mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
							AppApplication.getFragmentlist().get(
									"com.talmeria.main.zmit2.bbs.BBSpicksFragment")
									.onResume();
							break;
						case R.id.tab_classifiedDiscussionArea:
							mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
							break;
						}

					}
				});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case PAGE_TOP_ARTICLE:
					((RadioButton) findViewById(R.id.tab_topArticle))
							.setChecked(true);
					break;
				case PAGE_HOT_RECOMMENDED:
					((RadioButton) findViewById(R.id.tab_hotRecommended))
							.setChecked(true);
					break;
				case PAGE_BBS_PICKS:
					((RadioButton) findViewById(R.id.tab_BBSpicks))
							.setChecked(true);
					break;
				case PAGE_CLASSIFIED_DISCUSSION_AREA:
					((RadioButton) findViewById(R.id.tab_classifiedDiscussionArea))
							.setChecked(true);
					break;
				}

				loadAnimation(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Sets position_nowpic, and position_nowtit when an edge is crossed. Moving right calls go
	 * with the page distance plus one; moving left calls back with the distance. A repeat of the
	 * current page calls neither, so the animation runs from a point to itself. It then animates
	 * from the old x to the new one and stores the new values as the old ones for the next call.
	 */
	private void loadAnimation(int position) {

		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		switch (position) {
		case PAGE_TOP_ARTICLE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				back(1);
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(2);
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(3);
			}
			p.width = position_one;
			break;
		case PAGE_HOT_RECOMMENDED:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(2, position);
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(1);
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(2);
			}
			p.width = position_one;
			break;
		case PAGE_BBS_PICKS:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(3, position);
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(2, position);
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(1);
			}
			p.width = position_one;
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(4, position);
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(3, position);
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(2, position);
			}
			p.width = position_one;
			break;
		}
		// TranslateAnimation does not move the view's layout; setFillAfter keeps the line drawn at
		// the end point, which is why position_prepic must carry the last x into the next
		// animation.
		Animation animation = new TranslateAnimation(position_prepic,
				position_nowpic, 0, 0);

		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = position;
		// 护住
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		// Example with a 200 px tab on a 720 px screen: going from page 2 at x 400 to page 3
		// overflows by 80, so the line stops at 520, position_nowtit becomes -80 and the strip
		// scrolls to 80.
		HSV.smoothScrollTo(-position_nowtit, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initView after the tabs exist.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * 向右运动过程
	 * 
	 * @param num
	 */
	private void go(int num, int position) {
		if (position_prepic + position_one * num > sw) {
			position_xpic = position_prepic + position_one * num - sw;

			if (position == 5) {
				position_nowpic = sw - position_one * 2;
			} else {
				position_nowpic = sw - position_one;
			}

			position_nowtit = position_pretit - position_xpic;
		} else {
			position_nowpic = position_prepic + position_one * (num - 1);
		}
	}

	/**
	 * 向左运动的过程
	 * 
	 * @param num
	 */
	private void back(int num) {
		if (position_prepic - position_one * num < 0) {

			position_xpic = position_one * num - position_prepic;
			position_nowpic = 0;
			position_nowtit = position_pretit + position_xpic;
		} else {
			position_nowpic = position_prepic - position_one * num;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms of the toast exits; any later press shows the toast
			// again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 清理数据
				if (SP.getBoolean("isOfflineDownload", false)) {
					// Stops the offline download service only when the "isOfflineDownload" flag in
					// the "login" preferences is set, before the process is ended.
					AppApplication.stopOfflineDownloadService();
				}
				finish();
				System.exit(0);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
