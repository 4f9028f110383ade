/*
 * Builds the forum home screen: a row of four column labels that scrolls sideways, above a paging
 * view that holds one fragment per label, and keeps the two in step both ways. onCreate measures
 * the screen, then initView wires the header buttons and calls setChangelView, which builds the
 * label row before the pager's fragments and adapter. Tapping a label moves the pager, and a page
 * change calls selectTab, which restyles the labels and scrolls the chosen one toward the centre.
 * The title array sets both the label count and the fragment count, and the back key needs two
 * presses within two seconds to quit the process.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.ContentFragmentPagerAdapter;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.main.zmit2.view.ColumnHorizontalScrollView;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;

import java.util.ArrayList;

public class BbsIndexActivity extends FragmentActivity implements View.OnClickListener {

	private static final String tag = "BbsIndexActivity";
	/**
	 * Preferences file named login; it is read only in onKeyDown, to decide whether to stop the
	 * offline download service.
	 */
	private SharedPreferences SP;
	private ImageButton button_more_columns;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ImageView titleLogin;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	private LazyViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;

	/**
	 * A position in this array is also the label's view id, the pager position and the case number
	 * in getBbsFragment, so all four must stay aligned.
	 */
	String[] title = new String[] { "置顶文章", "热门推荐", "论坛集萃", "分类讨论区", };
	/**
	 * The tab drawn as selected when the row is built; selectTab updates it on every page change.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mItemWidth = 0;
	private int mWideItemWidth = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TextView columnTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_index);
		// The screen size is also written to StaticString fields, static state shared with other
		// screens.
		mScreenWidth = BaseTools.getWindowsWidth(this);
		StaticString.dmWidth = mScreenWidth;
		// Ordinary labels take a quarter of the screen and the fourth a third: on a 1080 px screen
		// that is 270 px and 360 px, and with 5 px side margins the row is 3*280+370 = 1210 px,
		// wider than the screen, so it scrolls.
		mItemWidth = mScreenWidth / 4;
		mWideItemWidth = mScreenWidth / 3;
		mScreenHeight = BaseTools.getWindowsHeight(this);
		StaticString.dmHeight = mScreenHeight;
		SP = getSharedPreferences("login", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);

		rl_column = (RelativeLayout) findViewById(R.id.rl_column);

		mViewPager = (LazyViewPager) findViewById(R.id.mViewPager);
		// Opens on the first page, matching columnSelectIndex 0.
		mViewPager.setItem(0);

		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		titleLogin = (ImageView) findViewById(R.id.home_login);
		titleLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logged-in users and guests take different branches, but both start JiaYeActivity
				// through StaticString.myStartActivity.
				if (StaticString.user_name.length() >= 1
						&& StaticString.isLogin) {
					// 持续登录
					Intent i = new Intent();
					i.setClass(BbsIndexActivity.this, JiaYeActivity.class);
					StaticString.myStartActivity(i, BbsIndexActivity.this, false);
				} else {
					// 显示游客状态
					Intent i = new Intent();
					i.setClass(BbsIndexActivity.this, JiaYeActivity.class);
					StaticString.myStartActivity(i, BbsIndexActivity.this, false);
				}
			}
		});
		findViewById(R.id.iv_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(BbsIndexActivity.this,
								BoardFriendSearchActivity.class);
						startActivity(i);
					}
				});
		setChangelView();
	}

	private void setChangelView() {
		initTabColumn();

		initFragment();
	}

	private void initTabColumn() {

		// Cleared first so a rebuild does not append a second row of labels.
		mRadioGroup_content.removeAllViews();
		int count = title.length;
		// The scroll view gets the row, the shades and the more-columns area before any label is
		// added.
		mColumnHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {

			LinearLayout.LayoutParams params;
			// Index 3 holds the longest label, so it gets the wider width.
			if (i == 3) {
				params = new LinearLayout.LayoutParams(mWideItemWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				params = new LinearLayout.LayoutParams(mItemWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = 5;
			params.rightMargin = 5;
			columnTextView = new TextView(this);

			columnTextView.setTextAppearance(this,
					R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(5, 5, 5, 5);
			// The view id equals the tab index.
			columnTextView.setId(i);
			columnTextView.setText(title[i]);
			columnTextView.setTextColor(getResources().getColorStateList(
					R.anim.text_color_select));
			// Only the label selected at build time gets the second text style here; later changes
			// go through selectTab.
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
				columnTextView.setTextAppearance(this,
						R.style.top_category_scroll_view_item_text2);
			}

			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped label among the row's children, marks only it selected and
					// moves the pager to its position; the pager listener then calls selectTab to
					// apply the text styles.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}

					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);

		}

	}

	private void initFragment() {
		// Cleared so a repeated call does not pass stale fragments to the new adapter.
		fragments.clear();
		int count = title.length;
		for (int i = 0; i < count; i++) {
			fragments.add(getBbsFragment(i));
		}

		ContentFragmentPagerAdapter mAdapter = new ContentFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Maps a tab index to its fragment; any index outside 0 to 3 returns null, so a new title
	 * needs a matching case here.
	 */
	private Fragment getBbsFragment(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			fragment = new TopArticleFragment();
			break;

		case 1:
			fragment = new HotRecommendedFragment();
			break;
		case 2:
			fragment = new BBSpicksFragment();

			break;
		case 3:
			fragment = new ClassifiedDiscussionAreaFragment();
			break;
		}
		return fragment;
	}

	public LazyViewPager.OnPageChangeListener pageListener = new LazyViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_position) {
		// Recorded so a rebuilt label row marks this tab as selected.
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the chosen label on screen: left 830, width 360 and screen 1080 give
			// 830+180-540 = 470.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// The chosen label gets the second style and the selected state, and every other label
			// reverts to the first style, so exactly one is marked.
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_position) {
				ischeck = true;
				((TextView) mRadioGroup_content.getChildAt(j))
						.setTextAppearance(this,
								R.style.top_category_scroll_view_item_text2);
			} else {
				ischeck = false;
				((TextView) mRadioGroup_content.getChildAt(j))
						.setTextAppearance(this,
								R.style.top_category_scroll_view_item_text);

			}

			checkView.setSelected(ischeck);

		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// A press more than 2000 ms after the last one only shows the hint and restarts the
			// window; a second press inside the window quits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The offline download service is stopped before exit only when the
				// isOfflineDownload preference is true.
				if (SP.getBoolean("isOfflineDownload", false)) {
					AppApplication.stopOfflineDownloadService();
				}

				finish();
				// finish alone leaves the process running; System.exit(0) ends it.
				System.exit(0);

			}
			// Returning true consumes the back key so the default handling does not also close the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
