/*
 * Shows six collection lists as swipeable pages, kept in step with a row of radio buttons and a
 * sliding underline. Checking a radio button switches the TabHost to the tab with the matching
 * tag. Selecting a pager page checks the matching radio button and calls loadAnimation, which
 * moves the underline from its last offset to the new one. The underline widths are computed once
 * in initTabBottomLine, and its offsets are carried between calls in fields. The current tab tag
 * is saved under "tab" and reselected when the activity is re-created.
 */
package com.talmeria.main.zmit2.home;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.main.zmit2.comment.fragment.MyCollectMerchant;
import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class NewMyCollectionActivity extends FragmentActivity {
	/**
	 * Each tag is both the TabHost tag and the indicator label, and the radio listener looks tabs
	 * up by these same strings, so a changed value must match in both places.
	 */
	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED_BEAUTY = "BEAUTY_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED_JOKE = "JOKE_FRAGMENT";
	private static final String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";
	private static final String TAB_MERCHANT = "MY_MERCHANT";
	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private RadioGroup mTabButtonGroup;
	/**
	 * Page indexes follow the order of the addTab calls in initView; onPageSelected and
	 * loadAnimation both rely on that order.
	 */
	private static final int PAGE_HOT_RECOMMENDED = 0;
	private static final int PAGE_BEAUTY = 1;
	private static final int PAGE_JOKE = 2;
	private static final int PAGE_BBS_PICKS = 3;
	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 4;
	private static final int PAGE_MY_MERCHANT =5;
	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;
	private int sw;
	private ImageView ivBottomLine;
	/**
	 * Pixel widths of the underline for each tab, set once from dp values in initTabBottomLine and
	 * summed in loadAnimation to get offsets.
	 */
	private int position_one;
	private int position_two;
	private int position_three;
	private int position_four;
	private int position_five;
	private HorizontalScrollView hsv;
	/**
	 * Underline x offset in pixels, relative to where it was laid out, at the end of the last
	 * animation; the next animation starts from here.
	 */
	private int position_prepic;
	private int position_nowpic;
	private int position_pretit;
	private int position_xpic;
	private int position_nowtit;
	/**
	 * Index of the page the underline sits under; loadAnimation reads it to pick the path, then
	 * overwrites it.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_new_myclub_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sw = dm.widthPixels;
		// Runs before initView so ivBottomLine and its widths are ready before any page selection
		// animates it.
		initTabBottomLine();
		initView(savedInstanceState);
	}

	/**
	 * Converts fixed dp sizes to pixels by rounding to nearest (dp * density + 0.5). For example,
	 * at density 2.0, 50 dp becomes 100 px and 110 dp becomes 220 px. Then sizes the underline to
	 * the first tab's width, with all offsets starting at 0.
	 */
	private void initTabBottomLine() {
		float scale = getResources().getDisplayMetrics().density;
		int one = (int) (50 * scale + 0.5f);
		int two = (int) (50 * scale + 0.5f);
		int three = (int) (110 * scale + 0.5f);
		int four = (int) (110 * scale + 0.5f);
		int five = (int) (50 * scale + 0.5f);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		position_one = one;
		position_two = two;
		position_three = three;
		position_four = four;
		position_five = five;
		position_prepic = 0;
		position_pretit = 0;
		position_nowpic = 0;
		position_nowtit = 0;
		position_xpic = 0;
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		// The height is 4 raw pixels and is not scaled by density.
		p.height = 4;
		ivBottomLine.setLayoutParams(p);
	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		hsv = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// Returning false leaves the touch unconsumed, so the scroll view still handles it
		// normally.
		hsv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// setup() must run before tabs are added, because this TabHost comes from the layout
		// rather than from a TabActivity.
		mTabHost.setup();
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("我的收藏");
		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		// INVISIBLE hides the button but keeps its space in the layout, so the title does not
		// shift.
		titleRight.setVisibility(View.INVISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 5 keeps up to five pages on each side alive, so with six pages none are
		// destroyed while swiping.
		mViewPager.setOffscreenPageLimit(5);
	    mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED)
				.setIndicator(TAB_HOT_RECOMMENDED),
				ZmitMycollectionFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED_BEAUTY)
				.setIndicator(TAB_HOT_RECOMMENDED_BEAUTY),
				ZmitBeautyCollectionFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED_JOKE)
				.setIndicator(TAB_HOT_RECOMMENDED_JOKE),
				ZmitJokeCollectionFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS).setIndicator(
				TAB_BBS_PICKS), ZmitMycollectionTaolunFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA)
				.setIndicator(TAB_CLASSIFIED_DISCUSSION_AREA),
				ZmitMycollectionClubFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_MERCHANT)
				.setIndicator(TAB_MERCHANT),
				MyCollectMerchant.class, null);
		// Only on re-creation: reselects the tab whose tag onSaveInstanceState stored under "tab".
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		// Maps each radio button id to its tab tag; ids not listed leave the current tab
		// unchanged.
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_hotRecommended:
							mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
							break;
						case R.id.tab_news_beauty:
							mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED_BEAUTY);
							break;
						case R.id.tab_news_joke:
							mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED_JOKE);
							break;
						case R.id.tab_BBSpicks:
							mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
							break;
						case R.id.tab_classifiedDiscussionArea:
							mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
							break;
						case R.id.tab_merchant:
							mTabHost.setCurrentTabByTag(TAB_MERCHANT);
							break;	
						default:
							break;
						}
					}
				});
		// Pager to radios: checking the button for the new page changes the group's checked id if
		// it was not already checked, which fires the radio listener above for the same tab.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case PAGE_HOT_RECOMMENDED:

					RadioButton radioBtn = (RadioButton) findViewById(R.id.tab_hotRecommended);
					radioBtn.setChecked(true);
					break;
				case PAGE_BEAUTY:
					radioBtn = (RadioButton) findViewById(R.id.tab_news_beauty);
					radioBtn.setChecked(true);
					break;
				case PAGE_JOKE:
					radioBtn = (RadioButton) findViewById(R.id.tab_news_joke);
					radioBtn.setChecked(true);
					break;
				case PAGE_BBS_PICKS:
					radioBtn = (RadioButton) findViewById(R.id.tab_BBSpicks);
					radioBtn.setChecked(true);
					break;
				case PAGE_CLASSIFIED_DISCUSSION_AREA:
					radioBtn = (RadioButton) findViewById(R.id.tab_classifiedDiscussionArea);
					radioBtn.setChecked(true);
					break;
				case PAGE_MY_MERCHANT:
					radioBtn = (RadioButton) findViewById(R.id.tab_merchant);
					radioBtn.setChecked(true);
					break;
				default:
					break;
				}
				loadAnimation(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void goBack() {
		finish();
	}

	/**
	 * Slides the underline from the page in currIndex to pos. The target offset is the previous
	 * offset plus or minus the widths between the two tabs, and the line's width becomes the new
	 * tab's width. Example at density 2.0 (100 px and 220 px): going from page 0 at offset 0 to
	 * page 3 gives 0 + 100 + 100 + 100 = 300 with width 220. Going on to page 4 then gives 300 +
	 * 220 = 520.
	 */
	private void loadAnimation(int pos) {
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		switch (pos) {
		case PAGE_HOT_RECOMMENDED:
			// Each branch handles one old index. If pos equals currIndex, no branch matches and
			// position_nowpic keeps its last value, which equals position_prepic, so the line does
			// not move.
			if (currIndex == PAGE_BEAUTY) {
				position_nowpic = position_prepic - position_one;
			} else if (currIndex == PAGE_JOKE) {
				position_nowpic = position_prepic - position_one - position_two;
			} else if (currIndex == PAGE_BBS_PICKS) {
				position_nowpic = position_prepic - position_two - position_two
						- position_one;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				position_nowpic = position_prepic - position_three
						- position_one - position_two - position_two;
			}else if (currIndex == PAGE_MY_MERCHANT) {
				position_nowpic = position_prepic - position_three -position_two  -position_two- position_two-position_three;
			}
			p.width = position_one;
			break;
		case PAGE_BEAUTY:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				position_nowpic = position_prepic + position_one;
			} else if (currIndex == PAGE_JOKE) {
				position_nowpic = position_prepic - position_one;
			} else if (currIndex == PAGE_BBS_PICKS) {
				position_nowpic = position_prepic - position_two - position_one;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				position_nowpic = position_prepic - position_three
						- position_two - position_one;
			}else if (currIndex == PAGE_MY_MERCHANT) {
				position_nowpic =position_prepic-position_four -position_two-position_one -position_three ;
			}
			p.width = position_two;
			break;
		case PAGE_JOKE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				position_nowpic = position_prepic + position_two
						+ position_one;
			} else if (currIndex == PAGE_BEAUTY) {
				position_nowpic = position_prepic + position_one;
			} else if (currIndex == PAGE_BBS_PICKS) {
				position_nowpic = position_prepic - position_two;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				position_nowpic = position_prepic - position_three
						- position_two;
			}else if (currIndex == PAGE_MY_MERCHANT) {
				position_nowpic = position_prepic - position_three - position_four-position_two;
			}
			p.width = position_two;
			break;
		case PAGE_BBS_PICKS:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				position_nowpic = position_prepic + position_two
						+ position_two + position_two;
			} else if (currIndex == PAGE_BEAUTY) {
				position_nowpic = position_prepic + position_one
						+ position_two;
			} else if (currIndex == PAGE_JOKE) {
				position_nowpic = position_prepic + position_two;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				position_nowpic = position_prepic - position_three;
			}else if (currIndex == PAGE_MY_MERCHANT) {
				position_nowpic = position_prepic - position_three - position_four;
			}
			p.width = position_three;
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				position_nowpic = position_prepic + position_two
						+ position_two + position_two + position_three;
			} else if (currIndex == PAGE_BEAUTY) {
				position_nowpic = position_prepic + position_two
						+ position_two + position_three;
			} else if (currIndex == PAGE_JOKE) {
				position_nowpic = position_prepic + position_two
						+ position_three;
			} else if (currIndex == PAGE_BBS_PICKS) {
				position_nowpic = position_prepic + position_three;
			}else if (currIndex == PAGE_MY_MERCHANT) {
				position_nowpic = position_prepic - position_four;
			}
			p.width = position_three;  
			break;
		case PAGE_MY_MERCHANT:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				position_nowpic = position_prepic + position_two
						+ position_two + position_two + position_three + position_three;
			} else if (currIndex == PAGE_BEAUTY) {
				position_nowpic = position_prepic + position_two
						+ position_two + position_three + position_three;
			} else if (currIndex == PAGE_JOKE) {
				position_nowpic = position_prepic + position_two
						+ position_three + position_three;
			} else if (currIndex == PAGE_BBS_PICKS) {
				position_nowpic = position_prepic + position_three + position_three;
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				position_nowpic = position_prepic + position_three;
			}
			p.width = position_one;
			break;
		default:
			break;
		}
		// Updated only after the switch, because every case reads the old index.
		currIndex = pos;
		p.height = 4;
		ivBottomLine.setLayoutParams(p);
		// TranslateAnimation moves only the drawing, not the view's layout position, so both
		// offsets are measured from where the line was laid out. setFillAfter keeps the line drawn
		// at the end point.
		Animation animation = new TranslateAnimation(position_prepic,
				position_nowpic, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		// position_nowtit is only ever set to 0, so this scrolls the tab strip to its left edge.
		hsv.smoothScrollTo(-position_nowtit, 0);
		// Stores the end offsets so the next call starts where this animation stopped.
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
}
