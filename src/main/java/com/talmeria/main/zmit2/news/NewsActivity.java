/*
 * Keeps a nine-page ViewPager, a TabHost and a row of radio-button titles on the same news
 * category, and slides a thin bottom line under the chosen title. Checking a radio button selects
 * the TabHost tab by tag. A ViewPager page change checks the matching button and calls
 * loadAnimation, which uses go or back to find the line's new on-screen x. When the target title
 * would fall past a screen edge, go or back also work out how far to scroll the title bar. The
 * position fields carry these offsets from one selection to the next, and the back key needs two
 * presses within two seconds to exit.
 */
package com.talmeria.main.zmit2.news;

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
import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

/**
 * Hosts the nine news tabs. A TabHost, a ViewPager and a radio-button title bar are kept in step,
 * and a bottom line under the titles slides to the chosen tab. The first title is 70dp wide and
 * the rest are 50dp.
 */
public class NewsActivity extends FragmentActivity {

	/**
	 * Page indices as ViewPager positions; initView adds the tabs in this same order, and
	 * onPageSelected and loadAnimation rely on that match.
	 */
	private final static int PAGE_HOTCHPOTCH = 0;
	private final static int PAGE_MILITARY = 1;
	private final static int PAGE_WORLD = 2;
	private final static int PAGE_SPORTS = 3;
	private final static int PAGE_ENTERTAINMENT = 4;
	private final static int PAGE_TECH = 5;
	private final static int PAGE_FINANCIAL = 6;
	private final static int PAGE_BEAUTY = 7;
	private final static int PAGE_JOKE = 8;

	/**
	 * Each tag names both a TabHost spec and its indicator, and is the key the radio listener and
	 * onSaveInstanceState use to find a tab.
	 */
	private final static String TAB_HOTCHPOTCH = "HOTCHPOTCH_FRAGMENT";
	private final static String TAB_MILITARY = "MILITARY_NEWS_FRAGMENT";
	private final static String TAB_WORLD = "WORLD_NEWS_FRAGMENT";
	private final static String TAB_SPORTS = "SPORTS_NEWS_FRAGMENT";
	private final static String TAB_ENTERTAINMENT = "ENTERTAINMENT_NEWS_FRAGMENT";
	private final static String TAB_TECH = "TECH_NEWS_FRAGMENT";
	private final static String TAB_FINANCIAL = "FINANCIAL_NEWS_FRAGMENT";
	private final static String TAB_BEAUTY = "BEAUTY_NEWS_FRAGMENT";
	private final static String TAB_JOKE = "JOKE_NEWS_FRAGMENT";

	private TabHost mTabHost;
	private ViewPager mViewPager;

	/**
	 * Title bar scroll view; only smoothScrollTo in loadAnimation moves it, because its touch
	 * listener consumes every touch.
	 */
	private HorizontalScrollView HSV;

	/**
	 * Title widths in pixels: position_one for a 50dp title, position_one1 for the 70dp first
	 * title.
	 */
	private int position_one, position_one1;

	// 解决Bar图片大小与Tab的位置
	private int position_prepic;
	/**
	 * position_prepic and position_nowpic are the bottom line's x before and after a move;
	 * position_pretit and position_nowtit are the title bar's offset, the negative of its scroll
	 * x; position_xpic is how far a target title sticks out past a screen edge.
	 */
	private int position_pretit;
	private int position_nowpic;
	private int position_nowtit;
	private int position_xpic;

	private ImageView ivBottomLine;
	private RadioGroup mTabButtonGroup;

	private TabsAdapter mTabsAdapter;
	/**
	 * Page shown before the current selection; go reads it as the starting tab, and loadAnimation
	 * overwrites it only after go or back have run.
	 */
	private int currIndex = 0;

	// 获取屏幕宽和高
	private int sw, sh;

