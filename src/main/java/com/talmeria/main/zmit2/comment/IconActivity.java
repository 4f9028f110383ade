/*
 * Shows a merchant's content in three swipeable tabs and lets the user go back or open a photo
 * screen. onCreate reads the merchant and a flag from the launching intent. It wires the back and
 * photo buttons, then attaches a pager adapter and tab strip. setTabsValue styles the strip.
 * MyPagerAdapter lazily creates one fragment per tab and caches it in fields of the activity.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.fragment.DishFragment;
import com.talmeria.main.zmit2.comment.fragment.EvnFragment;
import com.talmeria.main.zmit2.view.PagerSlidingTabStrip;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class IconActivity extends FragmentActivity {

	private LinearLayout back;
	private LinearLayout photo;
	/**
	 * When true, the pager opens on the second tab (index 1) instead of the first.
	 */
	private boolean flag;
	private MerchantBean bean;
	private PagerSlidingTabStrip tabs;
	private com.talmeria.main.zmit2.comment.fragment.AllFragment quanbu;
	private DishFragment cai;
	private EvnFragment huanjing;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_icon);
		dm = getResources().getDisplayMetrics();
		// Screen width and height go into static fields on StaticString so code outside this
		// activity can read them; they are overwritten each time this screen is created.
		StaticString.dmWidth = getResources().getDisplayMetrics().widthPixels; // 获取分辨率宽度
		StaticString.dmHeight = getResources().getDisplayMetrics().heightPixels;// 获取分辨率高度
		Intent intent=getIntent();
		// Null if the launching intent carried no "bean" extra; it is passed on unchanged to
		// PhotoActivity.
		bean=(MerchantBean) intent.getSerializableExtra("bean");
		flag=intent.getBooleanExtra("flag", false);
		back = (LinearLayout) findViewById(R.id.icon_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IconActivity.this.finish();
			}
		});
		photo = (LinearLayout) findViewById(R.id.icon_photo);
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only a login state of exactly 1 opens PhotoActivity with the merchant; any other
				// value sends the user to LoginActivity instead.
				if (StaticString.isLogin() == 1) {
					Intent intent = new Intent(IconActivity.this,
							PhotoActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IconActivity.this,
							LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					startActivity(intent);
				}
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.icon_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.icon_tabs);

		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		if(flag)
			pager.setCurrentItem(1);
		// With three pages, a limit of 2 keeps every page's fragment alive whichever tab is
		// showing, so switching tabs does not recreate them.
		pager.setOffscreenPageLimit(2);
		setTabsValue();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sizes are given in dp or sp and converted to pixels with the display metrics; for example 4
	 * dp at density 2.0 gives 8 px, truncated by the int cast.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.GRAY);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.RED);
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.BLACK);
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Page count and titles both come from this array, so getItem must handle every index in
		 * it.
		 */
		private final String[] titles = { "全部", "菜", "环境" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are kept in the activity's fields, so repeated requests for a position
			// return the same instance; an index outside 0–2 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (quanbu == null)
					quanbu = new com.talmeria.main.zmit2.comment.fragment.AllFragment();
				fragment = quanbu;
				break;
			case 1:
				if (cai == null)
					cai = new DishFragment();
				fragment = cai;
				break;
			case 2:
				if (huanjing == null)
					huanjing = new EvnFragment();
				fragment = huanjing;
				break;
			default:
				break;

			}
			return fragment;
		}
	}
}
