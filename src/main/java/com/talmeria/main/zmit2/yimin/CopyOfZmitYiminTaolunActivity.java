/*
 * Hosts six fragment pages in a ViewPager tied to a TabHost through TabsAdapter, with a row of
 * radio buttons inside a horizontal strip acting as the tab bar and a thin image line under it
 * marking the current tab. When a page is selected, the matching radio button is checked; its
 * change listener switches the TabHost tab and calls onResume on the fragment kept in
 * AppApplication, and loadAnimation then slides the line and scrolls the strip. loadAnimation
 * shares the offsets prepic, pretit, nowpic and nowtit and the last index currIndex with go and
 * back, which compute the new line position and strip offset. initTabBottomLine must run before
 * initView, because restoring a saved tab there calls loadAnimation, which reads ivBottomLine and
 * position_one.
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

import com.talmeria.main.AppApplication;
import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class CopyOfZmitYiminTaolunActivity extends FragmentActivity {
	/**
	 * The tags serve both as the indicator text of each tab spec and as the value saved under
	 * "tab" in onSaveInstanceState.
	 */
	private final static String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT";
	private final static String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private final static String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";
	private final static String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";
	private final static String TAB_YIMIN_RELATIVES = "YIMIN_RELATIVES_FRAGMENT";
    private final static String TAB_YIMIN_OVERSEASLIFE = "YIMIN_OVERSEASLIFE_FRAGMENT";

	/**
	 * These indexes follow the order of the addTab calls in initView; if that order changes
	 * without them, onPageSelected checks the wrong button and loadAnimation places the line
	 * wrongly.
	 */
	private final static int PAGE_TOP_ARTICLE = 0, PAGE_HOT_RECOMMENDED = 1,
			PAGE_BBS_PICKS = 2, PAGE_CLASSIFIED_DISCUSSION_AREA = 3,
			PAGE_YIMIN_RELATIVES = 4 ,PAGE_YIMIN_OVERSEASLIFE = 5 ;

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private Button radioB1, radioB2, radioB3, radioB4, radioB5 ,radioB6 ;

	private LinearLayout hsv_linlay;

	/**
	 * sw is set in onCreate and bounds the line in go; y is only written, by myClick.
	 */
	private int sw , y = 0;		//屏幕宽度  0  

	private HorizontalScrollView HSV;

	private ImageView ivBottomLine;
	/**
	 * Pixel widths of the bottom line: position_one is the width for pages 0 to 4 and also the
	 * step between tabs, and position_two is the width for the last page.
	 */
	private int position_one , position_two ;
	/**
	 * prepic and nowpic are the start and end X of the line's current animation; pretit and nowtit
	 * are the strip offset before and after, and the negation of nowtit is passed to
	 * smoothScrollTo; xpic is the overshoot found in go or back.
	 */
	private int prepic = 0, pretit = 0, nowpic = 0, nowtit = 0, xpic = 0;	//位置偏移量

	/**
	 * The page the line last moved to; loadAnimation compares it with the new page to pick the
	 * distance, then overwrites it.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_yimin_taolun_layout_title_bar);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels; // 屏幕宽度（像素，如：480px）
		initTabBottomLine();
		initView(savedInstanceState);
	}

	private void initTabBottomLine() {
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取当前的显示参数
		float density = dm.density; // 获取屏幕密度（0.75 / 1.0 / 1.5）
		int dis_one = (int) (50 * density + 0.3f); // 将50dp转为像素值
		// 85dp in pixels for the last tab's wider line; the 0.3f is added before truncation, so
		// density 1.5 gives 127.8, stored as 127, while 50dp gives 75.3, stored as 75.
		int  dis_two = (int)(85* density + 0.3f) ;
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one = dis_one;
		position_two=dis_two ;
		// 偏移量初始化
		prepic = 0;
		pretit = 0;
		nowpic = 0;
		nowtit = 0;
		xpic = 0;

		// The line starts at the narrow width because page 0 is shown first.
		ViewGroup.LayoutParams layout = ivBottomLine.getLayoutParams(); 
		layout.width = position_one;
		// The height is raw pixels, 4 at any density; loadAnimation sets the same value again.
		layout.height = 4 ; 
		ivBottomLine.setLayoutParams(layout);
	}

	private void initView(Bundle savedInstanceState) {
		
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);

		// Returning true consumes touches that reach the group itself.
		mTabButtonGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		hsv_linlay = (LinearLayout) findViewById(R.id.mit_hsv_linlay);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);

		// Returning true keeps the scroll view's own touch handling from running, so its position
		// is set by smoothScrollTo in loadAnimation.
		HSV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;

			}

		});

		// Six keeps every other page loaded: there are six pages, and at most five lie on one side
		// of the current one.
		mViewPager.setOffscreenPageLimit(6);
		
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		// The order of these addTab calls fixes each page's index and must match the PAGE_
		// constants.
		mTabsAdapter
				.addTab(mTabHost.newTabSpec(TAB_TOP_ARTICLE).setIndicator(
						TAB_TOP_ARTICLE), ZmitYiminTaolunYiminFragment.class,
						null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_HOT_RECOMMENDED).setIndicator(
						TAB_HOT_RECOMMENDED),
				ZmitYiminTaolunVisaFragment.class, null);
		mTabsAdapter
				.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS).setIndicator(
						TAB_BBS_PICKS), ZmitYiminTaolunAboardFragment.class,
						null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA).setIndicator(
				TAB_CLASSIFIED_DISCUSSION_AREA), ZmitYiminTaolunGoHomeFragment.class,null); 
		
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_RELATIVES).setIndicator(
		TAB_YIMIN_RELATIVES), ZmitYiminTaolunRelativesFragment.class,null); 

        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_OVERSEASLIFE).setIndicator(
                TAB_YIMIN_OVERSEASLIFE), ZmitYiminTaolunOverseasLifeFragment.class,null); 
        
		if (savedInstanceState != null) {
			// Uses the tag stored under "tab" by onSaveInstanceState.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// This fires both on taps and when onPageSelected checks a button. Each case switches the
		// TabHost to the matching tag and calls onResume directly on the fragment stored in
		// AppApplication's fragment list under that fragment's fully qualified class name.
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_topArticle:
					mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunYiminFragment").onResume();
					break;
				case R.id.tab_hotRecommended:
					mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunVisaFragment").onResume();
					break;
				case R.id.tab_BBSpicks:
					mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunAboardFragment").onResume();
					break;
				case R.id.tab_classifiedDiscussionArea:
					mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunGoHomeFragment").onResume();
					break;
				case R.id.tab_yimin_relatives:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_RELATIVES);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunRelativesFragment").onResume();
					break;
				case R.id.tab_yimin_overseaslife:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_OVERSEASLIFE);
					AppApplication.getFragmentlist().get("com.talmeria.main.zmit2.yimin.ZmitYiminTaolunOverseasLifeFragment").onResume();
					break;
				default:
					break;
				}
			}
		});

		// Keeps the buttons and the line in step with the pager: checking the button triggers the
		// group listener above, then loadAnimation moves the line from currIndex to the new page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case PAGE_TOP_ARTICLE:
					RadioButton tabTopArticle = (RadioButton) findViewById(R.id.tab_topArticle);
					tabTopArticle.setChecked(true);
					break;
				case PAGE_HOT_RECOMMENDED:
					RadioButton tabHotRecommended = (RadioButton) findViewById(R.id.tab_hotRecommended);
					tabHotRecommended.setChecked(true);
					break;
				case PAGE_BBS_PICKS:
					RadioButton tabBBSpicks = (RadioButton) findViewById(R.id.tab_BBSpicks);
					tabBBSpicks.setChecked(true);
					break;
				case PAGE_CLASSIFIED_DISCUSSION_AREA:
					RadioButton tabClassifiedDiscussionArea = (RadioButton) findViewById(R.id.tab_classifiedDiscussionArea);
					tabClassifiedDiscussionArea.setChecked(true);
					break;
				case PAGE_YIMIN_RELATIVES:
					RadioButton tabYiminRelatives = (RadioButton) findViewById(R.id.tab_yimin_relatives);
					tabYiminRelatives.setChecked(true);
					break;
	            case PAGE_YIMIN_OVERSEASLIFE:
	                RadioButton tabYiminOverseaslife = (RadioButton) findViewById(R.id.tab_yimin_overseaslife);
	                tabYiminOverseaslife.setChecked(true);
	                break;
				default:
					break;
				}
				loadAnimation(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A restored tab was selected before the listener existed, so place the bottom line now.
		if (savedInstanceState != null) {
			loadAnimation(mViewPager.getCurrentItem());
		}

	}

	/**
	 * Switches the tab by the clicked view's id and records its page index in y; any other id
	 * leaves both unchanged.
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
	}

	private void setRadioButton(int y) {
		radioB1.setText(R.string.immigrantT);
		radioB2.setText(R.string.yimin_visa);
		radioB3.setText(R.string.yimin_abroad);
		radioB4.setText(R.string.yimin_gohome);
		radioB5.setText(R.string.yimin_relatives);
		radioB6.setText(R.string.yimin_overseaslife);

		switch (y) {
		case PAGE_TOP_ARTICLE:
			radioB1.setTextColor(0xFF0000);
			radioB2.setTextColor(0xB3B3B3);
			radioB3.setTextColor(0xB3B3B3);
			radioB4.setTextColor(0xB3B3B3);
			radioB5.setTextColor(0xB3B3B3);
            radioB6.setTextColor(0xB3B3B3);
			break;
		case PAGE_HOT_RECOMMENDED:
			radioB1.setTextColor(0xB3B3B3);
			radioB2.setTextColor(0xFF0000);
			radioB3.setTextColor(0xB3B3B3);
			radioB4.setTextColor(0xB3B3B3);
			radioB5.setTextColor(0xB3B3B3);
            radioB6.setTextColor(0xB3B3B3);
			break;
		case PAGE_BBS_PICKS:
			radioB1.setTextColor(0xB3B3B3);
			radioB2.setTextColor(0xB3B3B3);
			radioB3.setTextColor(0xFF0000);
			radioB4.setTextColor(0xB3B3B3);
			radioB5.setTextColor(0xB3B3B3);
            radioB6.setTextColor(0xB3B3B3);
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			radioB1.setTextColor(0xB3B3B3);
			radioB2.setTextColor(0xB3B3B3);
			radioB3.setTextColor(0xB3B3B3);
			radioB4.setTextColor(0xFF0000);
			radioB5.setTextColor(0xB3B3B3);
            radioB6.setTextColor(0xB3B3B3);
			break;
		case PAGE_YIMIN_RELATIVES:
			radioB1.setTextColor(0xB3B3B3);
			radioB2.setTextColor(0xB3B3B3);
			radioB3.setTextColor(0xB3B3B3);
			radioB4.setTextColor(0xB3B3B3);
			radioB5.setTextColor(0xFF0000);
            radioB6.setTextColor(0xB3B3B3);
			break;
        case PAGE_YIMIN_OVERSEASLIFE:
            radioB1.setTextColor(0xB3B3B3);
            radioB2.setTextColor(0xB3B3B3);
            radioB3.setTextColor(0xB3B3B3);
            radioB4.setTextColor(0xB3B3B3);
            radioB5.setTextColor(0xB3B3B3);
            radioB6.setTextColor(0xFF0000);
            break;
		default:
			break;
		}

	}

	/**
	 * Moves the bottom line from currIndex to page. go takes n as the distance plus one, or plus
	 * two when the target is the last page, and back takes the distance itself, so without
	 * overflow both shift the line by distance times position_one. If page equals currIndex, no
	 * branch runs and nowpic still equals prepic, so the line animates in place.
	 */
	private void loadAnimation(int page) {
		ViewGroup.LayoutParams layout = ivBottomLine.getLayoutParams(); 
		// 平移动画--只有平移的动画
		// prepic 动画起始位置,即左边坐标-nowpic 动画结束的X坐标,即左边坐标 。
		switch (page) {
		case PAGE_TOP_ARTICLE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				back(1);
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(2);
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(3);
			}else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(4);
			}else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(5);
			}
			// Pages 0 to 4 use the narrow width; only the last page gets position_two.
			layout.width = position_one;
			break;
		case PAGE_HOT_RECOMMENDED:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(2  ,page );	
			} else if (currIndex == PAGE_BBS_PICKS) {
				back(1) ;
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(2) ;
			}else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(3) ;
			}else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(4) ;
			}
			layout.width = position_one;
			break;
		case PAGE_BBS_PICKS:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(3  ,page );			
			}else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(2  ,page );			
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(1) ;
			}else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(2) ;
			}else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(3) ;
			}
			layout.width = position_one;
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(4  ,page );
			} else  if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(3  ,page );
			}else if (currIndex == PAGE_BBS_PICKS) {
				go(2  ,page );
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(1) ;
			}else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(2) ;
			}
			layout.width = position_one;
			break;
		case PAGE_YIMIN_RELATIVES:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(5  ,page );
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(4  ,page );
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(3  ,page );
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				go(2  ,page );
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(1) ;
			}
			layout.width = position_one;
			break;
            case PAGE_YIMIN_OVERSEASLIFE:
                if (currIndex == PAGE_TOP_ARTICLE) {
                    go(7  ,page );
                } else if (currIndex == PAGE_HOT_RECOMMENDED) {
                        go(6  ,page );
                    } else if (currIndex == PAGE_BBS_PICKS) {
                        go(5  ,page );
                    } else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
                        go(4  ,page );
                    } else if (currIndex == PAGE_YIMIN_RELATIVES) {
                        go(3  ,page );
                    }
                layout.width = position_two;
                break;
		default:
			break;
		}
		// The params are applied before the animation starts, so the new width shows during the
		// slide.
		layout.height = 4 ; 
		ivBottomLine.setLayoutParams(layout);
		// Built from the old prepic before it is overwritten below; fillAfter keeps the line drawn
		// at nowpic, and the next animation starts from that same value.
		Animation animation = new TranslateAnimation(prepic, nowpic, 0, 0);	// 底部线平移
		prepic = nowpic;
		pretit = nowtit;
		currIndex = page;// 更新页索引
		animation.setFillAfter(true);
		animation.setDuration(300);// 设置时间

		ivBottomLine.startAnimation(animation);// 图片开始移动

		// The scroll X is the negation of nowtit, which go and back change only when the line
		// would pass an edge; otherwise the strip keeps its last offset.
		HSV.smoothScrollTo(-nowtit, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// initView reads this tag back to reselect the same tab after the activity is recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	/**
	 * When prepic plus n widths passes sw, the line is pinned with its right end at the screen
	 * edge and the strip offset drops by the overshoot. For example, with position_one 75,
	 * position_two 127 and sw 480, going from page 3 (prepic 225) to page 5 calls go(4, 5): 225 +
	 * 300 = 525 > 480, so xpic is 45, nowpic is 480 - 127 = 353 and nowtit is pretit - 45.
	 */
	private void go(int n  ,int page){
		if (prepic + position_one * n > sw) {// 过一定位置向前拉动
			xpic = prepic + position_one * n - sw;// 右移的坐标
			if (page == PAGE_YIMIN_OVERSEASLIFE){
	            nowpic = sw - position_two;
			}else {
                nowpic = sw - position_one;// sw为屏幕宽度
			}

			nowtit = pretit - xpic; // 左移的坐标
		} else {
            if (page == PAGE_YIMIN_OVERSEASLIFE){
                // Callers targeting page 5 pass the distance plus two, so n-2 is the distance;
                // other callers pass the distance plus one, hence n-1.
                nowpic = prepic + position_one * (n-2);
            }else {
                nowpic = prepic + position_one * (n-1);// 平移量---关键
            }			
		}
	}
	
	
	/**
	 * n is the distance in pages. If moving left would go below 0, the line stops at 0 and nowtit
	 * takes the shortfall: for prepic 353 and back(5) with position_one 75, 353 - 375 = -22, so
	 * nowpic is 0 and nowtit is 22. Otherwise only nowpic moves and nowtit keeps its value.
	 */
	private void back(int n ){
		if (prepic - position_one * n < 0) {
			xpic = position_one * n - prepic;
			nowpic = 0;
			nowtit = xpic;
		} else {
			nowpic = prepic - position_one * n;
		}
	}
	
	
}
