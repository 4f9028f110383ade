/*
 * Hosts five ranking pages in a ViewPager driven by a TabHost through TabsAdapter, with a
 * RadioGroup as the visible tab bar. Checking a radio button selects the matching tab by tag, and
 * swiping to a page checks that page's button. A page change also calls loadAnimation, which
 * slides an underline image under the tab strip. The slide is computed from pixel offsets kept in
 * fields between calls. When the line would leave the screen, go and back stop it at the edge and
 * scroll the strip instead.
 */
package com.talmeria.main.zmit2.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

import com.talmeria.main.zmit2.comment.fragment.BestFragment;
import com.talmeria.main.zmit2.comment.fragment.EnvironmentFragment;
import com.talmeria.main.zmit2.comment.fragment.ServiceFragment;
import com.talmeria.main.zmit2.comment.fragment.TasteFragment;
import com.talmeria.main.zmit2.comment.fragment.WeeklyHotFragment;
import com.talmeria.mainChina.R;
import com.talmeria.util.TabsAdapter;

public class SortFragment extends Fragment {

	private static final String TAB_WEEKLYHOT = "HOT_FRAGMENT";
	private static final String TAB_BEST = "BEST_FRAGMENT";
	private static final String TAB_TASTE = "TASTE_FRAGMENT";
	private static final String TAB_ENVIRNMENT = "ENVIRNMENT_FRAGMENT";
	private static final String TAB_SERVICE = "SERVICE_FRAGMENT";

	/**
	 * Screen width in pixels, read once here; go treats it as the right edge the underline must
	 * not pass.
	 */
	private int screenWidth;
	private HorizontalScrollView HSV;
	private RadioGroup	mTabButtonGroup;
	private TabHost		mTabHost;
	private ViewPager	mViewPager;

	private TabsAdapter mTabsAdapter;
	private View rootView;
	
