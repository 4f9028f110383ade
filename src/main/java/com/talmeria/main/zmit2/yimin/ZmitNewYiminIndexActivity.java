/*
 * Shows six content fragments in a swipeable pager, kept in step with a TabHost and a horizontally
 * scrollable row of radio buttons, and slides a thin underline under the button for the shown
 * page. Checking a radio button switches the TabHost tab by tag. A page change checks the matching
 * button and then calls loadAnimation, which works out how far the underline moves and whether the
 * button row must scroll. That calculation keeps running state in the position_ fields and
 * currIndex, so each move is computed from where the previous one ended. The current tab tag is
 * saved in the instance-state bundle under "tab" and restored on recreation.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.main.zmit2.manager.MBaseFragmentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

/**
 * Tab tags and page numbers pair up by order: the n-th addTab call in initView is treated as page
 * n, because onPageSelected maps the pager index back to a button through the PAGE_ constants.
 */
public class ZmitNewYiminIndexActivity extends MBaseFragmentActivity {
	/**
	 * Each tag is used as the tab's indicator text, as the key for setCurrentTabByTag and as the
	 * value saved across recreation, so the tags must stay distinct.
	 */
	private static final String TAB_YIMIN_ARTICLE = "YIMIN_ARTICLE_FRAGMENT";// 移民文章
	private static final String TAB_YIMIN_LAW = "YIMIN_LAW_FRAGMENT";// 移民法规
	private static final String TAB_YIMIN_LAWLIST = "YIMIN_LAWLIST_FRAGMENT";// 移民法规排行
	private static final String TAB_VISA_NEWS = "YIMIN_VISA_NEWS_FRAGMENT";// 签证移民动态
	private static final String TAB_YIMIN_NEWS = "YIMIN_NEWS_FRAGMENT";// 移民问答
	private static final String TAB_RELATED_DISCUSSION = "RELATED_DISCUSSION_FRAGMENT";// 相关回帖

	/**
	 * Pager indices, which must follow the order of the addTab calls in initView.
	 */
	private static final int PAGE_YIMIN_ARTICLE = 0;// 移民文章
	private static final int PAGE_YIMIN_LAW = 1;// 移民法规
	private static final int PAGE_YIMIN_LAWLIST = 2;// 移民法规排行
	private static final int PAGE_VISA_NEWS = 3;// 签证移民动态
	private static final int PAGE_YIMIN_NEWS = 4;// 移民问答
	private static final int PAGE_RELATED_DISCUSSION = 5;// 相关回帖

