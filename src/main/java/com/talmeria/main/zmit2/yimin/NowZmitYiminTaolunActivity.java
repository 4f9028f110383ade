/*
 * Hosts six fragment pages in a ViewPager tied to a TabHost through TabsAdapter. A row of buttons
 * in a horizontal strip serves as the visible tab bar, with a thin line under the selected title.
 * Checking a button switches the TabHost by tag. A page change checks the matching button and
 * calls loadAnimation, which picks go or back from the old and new page indexes, computes where
 * the line and the title strip should sit, and animates both from their previous offsets. onCreate
 * reads the screen width and runs initTabBottomLine before any page change, because go and back
 * read sw and position_one.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class NowZmitYiminTaolunActivity extends FragmentActivity {

	private TabHost mTabHost;
	/**
	 * Links the TabHost with the ViewPager as tabs are added; the PAGE_ values below are read as
	 * ViewPager positions in the same order as the addTab calls.
	 */
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private RadioGroup mTabButtonGroup;

	/**
	 * Each tag names one TabHost tab and is also its indicator text; the checked-change listener,
	 * myClick and the restore step in initView all select tabs by these strings.
	 */
	private static final String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private static final String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";
	private static final String TAB_YIMIN_RELATIVES = "YIMIN_RELATIVES_FRAGMENT";
	private static final String TAB_YIMIN_OVERSEASLIFE = "YIMIN_OVERSEASLIFE_FRAGMENT";

	/**
	 * Indexes in the order initView adds the tabs; onPageSelected, setRadioButton and
	 * loadAnimation compare page positions and currIndex against them, so reordering the addTab
	 * calls means renumbering these.
	 */
	private static final int PAGE_TOP_ARTICLE = 0;
	private static final int PAGE_HOT_RECOMMENDED = 1;
	private static final int PAGE_BBS_PICKS = 2;
	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 3;
	private static final int PAGE_YIMIN_RELATIVES = 4;
	private static final int PAGE_YIMIN_OVERSEASLIFE = 5;

	// 以下是自定义的一些变量全局变量
	private LinearLayout hsv_linlay;
	private HorizontalScrollView HSV;
	private Button radioB1;
	private Button radioB2;
	private Button radioB3;
	private Button radioB4;
	private Button radioB5;
	private Button radioB6;
	/**
	 * Page index of the last title handled by myClick; a view id outside the six cases leaves it
	 * unchanged, so setRadioButton then repaints the previous selection.
	 */
	private int y = 0;
	/**
	 * Pixel offsets for the bottom line (pic) and the title strip (tit): pre is where the last
	 * animation ended, now is the target set by go or back, xpic is how far a move ran past a
	 * screen edge, and position_one and position_two are one and two title widths.
	 */
	private int position_one, position_two, position_nowpic, position_nowtit,
			position_prepic, position_pretit, position_xpic;
	private ImageView ivBottomLine;
	/**
	 * loadAnimation compares this with the new page to choose go or back and a step count, then
	 * overwrites it.
	 */
	private int currIndex = 0;// 记录当前页
	/**
	 * Width is in pixels and is read once in onCreate; go uses it to keep the line from running
	 * off the right edge.
	 */
	private int sw;// 记录屏幕宽度
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTabBottomLine and initView look up their views by id.
		setContentView(R.layout.zmit_yimin_taolun_layout_title_bar);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels;
	
		// sw is assigned first so go has a screen width when the first page change arrives.
		initTabBottomLine();
		initView(savedInstanceState);
	}

	private void initTabBottomLine() {
		// 初始化各个位置
		float scale = getResources().getDisplayMetrics().density;
		// One title width is 70dp converted to pixels and rounded to nearest; at density 1.5,
		// 70*1.5+0.5 = 105.5 truncates to 105 px, making position_two 210.
		int one = (int) (70 * scale + 0.5f);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one = one;
		position_two = one * 2;
		// All offsets start at zero: the line sits under the first title and the strip is
		// unshifted, matching currIndex 0.
		position_prepic = 0;
		position_pretit = 0;
		position_nowpic = 0;
		position_nowtit = 0;
		position_xpic = 0;
		// 初始化线条宽度和高度
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		// The line starts one title wide and 2 px high; loadAnimation sets the width again and
		// reapplies this height on every page change.
		p.height = 2;
		ivBottomLine.setLayoutParams(p);
	}


	private void initView(Bundle savedInstanceState){
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		radioB1 = (Button) findViewById(R.id.tab_topArticle);
		radioB2 = (Button) findViewById(R.id.tab_hotRecommended);
		radioB3 = (Button) findViewById(R.id.tab_BBSpicks);
		radioB4 = (Button) findViewById(R.id.tab_classifiedDiscussionArea);
		radioB5 = (Button) findViewById(R.id.tab_yimin_relatives);
		radioB6 = (Button) findViewById(R.id.tab_yimin_overseaslife);
		// Returning true marks any touch that reaches the group's own listener as handled.
		mTabButtonGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		hsv_linlay = (LinearLayout) findViewById(R.id.mit_hsv_linlay);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must be called on a TabHost found by id before tabs can be added to it.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// 禁止手动滚动标题栏
		HSV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		// Keeps up to six pages on each side of the current one, so with six tabs no page fragment
		// is destroyed while paging.
		mViewPager.setOffscreenPageLimit(6);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// The order of these six calls fixes which page index each PAGE_ constant stands for.
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TOP_ARTICLE).setIndicator(
				TAB_TOP_ARTICLE), ZmitYiminTaolunYiminFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED).setIndicator(
				TAB_HOT_RECOMMENDED), ZmitYiminTaolunVisaFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS).setIndicator(
				TAB_BBS_PICKS), ZmitYiminTaolunAboardFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA).setIndicator(
				TAB_CLASSIFIED_DISCUSSION_AREA), ZmitYiminTaolunGoHomeFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_RELATIVES).setIndicator(
				TAB_YIMIN_RELATIVES), ZmitYiminTaolunRelativesFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_OVERSEASLIFE).setIndicator(
				TAB_YIMIN_OVERSEASLIFE), ZmitYiminTaolunOverseasLifeFragment.class, null);
		
		// 恢复之前选中的tab
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// Each checked button selects its tab by tag; the default case ignores any other id.
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_topArticle:
					mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
					break;
				case R.id.tab_hotRecommended:
					mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
					break;
				case R.id.tab_BBSpicks:
					mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
					break;
				case R.id.tab_classifiedDiscussionArea:
					mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
					break;
				case R.id.tab_yimin_relatives:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_RELATIVES);
					break;
				case R.id.tab_yimin_overseaslife:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_OVERSEASLIFE);
					break;
				default:
					break;
				}
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case PAGE_TOP_ARTICLE:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_topArticle))
							.setChecked(true);
					break;
				case PAGE_HOT_RECOMMENDED:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_hotRecommended))
							.setChecked(true);
					break;
				case PAGE_BBS_PICKS:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_BBSpicks))
							.setChecked(true);
					break;
				case PAGE_CLASSIFIED_DISCUSSION_AREA:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_classifiedDiscussionArea))
							.setChecked(true);
					break;
				case PAGE_YIMIN_RELATIVES:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_yimin_relatives))
							.setChecked(true);
					break;
				case PAGE_YIMIN_OVERSEASLIFE:
					((RadioButton) NowZmitYiminTaolunActivity.this.findViewById(R.id.tab_yimin_overseaslife))
							.setChecked(true);
					break;
				default:
					break;
				}
				// For an index outside 0..5 no case matches, so the offsets stay where they are,
				// but currIndex still takes the new value.
				loadAnimation(arg0);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	/**
	 * Selects the clicked title's tab, stores its page in y and repaints the title colors;
	 * setRadioButton is called from here only, not from onPageSelected.
	 */
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.tab_topArticle:
			mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
			y = PAGE_TOP_ARTICLE;
			break;
		case R.id.tab_hotRecommended:
			mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
			y = PAGE_HOT_RECOMMENDED;
			break;
		case R.id.tab_BBSpicks:
			mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
			y = PAGE_BBS_PICKS;
			break;
		case R.id.tab_classifiedDiscussionArea:
			mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
			y = PAGE_CLASSIFIED_DISCUSSION_AREA;
			break;
		case R.id.tab_yimin_relatives:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_RELATIVES);
			y = PAGE_YIMIN_RELATIVES;
			break;
		case R.id.tab_yimin_overseaslife:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_OVERSEASLIFE);
			y = PAGE_YIMIN_OVERSEASLIFE;
			break;
		default:
			break;
		}
		setRadioButton(y);
	}
	// 设置各个tab的文字，选中的tab文字为红色，其余为灰色
	private void setRadioButton(int num) {
		radioB1.setText(R.string.immigrantT);
		radioB2.setText(R.string.yimin_visa);
		radioB3.setText(R.string.yimin_abroad);
		radioB4.setText(R.string.yimin_gohome);
		radioB5.setText(R.string.yimin_relatives);
		radioB6.setText(R.string.yimin_overseaslife);
		switch (num) {
		case PAGE_TOP_ARTICLE:
			radioB1.setTextColor(0xffff0000);
			radioB2.setTextColor(0xffb3b3b3);
			radioB3.setTextColor(0xffb3b3b3);
			radioB4.setTextColor(0xffb3b3b3);
			radioB5.setTextColor(0xffb3b3b3);
			radioB6.setTextColor(0xffb3b3b3);
			break;
		case PAGE_HOT_RECOMMENDED:
			radioB1.setTextColor(0xffb3b3b3);
			radioB2.setTextColor(0xffff0000);
			radioB3.setTextColor(0xffb3b3b3);
			radioB4.setTextColor(0xffb3b3b3);
			radioB5.setTextColor(0xffb3b3b3);
			radioB6.setTextColor(0xffb3b3b3);
			break;
		case PAGE_BBS_PICKS:
			radioB1.setTextColor(0xffb3b3b3);
			radioB2.setTextColor(0xffb3b3b3);
			radioB3.setTextColor(0xffff0000);
			radioB4.setTextColor(0xffb3b3b3);
			radioB5.setTextColor(0xffb3b3b3);
			radioB6.setTextColor(0xffb3b3b3);
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			radioB1.setTextColor(0xffb3b3b3);
			radioB2.setTextColor(0xffb3b3b3);
			radioB3.setTextColor(0xffb3b3b3);
			radioB4.setTextColor(0xffff0000);
			radioB5.setTextColor(0xffb3b3b3);
			radioB6.setTextColor(0xffb3b3b3);
			break;
		case PAGE_YIMIN_RELATIVES:
			radioB1.setTextColor(0xffb3b3b3);
			radioB2.setTextColor(0xffb3b3b3);
			radioB3.setTextColor(0xffb3b3b3);
			radioB4.setTextColor(0xffb3b3b3);
			radioB5.setTextColor(0xffff0000);
			radioB6.setTextColor(0xffb3b3b3);
			break;
		case PAGE_YIMIN_OVERSEASLIFE:
			radioB1.setTextColor(0xffb3b3b3);
			radioB2.setTextColor(0xffb3b3b3);
			radioB3.setTextColor(0xffb3b3b3);
			radioB4.setTextColor(0xffb3b3b3);
			radioB5.setTextColor(0xffb3b3b3);
			radioB6.setTextColor(0xffff0000);
			break;
		default:
			break;
		}
	}

	// 动画效果
	private void loadAnimation(final int pagei) {
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		switch (pagei) {
		case PAGE_TOP_ARTICLE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				back(1);// 返回
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(2);// 返回
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(3);// 返回
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(4);
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(5);
			}
			p.width = position_one;
			break;
		case PAGE_HOT_RECOMMENDED:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(2, pagei);// 前进两格
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(1);// 返回一格
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(2);// 返回两格
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(3);
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(4);
			}
			p.width = position_one;
			break;
		case PAGE_BBS_PICKS:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(3, pagei);
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(2, pagei);// 前进两格
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(1);
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(2);
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(3);
			}
			p.width = position_one;
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(4, pagei);// 前进四格
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(3, pagei);
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(2, pagei);// 前进两格
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(1);
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(2);
			}
			p.width = position_one;
			break;
		case PAGE_YIMIN_RELATIVES:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(5, pagei);
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(4, pagei);// 前进四格
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(3, pagei);
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				go(2, pagei);// 前进两格
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(1);
			}
			p.width = position_one;
			break;
		case PAGE_YIMIN_OVERSEASLIFE:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(7, pagei);
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(6, pagei);
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(5, pagei);
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				go(4, pagei);// 前进四格
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				go(3, pagei);
			}
			// The last page gets a two-title-wide line; go places it at sw - 2*position_one so
			// that it ends at the screen edge.
			p.width = position_two;
			break;
		default:
			break;
		}
		p.height = 2;
		ivBottomLine.setLayoutParams(p);
		// TranslateAnimation offsets are measured from each view's laid-out position, which this
		// code never changes, so the pre and now values are absolute offsets rather than deltas.
		Animation animation = new TranslateAnimation(position_prepic,
				position_nowpic, 0, 0);
		Animation titleAnimation = new TranslateAnimation(position_pretit,
				position_nowtit, 0, 0);
		// Saved here so the next animation starts where this one ends; setFillAfter below keeps
		// the line drawn at that end offset.
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = pagei;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		titleAnimation.setFillAfter(true);
		titleAnimation.setDuration(300);
		hsv_linlay.setAnimation(titleAnimation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag stored under "tab" is what initView passes back to setCurrentTabByTag on
		// recreation.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	/**
	 * If the line would end past the screen (position_prepic + num widths > sw), it is pinned to
	 * the right edge and the title strip shifts left by the excess. Example: with sw 480 and width
	 * 105, page 0 to 4 calls go(5); 525 > 480, so xpic is 45, the line goes to 375 and the strip
	 * to -45. Otherwise the line moves num-1 widths, except that the last page always lands at sw
	 * - 2 widths.
	 */
	private void go(int num, int page) {
		if (position_prepic + position_one * num > sw) {
			position_xpic = (position_prepic + position_one * num) - sw;
			if (page == PAGE_YIMIN_OVERSEASLIFE) {
				position_nowpic = sw - position_one * 2;
			} else {
				position_nowpic = sw - position_one;
			}
			// Only this branch moves the strip. Elsewhere position_nowtit keeps its last value,
			// which loadAnimation has already copied into position_pretit, so the strip stays put.
			position_nowtit = position_pretit - position_xpic;
		} else if (page == PAGE_YIMIN_OVERSEASLIFE) {
			position_nowpic = sw - position_one * 2;
		} else {
			position_nowpic = position_prepic + position_one * (num - 1);
		}
	}

	/**
	 * Moves the line left by num widths. If that would pass zero, the line stops at 0 and the
	 * strip shifts right by the shortfall. Continuing the go example with the line at 375 and the
	 * strip at -45, back(4) gives 375 - 420 < 0, so xpic is 45, the line goes to 0 and the strip
	 * returns to 0.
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
}