	private ImageView 	ivBottomLine ;// 动画图片
	private int 	currIndex = 0;// 当前页卡编号
	/**
	 * Pixel offsets: prepic and nowpic are the underline's previous and new x, pretit and nowtit
	 * the previous and new negated strip scroll, position_one one tab's width, and position_xpic
	 * the overflow past an edge.
	 */
	private int 	position_one,position_xpic,position_nowpic,position_pretit,position_prepic,position_nowtit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.paihang, null);
		initTabBottomLine();
	
		mTabButtonGroup = (RadioGroup) rootView.findViewById(R.id.paihang_button_group);
		mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) rootView.findViewById(R.id.paihang_pager);
		// With five pages, a limit of four keeps every page's fragment alive.
		mViewPager.setOffscreenPageLimit(4);
		HSV = (HorizontalScrollView) rootView.findViewById(R.id.ph_hsv);
		// consume all touches so the tab strip can only be scrolled programmatically
		HSV.setOnTouchListener(new View.OnTouchListener() {

		    @Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// onPageSelected assumes page indices 0 to 4 follow the order in which the tabs are added
		// below.
		mTabsAdapter = new TabsAdapter(getActivity(), mTabHost, mViewPager);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_WEEKLYHOT).setIndicator(TAB_WEEKLYHOT),
				WeeklyHotFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_BEST).setIndicator(TAB_BEST),
				BestFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TASTE).setIndicator(TAB_TASTE),
				TasteFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_ENVIRNMENT).setIndicator(TAB_ENVIRNMENT),
				EnvironmentFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_SERVICE).setIndicator(TAB_SERVICE),
				ServiceFragment.class, null);
		
		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_week:
					mTabHost.setCurrentTabByTag(TAB_WEEKLYHOT);
					break;
					
				case R.id.tab_best:
					mTabHost.setCurrentTabByTag(TAB_BEST);
					break;
				case R.id.tab_taste:
					mTabHost.setCurrentTabByTag(TAB_TASTE);
					break;
				case R.id.tab_enviroment:
					mTabHost.setCurrentTabByTag(TAB_ENVIRNMENT);
					break;
				case R.id.tab_service:
					mTabHost.setCurrentTabByTag(TAB_SERVICE);
					break;
				default:
					break;
				}
			}
		});
		
		// Mirrors swipes onto the radio buttons, then moves the underline; checking a button can
		// fire the listener above, which selects the same tag again.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					((RadioButton)rootView.findViewById(R.id.tab_week)).setChecked(true);
					break;
				case 1:
					((RadioButton)rootView.findViewById(R.id.tab_best)).setChecked(true);
					break;
				case 2:
					((RadioButton)rootView.findViewById(R.id.tab_taste)).setChecked(true);
					break;
				case 3:
					((RadioButton)rootView.findViewById(R.id.tab_enviroment)).setChecked(true);
					break;
				case 4:
					((RadioButton)rootView.findViewById(R.id.tab_service)).setChecked(true);
					break;
				default:
					break;
				}
				loadAnimation(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		return rootView;
	}
	
	private void initTabBottomLine() {
		float density = getResources().getDisplayMetrics().density;
		// 80 dp in pixels, truncated: density 2.0 gives (int) 160.3 = 160, which becomes
		// position_one, the step between tabs.
		int width = (int) (80 * density + 0.3f);// 一个页卡的宽度 (80dp)
		ivBottomLine = (ImageView) rootView.findViewById(R.id.paihang_bottom_line);
		position_one = width;
		position_prepic = 0 ;
		position_pretit = 0 ;
		position_nowpic = 0 ;
		position_nowtit = 0 ;
		position_xpic = 0 ;
		ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
		lp.width = position_one;
		lp.height = 4;
		ivBottomLine.setLayoutParams(lp);
	}
	
	/**
	 * go is passed the tab gap plus one, and back is passed the gap. If arg0 equals currIndex
	 * neither runs, nowpic still equals prepic and the line stays put.
	 */
	private void loadAnimation(int arg0) {
		ViewGroup.LayoutParams lp = ivBottomLine.getLayoutParams();
		Animation animation = null;
		switch (arg0) {
		case 0:
			if(currIndex == 1) {back(1);}
			else if(currIndex == 2){back(2);}
			else if(currIndex == 3){back(3);}
			else if(currIndex == 4){back(4);}
			lp.width = position_one;
			break;
		case 1:
			if(currIndex == 0) {go(2,arg0);}
			else if(currIndex == 2){back(1);}
			else if(currIndex == 3){back(2);}
			else if(currIndex == 4){back(3);}
			lp.width = position_one;
			break;
		case 2:
			if(currIndex == 0) {go(3,arg0);}
			else if(currIndex == 1){go(2,arg0);}
			else if(currIndex == 3){back(1);}
			else if(currIndex == 4){back(2);}
			lp.width = position_one;
			break;
		case 3:
			if(currIndex == 0) {go(4,arg0);}
			else if(currIndex == 1){go(3,arg0);}
			else if(currIndex == 2){go(2,arg0);}
			else if(currIndex == 4){back(1);}
			lp.width = position_one;
			break;
		case 4:
			if(currIndex == 0) {go(5,arg0);}
			else if(currIndex == 1){go(4,arg0);}
			else if(currIndex == 2){go(3,arg0);}
			else if(currIndex == 3){go(2,arg0);}
			lp.width = position_one;
			break;
		default:
			break;
		}
		// A fill-after TranslateAnimation only draws the view shifted, while its layout stays at x
		// 0. The start must therefore be the offset remembered in position_prepic, not one read
		// from the view.
		animation = new TranslateAnimation(position_prepic, position_nowpic, 0, 0);
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = arg0;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		// position_nowtit is zero or negative, so its negation scrolls the strip by the distance
		// the line could not travel.
		HSV.smoothScrollTo(-position_nowtit, 0);
	}
	
	/**
	 * Example with screenWidth 720 and position_one 160: tab 0 to 3 calls go(4,3); 0 + 640 fits,
	 * so nowpic = 480. Then 3 to 4 calls go(2,4); 480 + 320 = 800 exceeds 720, so xpic = 80, the
	 * line stops at 720 - 160 = 560 and nowtit = -80.
	 */
	private void go(int kind,int arg0) {
		if(position_prepic + position_one*kind > screenWidth) {
			position_xpic = position_prepic + position_one*kind - screenWidth; 
			if(arg0 == 5) {
				position_nowpic = screenWidth - position_one*2;
			}else {
				position_nowpic = screenWidth - position_one;
			}
			position_nowtit = position_pretit - position_xpic;
		}else {
			position_nowpic = position_prepic + position_one*(kind-1);
		}
	}
	
	/**
	 * Continuing the go example: tab 4 to 0 calls back(4); 560 - 640 = -80 is below 0, so xpic =
	 * 80, the line goes to 0 and nowtit = -80 + 80 = 0 returns the strip to its start.
	 */
	private void back(int kind) {
		if(position_prepic - position_one*kind <0) {
			position_xpic = position_one*kind - position_prepic;
			position_nowpic = 0 ;
			position_nowtit = position_pretit + position_xpic;
		}else {
			position_nowpic = position_prepic - position_one*kind;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
}
