/*
 * Shows six article lists in a swipeable ViewPager, with a row of radio buttons above it and a
 * thin cursor image beneath the buttons. onCreate reads the screen width, sizes the cursor from
 * it, then builds the tabs and the listeners. Tapping a button selects the TabHost tab with the
 * matching tag. Swiping to a page checks that page's button and slides the cursor from its old
 * slot to the new one, with currIndex remembering the slot it left. The selected tab tag is saved
 * with the instance state and restored in initView.
 */
package com.talmeria.main.zmit2.yimin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class ZmitYiminTaolunActivity extends FragmentActivity {

	/**
	 * Tags name the six tabs in the TabHost and in the radio group listener. onSaveInstanceState
	 * stores one of them under "tab" and initView looks it up again, so renaming a tag changes
	 * which saved states can be restored.
	 */
	private static final String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private static final String TAB_BBS_PICKS  = "BBS_PICKS_FRAGMENT";
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";
	private static final String TAB_YIMIN_RELATIVES = "YIMIN_RELATIVES_FRAGMENT";
	private static final String TAB_YIMIN_OVERSEASLIFE = "YIMIN_OVERSEASLIFE_FRAGMENT";
	
	
	
	private ViewPager mViewPager;
	private RadioGroup mTabButtonGroup;

	private TabsAdapter mTabsAdapter;
	private TabHost mTabHost;

	/**
	 * Page indices in the order the tabs are added in initView. onPageSelected and loadAnimation
	 * compare ViewPager positions against them, so adding tabs in a different order would put the
	 * cursor under the wrong button.
	 */
	private static final int PAGE_TOP_ARTICLE = 0;
	private static final int PAGE_HOT_RECOMMENDED = 1;
	private static final int PAGE_BBS_PICKS = 2;
	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 3;
	private static final int PAGE_YIMIN_RELATIVES = 4;
	private static final int PAGE_YIMIN_OVERSEASLIFE = 5;
	
private ImageView ivBottomLine;
	
	/**
	 * Page the cursor last moved to. loadAnimation reads it as the start point and then overwrites
	 * it; it starts at 0, the first page.
	 */
	private int currIndex = 0;//当前页卡编号
	/**
	 * position_one is both the cursor width and the step between slots; the others are its
	 * multiples, so the cursor's left edge under page n is n * position_one.
	 */
	private int position_one;//单个水平平移距离
	private int position_two;
	private int position_three;
	private int position_four;
	private int position_five;
	
	/**
	 * Screen width in pixels; every cursor offset is derived from it.
	 */
	private int sw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_yimin_taolun_layout);
		// The width must be read before initTabBottomLine, which divides it into slots.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels;
		// 初始化游标
		initTabBottomLine();
		initView(savedInstanceState);
	}
	
	
	/**
	 * 
	 * 初始化按钮下面的游标
	 */
	private void initTabBottomLine() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		// Dividing by 6.5 rather than 6 makes each of the first five slots a little narrower than
		// a sixth and leaves the rest for the last page. For sw = 1080: 1080 / 6.5 = 166.15,
		// truncated to 166, giving offsets 166, 332, 498, 664 and 830.
		position_one = (int) (sw / 6.5);
		position_two = position_one * 2;
		position_three = position_one * 3;
		position_four = position_one * 4;
		position_five = position_one * 5;
		// The cursor starts under page 0 with one slot's width and a 2-pixel height.
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		p.height = 2;
		ivBottomLine.setLayoutParams(p);
	}


	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup)findViewById(R.id.top_radio_button_group);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is needed because this TabHost comes from the layout; the newTabSpec calls below
		// rely on it having run.
		mTabHost.setup();
		
		mViewPager = (ViewPager)findViewById(R.id.pager);
		// A limit of 6 covers all five other pages, so all six pages stay loaded while swiping.
		mViewPager.setOffscreenPageLimit(6);
		
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		

		// Tabs are added in page order 0 to 5; the PAGE_ constants and the cursor offsets depend
		// on this order.
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TOP_ARTICLE)
				.setIndicator(TAB_TOP_ARTICLE),
				ZmitYiminTaolunYiminFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED).setIndicator(
				TAB_HOT_RECOMMENDED),
				ZmitYiminTaolunVisaFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS)
				.setIndicator(TAB_BBS_PICKS),
				ZmitYiminTaolunAboardFragment.class, null);

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA)
						.setIndicator(TAB_CLASSIFIED_DISCUSSION_AREA),
				ZmitYiminTaolunGoHomeFragment.class, null);
		

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_YIMIN_RELATIVES)
						.setIndicator(TAB_YIMIN_RELATIVES),
				ZmitYiminTaolunRelativesFragment.class, null);
		

		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_YIMIN_OVERSEASLIFE)
						.setIndicator(TAB_YIMIN_OVERSEASLIFE),
				ZmitYiminTaolunOverseasLifeFragment.class, null);

		// Tapping a button selects the tab with the matching tag; any other id is ignored.
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
		
		
		// Swiping drives the buttons. The button for the new page is checked, which also fires the
		// group listener above, and then the cursor is moved.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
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
				case PAGE_YIMIN_RELATIVES:
					((RadioButton) findViewById(R.id.tab_yimin_relatives))
							.setChecked(true);
					break;
				case PAGE_YIMIN_OVERSEASLIFE:
					((RadioButton) findViewById(R.id.tab_yimin_overseaslife))
							.setChecked(true);
					break;
				default:
					break;
				}
				// currIndex still holds the previous page here, and loadAnimation uses it as the
				// start point before updating it.
				loadAnimation(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Restores the tab saved under "tab" by onSaveInstanceState.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}
	
	/**
	 * Slides the cursor horizontally from the previous page's offset to the new page's offset over
	 * 300 ms. For sw = 1080, moving from page 1 to page 3 builds TranslateAnimation(166, 498, 0,
	 * 0). When position equals currIndex, no branch matches and animation stays null, so nothing
	 * starts, but currIndex is still set.
	 */
	private void loadAnimation(int position) {
		
		Animation animation = null;
		switch (position) {
			case PAGE_TOP_ARTICLE:
				if (currIndex == PAGE_HOT_RECOMMENDED) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				} else if (currIndex == PAGE_BBS_PICKS) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					animation = new TranslateAnimation(position_four, 0, 0, 0);
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					animation = new TranslateAnimation(position_five, 0, 0, 0);
					// Leaving the last page, whose cursor is wider, restores the standard slot
					// width. The same reset appears in every case that starts from the last page.
					ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
					p.width = position_one;
					p.height = 2;
					ivBottomLine.setLayoutParams(p);
				}
				break;
	
			case PAGE_HOT_RECOMMENDED:
				if (currIndex == PAGE_TOP_ARTICLE) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
				} else if (currIndex == PAGE_BBS_PICKS) {
					animation = new TranslateAnimation(position_two, position_one,0, 0);
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					animation = new TranslateAnimation(position_three,position_one, 0, 0);
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					animation = new TranslateAnimation(position_four,position_one, 0, 0);
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					animation = new TranslateAnimation(position_five,position_one, 0, 0);
					ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
					p.width = position_one;
					p.height = 2;
					ivBottomLine.setLayoutParams(p);
				}
				break;
	
			case PAGE_BBS_PICKS:
				if (currIndex == PAGE_TOP_ARTICLE) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
				} else if (currIndex == PAGE_HOT_RECOMMENDED) {
					animation = new TranslateAnimation(position_one, position_two,0, 0);
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					animation = new TranslateAnimation(position_three,position_two, 0, 0);
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					animation = new TranslateAnimation(position_four,position_two, 0, 0);
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					animation = new TranslateAnimation(position_five,position_two, 0, 0);
					ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
					p.width = position_one;
					p.height = 2;
					ivBottomLine.setLayoutParams(p);
				}
				break;
	
			case PAGE_CLASSIFIED_DISCUSSION_AREA:
				if (currIndex == PAGE_TOP_ARTICLE) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
				} else if (currIndex == PAGE_HOT_RECOMMENDED) {
					animation = new TranslateAnimation(position_one,position_three, 0, 0);
				} else if (currIndex == PAGE_BBS_PICKS) {
					animation = new TranslateAnimation(position_two,position_three, 0, 0);
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					animation = new TranslateAnimation(position_four,position_three, 0, 0);
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					animation = new TranslateAnimation(position_five,position_three, 0, 0);
					ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
					p.width = position_one;
					p.height = 2;
					ivBottomLine.setLayoutParams(p);
				}
				
				break;
	
			case PAGE_YIMIN_RELATIVES:
				if (currIndex == PAGE_TOP_ARTICLE) {
					animation = new TranslateAnimation(0, position_four, 0, 0);
				} else if (currIndex == PAGE_HOT_RECOMMENDED) {
					animation = new TranslateAnimation(position_one, position_four,0, 0);
				} else if (currIndex == PAGE_BBS_PICKS) {
					animation = new TranslateAnimation(position_two,position_four, 0, 0);
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					animation = new TranslateAnimation(position_three,position_four, 0, 0);
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					animation = new TranslateAnimation(position_five,position_four, 0, 0);
					ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
					p.width = position_one;
					p.height = 2;
					ivBottomLine.setLayoutParams(p);
				}
				
				break;
				
			case PAGE_YIMIN_OVERSEASLIFE:
				
				if (currIndex == PAGE_TOP_ARTICLE) {
					animation = new TranslateAnimation(0, position_five,0, 0);
				} else if (currIndex == PAGE_HOT_RECOMMENDED) {
					animation = new TranslateAnimation(position_one,position_five, 0, 0);
				} else if (currIndex == PAGE_BBS_PICKS) {
					animation = new TranslateAnimation(position_two,position_five, 0, 0);
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					animation = new TranslateAnimation(position_three,position_five, 0, 0);
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					animation = new TranslateAnimation(position_four,position_five, 0, 0);
				}
				// 最后一页的游标占满剩余宽度
				ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
				// For sw = 1080 this is 1080 - 830 = 250 pixels, so the rounding remainder from
				// the 6.5 division lands on the last page. The width is set whatever page the
				// cursor came from.
				p.width = sw - position_one * 5;
				p.height = 2;
				ivBottomLine.setLayoutParams(p);
	
				break;
	
		}
		// This is updated before the animation starts, so the next call measures from this page.
		currIndex = position;
		// A TranslateAnimation moves only the drawing, not the view's layout. Without filling
		// after, the cursor would snap back to offset 0 when it ends while currIndex says
		// otherwise, and the next slide would start from the wrong place.
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag is saved under "tab", the key initView reads on restore.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

}