	private RadioGroup mTabButtonGroup;
	private HorizontalScrollView HSV;
	private ViewPager mViewPager;
	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private ImageView back;
	/**
	 * Written by myClick with the page of the clicked button.
	 */
	private int selectedPage = PAGE_YIMIN_ARTICLE;
	private long exitTime = 0L;
	private LinearLayout hsv_linlay;
	private SharedPreferences SP;
	/**
	 * Underline under the selected button; it is moved only by TranslateAnimation offsets that are
	 * kept after each run, not by changing its layout position.
	 */
	private ImageView ivBottomLine;
	/**
	 * Page the underline currently sits under; loadAnimation branches on it to find the distance
	 * to travel, then sets it to the new page.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Pixel widths of a normal button and of the wide fourth button, set once in
	 * initTabBottomLine. Underline offsets are sums of these; for example, the fifth button starts
	 * at 3 * position_one + position_two.
	 */
	private int position_one;// 为每个页卡预设宽度
	private int position_two;
	/**
	 * Target underline offset in px, computed by loadAnimation.
	 */
	private int position_nowpic;
	/**
	 * Offset reached by the last animation, which is the start of the next one.
	 */
	private int position_prepic;
	/**
	 * Signed overflow of a move: positive when the line would pass the right screen edge, negative
	 * when it would pass the left edge.
	 */
	private int position_xpic;
	/**
	 * Title-row offset after the last move; HSV is scrolled to its negation.
	 */
	private int position_pretit;
	/**
	 * New title-row offset. It changes only when a move overflows; otherwise it keeps its previous
	 * value, so the row does not scroll.
	 */
	private int position_nowtit;
	/**
	 * Display width in px, the right bound for the underline before the row has to scroll.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_new_yimin_index_title_bar);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Read before any page change can happen, since loadAnimation clamps the underline against
		// it.
		screenWidth = dm.widthPixels;
		// Runs before initView, so the underline and its widths exist before the listener that
		// moves it is registered.
		initTabBottomLine();
		initView(savedInstanceState);
	}

	private void initTabBottomLine() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		// Converts 85dp and 127dp to px. The int cast truncates, so density 1.5 gives 127 and 190;
		// the small +0.1f keeps a product that lands just below a whole number from losing a
		// pixel.
		int w_one = (int) ((85 * density + 0.1f));
		int w_two = (int) ((127 * density + 0.1f));

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		position_one = w_one;
		position_two = w_two;
		// All offsets start at zero: the underline sits under the first button and the row is
		// unscrolled, which matches the first button being checked in initView.
		position_prepic = 0;
		position_nowpic = 0;
		position_pretit = 0;
		position_nowtit = 0;
		position_xpic = 0;

		// 获取控件的LayoutParams对象
		ViewGroup.LayoutParams layoutParams = ivBottomLine.getLayoutParams();
		// 为width赋值，注意，这里是给控件的宽度赋值
		layoutParams.width = position_one;
		// Height is in raw px, not dp, so the line is 4 px at any density; loadAnimation writes
		// the same value again on every move.
		layoutParams.height = 4;
		ivBottomLine.setLayoutParams(layoutParams);

	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		// Returning true marks as handled any touch that reaches the group's own listener.
		mTabButtonGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				return true;
			}
		});
		back = (ImageView) findViewById(R.id.mit_id_title_change_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ZmitNewYiminIndexActivity.this.finish();
			}
		});
		hsv_linlay = (LinearLayout) findViewById(R.id.mit_hsv_linlay);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// Returning false leaves the scroll view's own touch handling in place, so the row can
		// still be dragged by hand.
		HSV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		// A limit of 6 covers every other page, so none of the six fragments is destroyed while
		// swiping.
		mViewPager.setOffscreenPageLimit(6);
		// The adapter is given both the TabHost and the ViewPager; the addTab calls below must run
		// in PAGE_ order.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_ARTICLE)
				.setIndicator(TAB_YIMIN_ARTICLE), ZmitYiminArticleFragment.class,
				null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_LAW).setIndicator(
				TAB_YIMIN_LAW), ZmitYiminLawFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_LAWLIST).setIndicator(
				TAB_YIMIN_LAWLIST), ZmitYiMinLawListFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_VISA_NEWS).setIndicator(
				TAB_VISA_NEWS), ZmitYiminVisaNewsFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_NEWS).setIndicator(
				TAB_YIMIN_NEWS), ZmitYiminNewsFragment.class, null);
		
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_RELATED_DISCUSSION)
				.setIndicator(TAB_RELATED_DISCUSSION),
				ZmitRelatedDiscussionFragment.class, null);// 相关回帖

		// 以下为默认选中第一个
		((RadioButton) findViewById(R.id.tab_yimin_article)).setChecked(true);
		// Registered after the first button is checked, so that initial check does not switch the
		// tab. A check here only changes the TabHost tab; loadAnimation is called only from
		// onPageSelected.
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_yimin_article:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_ARTICLE);
					break;
				case R.id.tab_yimin_law:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_LAW);
					break;
				case R.id.tab_yimin_lawList:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_LAWLIST);
					break;
				case R.id.tab_visa_news:
					mTabHost.setCurrentTabByTag(TAB_VISA_NEWS);
					break;
				case R.id.tab_yimin_news:
					mTabHost.setCurrentTabByTag(TAB_YIMIN_NEWS);
					break;
				case R.id.tab_related_discussion:
					mTabHost.setCurrentTabByTag(TAB_RELATED_DISCUSSION);
					break;
				// Ids not listed leave the current tab unchanged.
				default:

					break;
				}
			}
		});
		// Only onPageSelected acts and scroll progress is ignored, so the underline makes one 300
		// ms jump per page change rather than following the finger.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// Checking the button fires onCheckedChanged, which selects this page's tab by tag
				// again; loadAnimation then moves the underline from currIndex to this page.
				switch (arg0) {
				case PAGE_YIMIN_ARTICLE:
					((RadioButton) findViewById(R.id.tab_yimin_article))
							.setChecked(true);

					break;

				case PAGE_YIMIN_LAW:
					((RadioButton) findViewById(R.id.tab_yimin_law))
							.setChecked(true);
					break;

				case PAGE_YIMIN_LAWLIST:
					((RadioButton) findViewById(R.id.tab_yimin_lawList))
							.setChecked(true);

					break;

				case PAGE_VISA_NEWS:
					((RadioButton) findViewById(R.id.tab_visa_news))
							.setChecked(true);
					break;
					
				case PAGE_YIMIN_NEWS:
					((RadioButton) findViewById(R.id.tab_yimin_news))
							.setChecked(true);
					break;
				case PAGE_RELATED_DISCUSSION:
					((RadioButton) findViewById(R.id.tab_related_discussion))
							.setChecked(true);
					break;
				}
				 loadAnimation(arg0);
			}
		});
		// On recreation, returns to the tab saved in onSaveInstanceState; the underline fields are
		// not restored and start again from their initial zeros.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * Maps a clicked button id to its tab tag and records the page in selectedPage; ids not listed
	 * are ignored.
	 */
	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.tab_yimin_article:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_ARTICLE);
			selectedPage = PAGE_YIMIN_ARTICLE;
			break;
		case R.id.tab_yimin_law:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_LAW);
			selectedPage = PAGE_YIMIN_LAW;
			break;
		case R.id.tab_yimin_lawList:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_LAWLIST);
			selectedPage = PAGE_YIMIN_LAWLIST;
			break;
		case R.id.tab_visa_news:
			mTabHost.setCurrentTabByTag(TAB_VISA_NEWS);
			selectedPage = PAGE_VISA_NEWS;
			break;
		case R.id.tab_yimin_news:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_NEWS);
			selectedPage = PAGE_YIMIN_NEWS;
			break;
		case R.id.tab_related_discussion:
			mTabHost.setCurrentTabByTag(TAB_RELATED_DISCUSSION);
			selectedPage = PAGE_RELATED_DISCUSSION;
			break;
		default:

			break;
		}
	}
	
	/**
	 * 头标滑动时的动画效果
	 * 
	 * @param pageIndex
	 *            ：页卡的编号
	 */
	private void loadAnimation(int pageIndex) {
		Log.e("index", "--->curIndex:"+currIndex+",pageIndex:"+pageIndex);
		// The same params object is edited in place and written back after the switch, so the
		// underline width can change per page: position_two for the fourth page and position_one
		// for all others.
		ViewGroup.LayoutParams layoutParams = ivBottomLine.getLayoutParams();// 获取控件的LayoutParams对象
		// Each case is a target page and each inner branch a source page, and the distance is the
		// sum of the button widths between them. Moving right, if the line's right edge would pass
		// screenWidth, the line is clamped so it ends there and the excess becomes xpic. Moving
		// left, if the line would go below 0, it is clamped to 0 and the negative shortfall
		// becomes xpic. In both cases nowtit = pretit - xpic, which scrolls the row by the
		// overflow. If pageIndex equals currIndex, no branch matches and nothing moves.
		switch (pageIndex) {

		case PAGE_YIMIN_ARTICLE:// 切换到第一个页卡
			if (currIndex == PAGE_YIMIN_LAW) {// 从第二个切换过来
				// Example with position_one 170 and prepic 100: 100 - 170 = -70, so the line stops
				// at 0, xpic is -70, nowtit rises by 70 and the row scrolls 70 px left.
				if (position_prepic - position_one < 0) {
					position_xpic = position_prepic - position_one;
					position_nowtit = position_pretit - position_xpic;
					position_nowpic = 0;
				} else {
					position_nowpic = position_prepic - position_one;
				}

			} else if (currIndex == PAGE_YIMIN_LAWLIST) {// 从第三个切换过来
				if (position_prepic - position_one * 2 < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 2;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_one * 2;
				}
			} else if (currIndex == PAGE_VISA_NEWS) {// 从第四个切换过来
				if (position_prepic - position_one * 3 < 0) {
					Log.i("3--->0", "--->3-->超出屏幕");
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 3;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_one * 3;
				}
			} else if (currIndex == PAGE_YIMIN_NEWS) {// 从第五个切换过来
				// From page 4 the path crosses the wide fourth button, so position_two is added to
				// the three normal widths.
				if (position_prepic - position_one * 3 - position_two < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 3
							- position_two;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_two
							- position_one*3;
				}

			} else if (currIndex == PAGE_RELATED_DISCUSSION) {// 从第六个切换过来
				// Reverses the page-0-to-5 example under PAGE_RELATED_DISCUSSION: with prepic 550,
				// 550 - 680 - 254 = -384, so the line returns to 0 and nowtit goes from -384 back
				// to 0, scrolling the row home.
				if (position_prepic - position_one * 4 - position_two < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 4
							- position_two;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_two
							- position_one * 4;
				}
			}
			// Page 0's button has the normal width.
			layoutParams.width = position_one;
			break;
		case PAGE_YIMIN_LAW:// 切换到第二个页卡
			if (currIndex == PAGE_YIMIN_ARTICLE) {// 从第一个切换过来

				// Moves right by one button width, with no edge check.
				position_nowpic = position_prepic + position_one;

				Log.e("print", "--->prepic:" + position_prepic + "nowPic:"
						+ position_nowpic + ",xpic:" + position_xpic
						+ "preiIt:" + position_pretit + ",nowIt:"
						+ position_nowtit);

			} else if (currIndex == PAGE_YIMIN_LAWLIST) {// 从第三个切换过来
				if (position_prepic - position_one < 0) {
					position_xpic = position_prepic - position_one;
					position_nowtit = position_pretit - position_xpic;
					position_nowpic = 0;
				} else {
					position_nowpic = position_prepic - position_one;
				}

			} else if (currIndex == PAGE_VISA_NEWS) {// 从第四个切换过来
				if (position_prepic - position_one * 2 < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 2;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_one * 2;
				}
			} else if (currIndex == PAGE_YIMIN_NEWS) {// 从第五个切换过来
				if (position_prepic - position_one * 2 - position_two < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 2
							- position_two;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_two
							- position_one * 2;
				}
			} else if (currIndex == PAGE_RELATED_DISCUSSION) {// 从第六个切换过来
				if (position_prepic - position_one * 3 - position_two < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 3
							- position_two;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_two
							- position_one * 3;
				}
			}

			layoutParams.width = position_one;
			break;
		case PAGE_YIMIN_LAWLIST:// 切换到第三个页卡
			if (currIndex == PAGE_YIMIN_ARTICLE) {// 从第一个切换过来
				// Moves right by two normal widths, with no edge check.
				position_nowpic = position_prepic + position_one * 2;
			} else if (currIndex == PAGE_YIMIN_LAW) {// 从第二个切换过来
				position_nowpic = position_prepic + position_one;

				Log.e("print", "--->prepic:" + position_prepic + "nowPic:"
						+ position_nowpic + ",xpic:" + position_xpic
						+ "preiIt:" + position_pretit + ",nowIt:"
						+ position_nowtit);
			} else if (currIndex == PAGE_VISA_NEWS) {// 从第四个切换过来
				if (position_prepic - position_one < 0) {
					position_nowpic = 0;
					position_xpic = position_prepic - position_one;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_one;
				}
			} else if (currIndex == PAGE_YIMIN_NEWS) {// 从第五个切换过来
				position_nowpic = position_prepic - position_two - position_one;
			} else if (currIndex == PAGE_RELATED_DISCUSSION) {
				if (position_prepic - position_one * 2 - position_two < 0) {
					Log.i("5--->2", "--->5--->2超出屏幕");
					position_nowpic = 0;
					position_xpic = position_prepic - position_one * 2
							- position_two;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic - position_one * 2
							- position_two;
				}
			}
			layoutParams.width = position_one;
			break;
		// The target is the wide button, so the right-edge checks add position_two and the clamp
		// leaves room for it at screenWidth - position_two.
		case PAGE_VISA_NEWS:// 切换到第四个页卡
			if (currIndex == PAGE_YIMIN_ARTICLE) {// 从第一个切换过来

				// Example with density 2 (one 170, two 254), screenWidth 720, moving from offset
				// 0: 0 + 510 + 254 = 764 > 720, so the line stops at 466, xpic is 44 and the row
				// scrolls 44 px right. The button's content position 510 minus 44 puts it at 466.
				if (position_prepic + position_one * 3 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_two;

					position_xpic = position_prepic + position_one * 3
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_one * 3;
				}

			} else if (currIndex == PAGE_YIMIN_LAW) {// 从第二个切换过来

				if (position_prepic + position_two + position_one * 2 > screenWidth) {
					position_nowpic = screenWidth - position_two;

					position_xpic = position_prepic + position_two
							+ position_one * 2 - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_one * 2;
				}
			} else if (currIndex == PAGE_YIMIN_LAWLIST) {// 从第三个切换过来

				if (position_prepic + position_one + position_two > screenWidth) {
					position_nowpic = screenWidth - position_two;

					position_xpic = position_prepic + position_two + position_one
							- screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_one;
				}
			} else if (currIndex == PAGE_YIMIN_NEWS) {// 从第五个切换过来
				position_nowpic = position_prepic - position_two;
			} else if (currIndex == PAGE_RELATED_DISCUSSION) {
				position_nowpic = position_prepic - position_one - position_two;
			}
			// Only the fourth page gets the wide underline.
			layoutParams.width = position_two;
			break;
		// Paths from earlier pages cross the wide button, so position_two is part of the distance;
		// the clamp uses position_one because the target has normal width.
		case PAGE_YIMIN_NEWS:// 切换到第五个页卡
			if (currIndex == PAGE_YIMIN_ARTICLE) {// 从第一个切换过来
				if (position_prepic + position_one * 4 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;
					position_xpic = position_prepic + position_one * 4
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic + position_one * 3
							+ position_two;
				}

			} else if (currIndex == PAGE_YIMIN_LAW) {// 从第二个切换过来
				if (position_prepic + position_one * 3 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_one * 3
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_one * 2
							+ position_two;
				}
			} else if (currIndex == PAGE_YIMIN_LAWLIST) {// 从第三个切换过来

				if (position_prepic + position_one * 2 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_one * 2
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_two
							+ position_one;
				}

			}

			else if (currIndex == PAGE_VISA_NEWS) {

				if (position_prepic + position_one + position_two > screenWidth) {
					Log.i("3---4", "--->超出屏幕:");
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_two
							+ position_one - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_two;
				}

			} else if (currIndex == PAGE_RELATED_DISCUSSION) {
				position_nowpic = position_prepic - position_one;
			}
			layoutParams.width = position_one;
			break;
		// Example with density 2, screenWidth 720, from page 0 at offset 0: 0 + 850 + 254 = 1104 >
		// 720, so nowpic is 550, xpic is 384 and nowtit is -384. The row scrolls to 384, and the
		// sixth button, which starts at 4 * 170 + 254 = 934 in the row, shows at 934 - 384 = 550.
		case PAGE_RELATED_DISCUSSION:// 切换到第六个页卡
			if (currIndex == PAGE_YIMIN_ARTICLE) {// 从第一个切换过来
				if (position_prepic + position_one * 5 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;
					position_xpic = position_prepic + position_one * 5
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic + position_one * 4
							+ position_two;
				}

			} else if (currIndex == PAGE_YIMIN_LAW) {// 从第二个切换过来
				if (position_prepic + position_one * 4 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_one * 4
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_one * 3
							+ position_two;
				}
			} else if (currIndex == PAGE_YIMIN_LAWLIST) {// 从第三个切换过来

				if (position_prepic + position_one * 3 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_one * 3
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_two
							+ position_one * 2;
				}

			}

			else if (currIndex == PAGE_VISA_NEWS) {// 从第四个切换过来

				if (position_prepic + position_one * 2 + position_two > screenWidth) {
					position_nowpic = screenWidth - position_one;

					position_xpic = position_prepic + position_one * 2
							+ position_two - screenWidth;
					position_nowtit = position_pretit - position_xpic;
				}

				else {
					position_nowpic = position_prepic + position_one
							+ position_two;
				}

			} else if (currIndex == PAGE_YIMIN_NEWS) {

				// The previous page is adjacent, so the right edge is one width for the step plus
				// one for the target.
				if (position_prepic + position_one * 2 > screenWidth) {
					position_nowpic = screenWidth - position_one;
					position_xpic = position_prepic + position_one * 2
							- screenWidth;

					position_nowtit = position_pretit - position_xpic;
				} else {
					position_nowpic = position_prepic + position_one;
				}
			}

			layoutParams.width = position_one;
			break;
		}

		// Written back together with the new width; setLayoutParams applies both.
		layoutParams.height = 4;

		ivBottomLine.setLayoutParams(layoutParams);
		// The translation is relative to the view's laid-out spot under the first button, so
		// prepic and nowpic are offsets from there. The animation must be built before prepic is
		// overwritten below.
		Animation animation = new TranslateAnimation(
				position_prepic, position_nowpic, 0, 0);

		// The target becomes the start of the next move, and currIndex tells the next call which
		// branch to take.
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = pageIndex;

		// Without fillAfter, the line would jump back under the first button once the 300 ms
		// animation ends.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		Log.i("nowite:", "--->mowit:" + position_nowtit);

		// Negating nowtit gives the scroll x: a right overflow makes nowtit more negative and
		// scrolls the row right, and a left overflow raises it and scrolls back.
		HSV.smoothScrollTo(-position_nowtit, 0);
	}

	/**
	 * Only the tab tag is saved, under the "tab" key that initView reads; the pager position and
	 * underline offsets are not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
}
