/*
 * Shows six fragment pages in a ViewPager linked to a TabHost through TabsAdapter, under a
 * horizontally scrolling title bar with a thin cursor line beneath it. onCreate reads the screen
 * width, sizes the cursor, then builds the tabs. Each page selection calls loadAnimation, which
 * uses go or back to work out the cursor's new x offset and the title bar's scroll offset from the
 * previous ones. It then animates to them and stores them as the next starting point. These pixel
 * fields are shared state, so each step builds on the one before.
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
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class CopyOfCopyOfZmitYiminTaolunActivity extends FragmentActivity {

	/**
	 * These values match the order of the addTab calls in initView, so they equal the ViewPager
	 * positions that loadAnimation receives.
	 */
	private static final int PAGE_TOP_ARTICLE = 0;
	private static final int PAGE_HOT_RECOMMENDED = 1;
	private static final int PAGE_BBS_PICKS = 2;
	private static final int PAGE_CLASSIFIED_DISCUSSION_AREA = 3;

	private static final int PAGE_YIMIN_RELATIVES = 4;
	private static final int PAGE_YIMIN_OVERSEASLIFE = 5;

	/**
	 * Each string is both a tab's tag and its indicator label; myClick and the saved-state restore
	 * look tabs up by it.
	 */
	private static final String TAB_TOP_ARTICLE = "TOP_ARTICLE_FRAGMENT";
	private static final String TAB_HOT_RECOMMENDED = "HOT_RECOMMENDED_FRAGMENT";
	private static final String TAB_BBS_PICKS = "BBS_PICKS_FRAGMENT";
	private static final String TAB_CLASSIFIED_DISCUSSION_AREA = "CLASSIFIED_DISCUSSION_AREA_FRAGMENT";
	private static final String TAB_YIMIN_RELATIVES = "YIMIN_RELATIVES_FRAGMENT";
	private static final String TAB_YIMIN_OVERSEASLIFE = "YIMIN_OVERSEASLIFE_FRAGMENT";

	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private TabHost mTabHost;
	/**
	 * Only loadAnimation scrolls this bar, because its touch listener consumes all user touches.
	 */
	private HorizontalScrollView HSV;
	private LinearLayout hsv_linlay;

	private RadioGroup mTabButtonGroup;
	private Button radioB1, radioB2, radioB3, radioB4,radioB5,radioB6;
	private ImageView ivBottomLine;

	private   int currIndex = 0;// 当前页卡编号
	private  int sw;// 屏幕宽度
	private  int position_one;// 水平条移动一个页卡距离，同时也是总水平条的宽度
	private  int position_two;//移动两个页卡距离 
	private  int position_prepic;//上一次游标的位置
	private  int position_pretit;//上一回水平滚轴的位置
	private  int position_nowpic;//这次游标的位置
	private  int position_nowtit;//这张水平滚轴的位置
	private  int position_xpic;//多出来的边界
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zmit_yimin_taolun_layout_title_bar_copy);
		
		//初始化分辨率
		DisplayMetrics dm =getResources().getDisplayMetrics();		
		// sw is in pixels and is the right-hand bound that go tests the cursor against.
		sw = dm.widthPixels;
		
		// 初始化控件
		initTabBottomLine();
		initView(savedInstanceState);

	}

	private void initTabBottomLine() {
		// 初始化游标
		
		float scale=getResources().getDisplayMetrics().density;
		// For example, density 2 gives (int)(140 + 0.5) = 140 px; adding 0.5 rounds to the nearest
		// pixel.
		int one=(int) (70*scale+0.5f);// 70dp 换算成像素
		
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one=one;
		// position_two is the cursor width used only when the last page is selected.
		position_two=one*2;
		// All offsets start at zero, so the first move starts from the left edge with the title
		// bar unscrolled.
		position_prepic=0;
		position_pretit=0;
		position_nowpic=0;
		position_nowtit=0;
		position_xpic=0;

		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();// 取游标当前的布局参数
		p.width = position_one;// 控件的宽度
		// The height is 2 raw pixels, not dp, so the line looks thinner on denser screens.
		p.height=2;

		ivBottomLine.setLayoutParams(p);// 使设置好的布局参数应用到控件ivBottomLine
	}

	private void initView(Bundle savedInstanceState) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		HSV=(HorizontalScrollView) findViewById(R.id.view_hsv);
		// 屏蔽用户对标题栏的手动滚动
		HSV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the bar's real scroll can only come from
				// smoothScrollTo in loadAnimation and stays in step with position_pretit.
				return true;
			}
		});
		// A limit of 6 on each side keeps all six pages alive.
		mViewPager.setOffscreenPageLimit(6);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TOP_ARTICLE).setIndicator(
				TAB_TOP_ARTICLE), ZmitYiminTaolunYiminFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_HOT_RECOMMENDED)
				.setIndicator(TAB_HOT_RECOMMENDED),
				ZmitYiminTaolunVisaFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BBS_PICKS).setIndicator(
				TAB_BBS_PICKS), ZmitYiminTaolunAboardFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_CLASSIFIED_DISCUSSION_AREA)
				.setIndicator(TAB_CLASSIFIED_DISCUSSION_AREA),
				ZmitYiminTaolunGoHomeFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_RELATIVES)
				.setIndicator(TAB_YIMIN_RELATIVES),
				ZmitYiminTaolunRelativesFragment.class, null);

		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_YIMIN_OVERSEASLIFE)
				.setIndicator(TAB_YIMIN_OVERSEASLIFE),
				ZmitYiminTaolunOverseasLifeFragment.class, null);
		 
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The switch has only a default case, so every position goes to loadAnimation,
				// including re-selecting the current page.
				switch (position) {
				default:
					loadAnimation(position);
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// This restores the tag stored under "tab" by onSaveInstanceState.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * Maps each of the six button ids to its tab tag and shows a short toast; any other id does
	 * nothing.
	 */
	public void myClick(View view){
		 switch (view.getId()) {
		case R.id.button1:
			mTabHost.setCurrentTabByTag(TAB_TOP_ARTICLE);
			Toast.makeText(this, "点击  1", Toast.LENGTH_SHORT).show();
			break;		
		case R.id.button2:
			mTabHost.setCurrentTabByTag(TAB_HOT_RECOMMENDED);
			Toast.makeText(this, "点击  2", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button3:
			mTabHost.setCurrentTabByTag(TAB_BBS_PICKS);
			Toast.makeText(this, "点击  3", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button4:
			mTabHost.setCurrentTabByTag(TAB_CLASSIFIED_DISCUSSION_AREA);
			Toast.makeText(this, "点击  4", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button5:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_RELATIVES);
			Toast.makeText(this, "点击  5", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button6:
			mTabHost.setCurrentTabByTag(TAB_YIMIN_OVERSEASLIFE);
			Toast.makeText(this, "点击  6", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
 }
	

	/**
	 * go receives the page distance plus one, or plus two for the last page, while back receives
	 * the exact distance. Only the last page widens the cursor to position_two. If pageIndex
	 * equals currIndex, no branch runs, so position_nowpic and position_nowtit keep their old
	 * values and the animation starts and ends at the same point.
	 */
	private void loadAnimation(int pageIndex) {
		
		// 拿到游标的布局参数，为了后面更改其参数
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		
		switch (pageIndex) {
		case PAGE_TOP_ARTICLE:
			if (currIndex == PAGE_HOT_RECOMMENDED) {
				back(1);
				p.width = position_one;

			} else if (currIndex == PAGE_BBS_PICKS) {
				back(2);
				p.width = position_one;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(3);
				p.width = position_one;
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(4);
				p.width = position_one;
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(5);
				p.width = position_one;
			} 
			
			break;

			case PAGE_HOT_RECOMMENDED:
				if (currIndex == PAGE_TOP_ARTICLE) {
					go(2,pageIndex);
					p.width = position_one;
				} else if (currIndex == PAGE_BBS_PICKS) {
					back(1);
					p.width = position_one;
				} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
					back(2);
					p.width = position_one;
				} else if (currIndex == PAGE_YIMIN_RELATIVES) {
					back(3);
					p.width = position_one;	
				} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
					back(4);
					p.width = position_one;	
				} 
				
				break;
		case PAGE_BBS_PICKS:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(3,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(2,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				back(1);
				p.width = position_one;
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(2);
				p.width = position_one;
			}  else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(3);
				p.width = position_one;
			} 
			
			
			
			break;
		case PAGE_CLASSIFIED_DISCUSSION_AREA:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(4,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(3,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(2,pageIndex);
				p.width = position_one;
			}else if (currIndex == PAGE_YIMIN_RELATIVES) {
				back(1);
				p.width = position_one;
			} else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(2);
				p.width = position_one;
			}  
			break;
		case PAGE_YIMIN_RELATIVES:
			if (currIndex == PAGE_TOP_ARTICLE) {
				go(5,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(4,pageIndex);
				p.width = position_one;
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(3,pageIndex);
				p.width = position_one;
			}else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				go(2,pageIndex);
				p.width = position_one;
			}else if (currIndex == PAGE_YIMIN_OVERSEASLIFE) {
				back(1);
				p.width = position_one;
			} 
			break;
			
		case PAGE_YIMIN_OVERSEASLIFE:
			if (currIndex == PAGE_TOP_ARTICLE) {
				// For example, going from page 0 to 5 calls go(7, 5): with a 140 px cursor, the
				// test is 0 + 980 against the screen width.
				go(7,pageIndex);
				p.width = position_two;
			} else if (currIndex == PAGE_HOT_RECOMMENDED) {
				go(6,pageIndex);
				p.width = position_two;
			} else if (currIndex == PAGE_BBS_PICKS) {
				go(5,pageIndex);
				p.width = position_two;
			} else if (currIndex == PAGE_CLASSIFIED_DISCUSSION_AREA) {
				go(4,pageIndex);
				p.width = position_two;
			} else if (currIndex == PAGE_YIMIN_RELATIVES) {
				go(3,pageIndex);
				p.width = position_two;
			}
			
			break;	
		default:
			break;
		}

		
		// Height is set again because the same params object is re-applied after its width may
		// have changed.
		p.height=2;
		ivBottomLine.setLayoutParams(p);//使设置好的布局参数应用到控件ivBottomLine
		// 游标从上一次的位置移动到这次的位置
		Animation animation = new TranslateAnimation(position_prepic, position_nowpic, 0, 0);
		Animation animation2 = new TranslateAnimation(position_pretit, position_nowtit, 0, 0);
		// 更新当前页卡编号
		currIndex = pageIndex;
		// animation.setFillAfter(true)是当动画结束后，停留在哪里，这里值动画及控件滚到哪里为止。
		animation.setFillAfter(true);
		// 动画执行时间
		animation.setDuration(300);
		// 正式执行滚动条动画
		ivBottomLine.startAnimation(animation);
		
		// This scrolls to the cumulative title offset, which position_nowtit holds as a negative value.
		HSV.smoothScrollTo(-position_nowtit, 0);
		Toast.makeText(this, " ad  "+(position_pretit-position_nowtit), Toast.LENGTH_SHORT).show();
		// go and back read position_prepic and position_pretit, so without this the next move
		// would be computed from a stale start.
		position_prepic=position_nowpic;
		position_pretit=position_nowtit;
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		
		
		// The current tag is saved here so initView can restore it when the activity is recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	
	
	//根据原来的位置和数目 进行go的计算
	private void go(int num,int page){
		// Example with one = 140 and sw = 720: going from page 4 at 560 uses go(3, 5). Since 560 +
		// 420 = 980 > 720, overflow = 260, the cursor goes to 720 - 280 = 440, and the title
		// offset becomes 0 - 260 = -260.
		if(position_prepic+position_one*num>sw){
			position_xpic=position_prepic+position_one*num-sw;
			if(page==PAGE_YIMIN_OVERSEASLIFE){
				position_nowpic=sw-position_one*2;	
			}else{
				// When the move would pass the right edge, the cursor is pinned so its right side
				// lines up with the screen edge, and the excess goes to the title scroll instead.
				position_nowpic=sw-position_one;	
			}
			
			position_nowtit=position_pretit-position_xpic;
		}else{
			if(page==PAGE_YIMIN_OVERSEASLIFE){
				position_nowpic=sw-position_one*2;
			}else{
				// Example: going from page 0 to 1 calls go(2, 1), giving 0 + 140 * 1 = 140. This
				// branch leaves position_nowtit unchanged, so the title bar does not scroll.
				position_nowpic=position_prepic+position_one*(num-1);
			}
		}
	}
	//根据原来的位置和数目 进行back的计算
	private void back(int num){
		// Example with one = 140: from 140, back(2) gives 140 - 280 < 0, so overflow = 140, the
		// cursor goes to 0, and the title offset rises by 140. Otherwise only the cursor moves
		// left and the title offset stays the same.
		if(position_prepic-position_one*num<0){
			position_xpic=position_one*num-position_prepic;			
			position_nowpic=0;
			position_nowtit=position_pretit+position_xpic;
		}else{
			position_nowpic=position_prepic-position_one*num;
		}
	}
}
