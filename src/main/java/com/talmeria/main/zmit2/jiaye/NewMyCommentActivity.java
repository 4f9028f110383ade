/*
 * Shows two swipeable pages, comments then photos, through a TabHost and ViewPager joined by
 * TabsAdapter, with a radio-button group and a sliding underline as the visible tab bar. A radio
 * tap switches the TabHost tab. A page change checks the matching radio button and calls
 * loadAnimation to slide the underline. loadAnimation stores the underline's last offset in
 * position_prepic, so each move starts where the last one ended. The current tab tag is saved
 * under "tab" and restored in initView.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class NewMyCommentActivity extends FragmentActivity {
	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;
	private RelativeLayout back;
	private TabsAdapter mTabsAdapter;
	private static final String PHOTO = "PHOTO";
	private static final String COMMENT = "COMMENT";

	private ViewPager mViewPager;
	private HorizontalScrollView HSV;
	private RelativeLayout title_rela;
	private int position_one, position_two, position_xpic;
	private int currIndex = 0;
	private int sw;
	private ImageView ivBottomLine;
	private TextView titleTv;
	/**
	 * Underline x offsets (pic) and scroll offsets (tit), before and after the latest move; the
	 * pre values carry state from one loadAnimation call to the next.
	 */
	private int position_prepic, position_nowpic, position_pretit,
			position_nowtit;
	private static final int PAGE_COMMENT = 0; // 我的评论
	private static final int PAGE_PHOTO = 1; // 我的照片
	private LinearLayout hsv_linlay;
	private long exitTime = 0;
	private int selectedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_comment);
		 DisplayMetrics dm = getResources().getDisplayMetrics();
			sw = dm.widthPixels;
		
		
		initTabBottomLine();
		initView(savedInstanceState);
	}

	/**
	 * Sets the underline to 50dp by 4px and zeroes every offset, so the first animation starts at
	 * x 0. The 0.1 is added before truncating: at density 2.0, (int) 100.1 gives 100 px.
	 */
	private void initTabBottomLine() {
		float density = getResources().getDisplayMetrics().density;
		int one = (int) (density * 50 + 0.1f);
		int two = (int) (density * 50 + 0.1f);
		ivBottomLine = (ImageView) this.findViewById(R.id.iv_bottom_line);
		
		position_one = one;
		position_two = two;
		position_prepic = 0;
		position_nowpic = 0;
		position_pretit = 0;
		position_nowtit = 0;
		position_xpic = 0;
		ViewGroup.LayoutParams paramss = ivBottomLine.getLayoutParams();

		paramss.width = position_one;
		paramss.height = 4;

		ivBottomLine.setLayoutParams(paramss);
	}

	private void initView(Bundle savedInstanceState) {
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		// 屏蔽标签栏的触摸操作
		mTabButtonGroup.setOnTouchListener(new View.OnTouchListener() {
			
			// Consumes touches that reach the group itself; the radio buttons still take their own
			// taps.
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		hsv_linlay=(LinearLayout) findViewById(R.id.mit_hsv_linlay);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// Returning true skips the scroll view's own touch handling, so it cannot be dragged and
		// moves only through smoothScrollTo in loadAnimation.
		HSV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		mViewPager.setOffscreenPageLimit(2);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// Comment is added first and photo second, so their page indices match PAGE_COMMENT (0)
		// and PAGE_PHOTO (1).
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(COMMENT).setIndicator(COMMENT),
					MyCommentFragment.class, null);
			mTabsAdapter.addTab(
					mTabHost.newTabSpec(PHOTO).setIndicator(PHOTO),
					NewMyPhotoFragment.class, null);

		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_yimin_article:
							mTabHost.setCurrentTabByTag(COMMENT);
							break;
						case R.id.tab_yimin_law:
							mTabHost.setCurrentTabByTag(PHOTO);
							break;
						}
					}
				});
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// Checking the radio button fires the checked-change listener above, which
						// sets the TabHost to the same tag, so the buttons and pages stay in step.
						switch (arg0) {
						case PAGE_COMMENT:
							((RadioButton) findViewById(R.id.tab_yimin_article))
									.setChecked(true);
							break;
						case PAGE_PHOTO:
							((RadioButton) findViewById(R.id.tab_yimin_law))
									.setChecked(true);
							break;
						}
						loadAnimation(arg0);

					}
				});
	}

	/**
	 * Handles clicks on the two tab buttons and records the chosen page in selectedPage. Other ids
	 * are ignored.
	 */
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.tab_yimin_article:
			mTabHost.setCurrentTabByTag(COMMENT);
			selectedPage=PAGE_COMMENT;
			break;
		case R.id.tab_yimin_law:
			mTabHost.setCurrentTabByTag(PHOTO);
			selectedPage=PAGE_PHOTO;
			break;
		default:
			break;
		}
	}
	
	// 移动标签下划线到所选页面
	private void loadAnimation(int paramInt) {
		ViewGroup.LayoutParams paramss = ivBottomLine.getLayoutParams();
		// Photo after comment moves the underline right by one tab width, 0 to 100 px at density
		// 2.0. Comment after photo subtracts that width, bringing it back to 0.
		switch (paramInt) {
		case PAGE_COMMENT:
			if (currIndex == PAGE_PHOTO) {
				// When the stored offset is less than one tab width, the underline is pinned at 0
				// and the shortfall is added to position_nowtit, which drives the scroll below.
				if (position_prepic - position_one < 0) {
					position_xpic = position_prepic - position_one;
					position_nowtit = position_pretit - position_xpic;
					position_nowpic = 0;
				} else {
					position_nowpic = position_prepic - position_one;
				}
			}
			
			paramss.width = position_one;
			break;
		case PAGE_PHOTO:
			if (currIndex == PAGE_COMMENT) {
				
				position_nowpic = position_prepic + position_one;
			}
			
			paramss.width = position_one;
			break;

		default:
			break;
		}
		paramss.height = 4;
		ivBottomLine.setLayoutParams(paramss);

		// TranslateAnimation offsets are relative to the laid-out position, which stays at 0, so
		// the move starts from the stored offset rather than from 0.
		Animation localAnimation = new TranslateAnimation(position_prepic,
				position_nowpic, 0.0F, 0.0F);
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = paramInt;
		// Fill-after keeps the line at its end offset; without it the line snaps back to 0 when
		// the animation ends.
		localAnimation.setFillAfter(true);
		localAnimation.setDuration(300L);
		ivBottomLine.startAnimation(localAnimation);
		HSV.smoothScrollTo(-position_nowtit, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
}