	/**
	 * Target page of the move in progress; back reads it to know whether the wider first title is
	 * the destination.
	 */
	private int pageindex = 0;
	// 记录用户首次点击返回键的时间
	private long exitTime = 0;
	/**
	 * Preferences holding the offline download flag checked on exit.
	 */
	private SharedPreferences SP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_news_index);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels;
		sh = dm.heightPixels;
		SP = getSharedPreferences("login", MODE_PRIVATE);
		// Runs first so the widths and the line view exist before any page change can reach
		// loadAnimation.
		initTabBottomLine();
		initView(savedInstanceState);
	}

	private void initTabBottomLine() {
		float d = getResources().getDisplayMetrics().density;
		// dp to px by truncating after adding 0.3: at density 1.5, 50dp gives (int) 75.3 = 75 and
		// 70dp gives (int) 105.3 = 105.
		int p = (int) (50.0f * d + 0.3f);
		int p1 = (int) (70.0f * d + 0.3f);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one = p;
		position_one1 = p1;
		// The line starts under the first title, with no title-bar offset.
		position_prepic = 0;
		position_pretit = 0;
		position_nowpic = 0;
		position_nowtit = 0;
		position_xpic = 0;

		ViewGroup.LayoutParams para;
		para = ivBottomLine.getLayoutParams();
		// The line starts at the first title's 70dp width.
		para.width = position_one1;
		para.height = 4;// 图片高度

		ivBottomLine.setLayoutParams(para);
	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() has to come before any addTab, since this TabHost is found by id rather than
		// hosted by a TabActivity.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With nine pages, a limit of 8 keeps every page's fragment alive, so switching tabs
		// never recreates one.
		mViewPager.setOffscreenPageLimit(8);

		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);

		// 屏蔽标题栏的手动滑动
		HSV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch, so the title bar's scroll position stays in
				// step with position_nowtit.
				return true;
			}

		});

		// The host and the pager go to one TabsAdapter; the tabs below are added to it in PAGE_
		// index order.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		// 创建Tab
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_HOTCHPOTCH).setIndicator(
						TAB_HOTCHPOTCH), HotchpotchFragment.class, null);

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_MILITARY).setIndicator(TAB_MILITARY),
				MilitaryNewsFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_WORLD).setIndicator(TAB_WORLD),
				WorldNewsFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_SPORTS).setIndicator(TAB_SPORTS),
				SportsNewsFragment.class, null);
		mTabsAdapter
				.addTab(mTabHost.newTabSpec(TAB_ENTERTAINMENT).setIndicator(
						TAB_ENTERTAINMENT), EntertainmentNewsFragment.class,
						null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TECH)
				.setIndicator(TAB_TECH), TechNewsFragment.class, null);
		mTabsAdapter
				.addTab(mTabHost.newTabSpec(TAB_FINANCIAL).setIndicator(
						TAB_FINANCIAL), FinancialNewsFragment.class, null);
		// 美图、搞笑：BaseNewsFragment按position取各自的列表
		Bundle beauty = new Bundle();
		beauty.putInt("position", PAGE_BEAUTY);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BEAUTY).setIndicator(TAB_BEAUTY),
				BaseNewsFragment.class, beauty);
		Bundle joke = new Bundle();
		joke.putInt("position", PAGE_JOKE);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_JOKE).setIndicator(TAB_JOKE),
				BaseNewsFragment.class, joke);

		// 恢复保存的Tab
		if (savedInstanceState != null) {
			// Reselects the tag saved by onSaveInstanceState.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each radio button id to its tab tag; an unknown id falls through
						// and changes nothing.
						switch (checkedId) {
						case R.id.tab_hotchpotch:
							mTabHost.setCurrentTabByTag(TAB_HOTCHPOTCH);
							break;

						case R.id.tab_military:
							mTabHost.setCurrentTabByTag(TAB_MILITARY);
							break;

						case R.id.tab_world:
							mTabHost.setCurrentTabByTag(TAB_WORLD);
							break;

						case R.id.tab_sports:
							mTabHost.setCurrentTabByTag(TAB_SPORTS);
							break;

						case R.id.tab_entertainment:
							mTabHost.setCurrentTabByTag(TAB_ENTERTAINMENT);
							break;

						case R.id.tab_tech:
							mTabHost.setCurrentTabByTag(TAB_TECH);
							break;

						case R.id.tab_financial:
							mTabHost.setCurrentTabByTag(TAB_FINANCIAL);
							break;

						case R.id.tab_news_beauty:
							mTabHost.setCurrentTabByTag(TAB_BEAUTY);
							break;

						case R.id.tab_news_joke:
							mTabHost.setCurrentTabByTag(TAB_JOKE);
							break;
						}
					}
				});

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Checking the button for the new position keeps the title row in step
						// with a swipe.
						switch (position) {
						case PAGE_HOTCHPOTCH:
							((RadioButton) findViewById(R.id.tab_hotchpotch))
									.setChecked(true);
							break;

						case PAGE_MILITARY:
							((RadioButton) findViewById(R.id.tab_military))
									.setChecked(true);
							break;

						case PAGE_WORLD:
							((RadioButton) findViewById(R.id.tab_world))
									.setChecked(true);
							break;

						case PAGE_SPORTS:
							((RadioButton) findViewById(R.id.tab_sports))
									.setChecked(true);
							break;

						case PAGE_ENTERTAINMENT:
							((RadioButton) findViewById(R.id.tab_entertainment))
									.setChecked(true);
							break;

						case PAGE_TECH:
							((RadioButton) findViewById(R.id.tab_tech))
									.setChecked(true);
							break;

						case PAGE_FINANCIAL:
							((RadioButton) findViewById(R.id.tab_financial))
									.setChecked(true);
							break;

						case PAGE_BEAUTY:
							((RadioButton) findViewById(R.id.tab_news_beauty))
									.setChecked(true);
							break;

						case PAGE_JOKE:
							((RadioButton) findViewById(R.id.tab_news_joke))
									.setChecked(true);
							break;
						}
						// Runs after the button is checked, on every page change, so the line and
						// title offsets follow each selection.
						loadAnimation(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	private void loadAnimation(int position) {
		ViewGroup.LayoutParams para;
		para = ivBottomLine.getLayoutParams();

		// Set before the switch, because back reads pageindex as the destination.
		pageindex = position;

		// Moves to or from 美图 and 搞笑 take the default branch, the rule every case below follows.
		switch (position > PAGE_FINANCIAL || currIndex > PAGE_FINANCIAL ? -1 : position) {
		// Back to the first title is back(currIndex): at density 1, leaving tab 3 at x 170 gives
		// 170 - 50 * 2 - 70 = 0.
		case PAGE_HOTCHPOTCH:

			if (currIndex == 1) {
				back(PAGE_MILITARY);
			} else if (currIndex == 2) {
				back(PAGE_WORLD);
			} else if (currIndex == 3) {
				back(PAGE_SPORTS);
			} else if (currIndex == 4) {
				back(PAGE_ENTERTAINMENT);
			} else if (currIndex == 5) {
				back(PAGE_TECH);
			} else if (currIndex == 6) {
				back(PAGE_FINANCIAL);
			}
			para.width = position_one1;
			break;

		// Each forward case calls go with n = position - currIndex + 1 and each backward case
		// calls back with n = currIndex - position, the rule the default branch applies; when
		// currIndex equals position neither runs and the line keeps its x.
		case PAGE_MILITARY:
			if (currIndex == 0) {
				go(PAGE_WORLD, position);
			} else if (currIndex == 2) {
				back(PAGE_MILITARY);
			} else if (currIndex == 3) {
				back(PAGE_WORLD);
			} else if (currIndex == 4) {
				back(PAGE_SPORTS);
			} else if (currIndex == 5) {
				back(PAGE_ENTERTAINMENT);
			} else if (currIndex == 6) {
				back(PAGE_TECH);
			}
			para.width = position_one;
			break;

		case PAGE_WORLD:
			if (currIndex == 0) {
				go(PAGE_SPORTS, position);
			} else if (currIndex == 1) {
				go(PAGE_WORLD, position);
			} else if (currIndex == 3) {
				back(PAGE_MILITARY);
			} else if (currIndex == 4) {
				back(PAGE_WORLD);
			} else if (currIndex == 5) {
				back(PAGE_SPORTS);
			} else if (currIndex == 6) {
				back(PAGE_ENTERTAINMENT);
			}
			para.width = position_one;
			break;

		case PAGE_SPORTS:
			if (currIndex == 0) {
				go(PAGE_ENTERTAINMENT, position);
			} else if (currIndex == 1) {
				go(PAGE_SPORTS, position);
			} else if (currIndex == 2) {
				go(PAGE_WORLD, position);
			} else if (currIndex == 4) {
				back(PAGE_MILITARY);
			} else if (currIndex == 5) {
				back(PAGE_WORLD);
			} else if (currIndex == 6) {
				back(PAGE_SPORTS);
			}
			para.width = position_one;
			break;

		case PAGE_ENTERTAINMENT:
			if (currIndex == 0) {
				go(PAGE_TECH, position);
			} else if (currIndex == 1) {
				go(PAGE_ENTERTAINMENT, position);
			} else if (currIndex == 2) {
				go(PAGE_SPORTS, position);
			} else if (currIndex == 3) {
				go(PAGE_WORLD, position);
			} else if (currIndex == 5) {
				back(PAGE_MILITARY);
			} else if (currIndex == 6) {
				back(PAGE_WORLD);
			}
			para.width = position_one;
			break;

		case PAGE_TECH:
			if (currIndex == 0) {
				go(PAGE_FINANCIAL, position);
			} else if (currIndex == 1) {
				go(PAGE_TECH, position);
			} else if (currIndex == 2) {
				go(PAGE_ENTERTAINMENT, position);
			} else if (currIndex == 3) {
				go(PAGE_SPORTS, position);
			} else if (currIndex == 4) {
				go(PAGE_WORLD, position);
			} else if (currIndex == 6) {
				back(PAGE_MILITARY);
			}
			para.width = position_one;
			break;

		case PAGE_FINANCIAL:
			if (currIndex == 0) {
				// From the first title to tab 6, n is 7, as the rule gives.
				go(7, position);
			} else if (currIndex == 1) {
				go(PAGE_FINANCIAL, position);
			} else if (currIndex == 2) {
				go(PAGE_TECH, position);
			} else if (currIndex == 3) {
				go(PAGE_ENTERTAINMENT, position);
			} else if (currIndex == 4) {
				go(PAGE_SPORTS, position);
			} else if (currIndex == 5) {
				go(PAGE_WORLD, position);
			}
			para.width = position_one;
			break;

		// At density 1 with sw 320, moving from tab 2 at x 120 to tab 8 is go(7, 8): 120 + 50 * 7
		// = 470 > 320, so the title bar shifts by 150 and the line is pinned at 320 - 50 = 270.
		default:
			if (position > currIndex) {
				go(position - currIndex + 1, position);
			} else if (position < currIndex) {
				back(currIndex - position);
			}
			// The first title keeps the 70dp width; every other title uses 50dp.
			para.width = position == PAGE_HOTCHPOTCH ? position_one1 : position_one;
			break;
		}

		para.height = 4;// 图片高度

		// The new width is applied before the move animation starts.
		ivBottomLine.setLayoutParams(para);

		/** 相对移动模式，只记录图   **/
		TranslateAnimation animation = new TranslateAnimation(position_prepic,
				position_nowpic, 0, 0);
		TranslateAnimation animation1 = new TranslateAnimation(position_pretit,
				position_nowtit, 0, 0);

		// The animation above already holds the old x, so the new positions can now become the
		// start of the next move; currIndex is updated last because go read it as the source tab.
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = position;

		animation.setFillAfter(true);// True:图片停在动画结束位置
		// With fillAfter the line stays drawn at position_nowpic after 300 ms, which is the x the
		// next animation starts from as position_prepic.
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);

		// Scroll x is the negative of the title offset: an offset of -150 scrolls the bar 150 px
		// right, and an offset of 0 returns it to the start.
		HSV.smoothScrollTo(-position_nowtit, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tag so initView can reselect it after recreation.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * Finds the line's new x for a forward move of n - 1 titles from currIndex; page is the
	 * destination. From the first title the 70dp title plus n - 2 narrow titles are crossed,
	 * otherwise n - 1 narrow ones. The check uses the destination title's right edge: past sw, the
	 * overflow goes into position_xpic, the line is pinned one narrow title from the right edge
	 * and the title offset drops by the overflow. Without overflow position_nowtit keeps its
	 * value.
	 */
	private void go(int n, int page) {
		if (currIndex == 0) {
			// At density 2 with sw 720, going from tab 0 to tab 6 is go(7, 6): 0 + 140 + 100 * 6 =
			// 740 > 720, so position_xpic is 20, the line goes to 620 and the offset becomes -20.
			if (position_prepic + position_one1 + position_one * (n - 1) > sw) {
				position_xpic = position_prepic + position_one1 + position_one
						* (n - 1) - sw;
				if (page == PAGE_FINANCIAL) {
					position_nowpic = sw - position_one;
				} else {
					position_nowpic = sw - position_one;
				}
				position_nowtit = position_pretit - position_xpic;
			} else {
				position_nowpic = position_prepic + position_one1 + position_one
						* (n - 2);
			}
		} else {
			if (position_prepic + position_one * n > sw) {
				position_xpic = position_prepic + position_one * n - sw;
				if (page == PAGE_FINANCIAL) {
					position_nowpic = sw - position_one;
				} else {
					position_nowpic = sw - position_one;
				}
				position_nowtit = position_pretit - position_xpic;
			} else {
				position_nowpic = position_prepic + position_one * (n - 1);
			}
		}
	}

	/**
	 * Mirror of go for a move n titles left to pageindex; when the destination is the first title,
	 * the 70dp title replaces one narrow title in the distance. If the new x would fall below 0,
	 * the line stops at 0 and the title offset grows by the shortfall; otherwise the offset keeps
	 * its value.
	 */
	private void back(int n) {
		if (pageindex == 0) {
			// Continuing the go example, returning from tab 6 at 620 is back(6): 620 - 140 - 500 =
			// -20, so position_xpic is 20, the line goes to 0 and the offset returns from -20 to
			// 0.
			if (position_prepic - position_one1 - position_one * (n - 1) < 0) {
				position_xpic = position_one1 + position_one * (n - 1)
						- position_prepic;
				position_nowpic = 0;
				position_nowtit = position_pretit + position_xpic;
			} else {
				position_nowpic = position_prepic - position_one * (n - 1)
						- position_one1;
			}
		} else {
			if (position_prepic - position_one * n < 0) {
				position_xpic = position_one * n - position_prepic;
				position_nowpic = 0;
				position_nowtit = position_pretit + position_xpic;
			} else {
				position_nowpic = position_prepic - position_one * n;
			}
		}
	}

	// 连续按两次返回键就退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast; a second press
			// within 2000 ms of it exits.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Stops the offline download service only when the flag in the login preferences
				// is set.
				boolean isOfflineDownload = SP.getBoolean("isOfflineDownload", false);
				if (isOfflineDownload) {
					// 关闭后台离线下载
					AppApplication.stopOfflineDownloadService();
				}
				finish();
				// System.exit ends the whole process after finish, not just this screen.
				System.exit(0);
			}
			// Both presses are consumed here; other keys go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the user to the home screen with a new-task home intent instead of finishing this
	 * activity.
	 */
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
}
