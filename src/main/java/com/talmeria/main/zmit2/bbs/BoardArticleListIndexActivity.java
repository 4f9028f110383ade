/*
 * Hosts one board's screen: a title bar with post, detail and back buttons over two swipeable
 * tabs, the board list and the jinghua list, each given the intent extras. A TabsAdapter ties the
 * TabHost to the ViewPager. The radio buttons switch tabs by tag, and page changes check the
 * matching radio button and slide the underline indicator. After a post returns result code 1,
 * postFlag is set so that BoardArticleListFragment reloads in its onResume.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.PostingActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.TabsAdapter;

public class BoardArticleListIndexActivity extends FragmentActivity {

	private static final String TAB_BOARD = "BOARD_FRAGMENT";
	private static final String TAB_JINGHUA = "JINGHUA_FRAGMENT";
	private static final String SCREEN_NAME = "BBSBoardView_";
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private RadioGroup mTabButtonGroup;
	private Bundle b;
	private ImageView ivBottomLine;

	private static final int PAGE_JINGHUA = 1;
	private int currIndex = 0;
	private int position_one;
	private int sw;
	public boolean postFlag = false;
	private boolean yimin;
	private static final int PAGE_BOARD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_board_article_list_index);
		b = getIntent().getExtras();
		// The yinmin extra is optional; when it is true, tapping the title does not open the board
		// detail screen.
		if (b.containsKey("yinmin")) {
			yimin = getIntent().getBooleanExtra("yinmin", false);
		}
		Log.e("BoardArticleListIndexActivity", "enName" + b.getString("boardNameEn"));
		TextView title = (TextView) findViewById(R.id.tv_title_name);
		title.setText(b.getString("boardName"));
		ImageView postBtn = (ImageView) findViewById(R.id.btn_post);
		postBtn.setVisibility(View.VISIBLE);
		ImageView ivTip = (ImageView) findViewById(R.id.iv_detail_tip);
		ivTip.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are sent to the login screen instead; logged-in users open
				// PostingActivity for a result, which onActivityResult checks.
				if (!StaticString.isLogin) {
					Intent i = new Intent(BoardArticleListIndexActivity.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Intent i = new Intent(BoardArticleListIndexActivity.this, PostingActivity.class);
					// The board id is read as an int extra but passed on as a string, as
					// PostingActivity and BoardDetail receive it.
					i.putExtra("boardId", String.valueOf(b.getInt("boardID")));
					i.putExtra("articleId", "0");
					i.putExtra("flag", 2);
					i.putExtra("contentFlag", 1);
					i.putExtra("boardName", b.getString("boardNameEn"));
					startActivityForResult(i, 0);
				}
			}
		});
		if (!yimin) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(BoardArticleListIndexActivity.this, BoardDetail.class);
					i.putExtra("boardNameEn", b.getString("boardNameEn"));
					i.putExtra("boardId", String.valueOf(b.getInt("boardID")));
					i.putExtra("boardName", b.getString("boardName"));
					BoardArticleListIndexActivity.this.startActivity(i);
				}
			});
		}
		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BoardArticleListIndexActivity.this.finish();
			}
		});
		sw = 320;
		initTabBottomLine();
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(BoardArticleListIndexActivity.this, SCREEN_NAME + b.getString("boardNameEn"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause so one post result triggers one reload; onActivityResult runs before
		// onResume, so the fragment still sees the flag set when it resumes.
		postFlag = false;
	}

	private void initTabBottomLine() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 80 dp to pixels with rounding: density 2.0 gives 160.5, which the cast makes
		// 160. The result is both the indicator width and the distance it slides to the second
		// tab.
		int one = (int) (80 * scale + 0.5f);
		position_one = one;
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		// The height is set in raw pixels, not scaled by density.
		p.height = 4;
		ivBottomLine.setLayoutParams(p);
	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// The order of the tabs sets the pager positions: board is 0, matching PAGE_BOARD, and
		// jinghua is 1, matching PAGE_JINGHUA.
		mTabsAdapter
				.addTab(
						mTabHost.newTabSpec(TAB_BOARD).setIndicator(TAB_BOARD),
						BoardArticleListFragment.class, b);
		mTabsAdapter
				.addTab(mTabHost.newTabSpec(TAB_JINGHUA).setIndicator(
						TAB_JINGHUA), JinghuaFragment.class, b);

		// Restores the tab that onSaveInstanceState stored under the key tab.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_board:
							mTabHost.setCurrentTabByTag(TAB_BOARD);
							break;
						case R.id.tab_jinghua:
							mTabHost.setCurrentTabByTag(TAB_JINGHUA);
							break;
						}
					}
				});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio buttons in step when the user swipes; checking a button also
				// fires the group listener, which selects the same tab again.
				switch (position) {
				case PAGE_BOARD:
					((RadioButton) findViewById(R.id.tab_board)).setChecked(true);
					break;
				case PAGE_JINGHUA:
					((RadioButton) findViewById(R.id.tab_jinghua)).setChecked(true);
					break;
				}
				loadAnimation(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void loadAnimation(int pageIndex) {
		Animation animation = null;
		switch (pageIndex) {
		case PAGE_BOARD:
			// Slides the indicator from the second tab's offset back to 0; an animation is built
			// only when moving from the other page.
			if (currIndex == PAGE_JINGHUA) {
				animation = new TranslateAnimation(position_one, 0, 0, 0);
			}
			break;
		case PAGE_JINGHUA:
			if (currIndex == PAGE_BOARD) {
				animation = new TranslateAnimation(0, position_one, 0, 0);
			}
			break;
		}
		// Updated before the early return so the next call compares against the page now shown.
		currIndex = pageIndex;
		// no animation when the page did not change
		if (animation == null) {
			return;
		}
		// Fill-after leaves the indicator at its end position instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When this is set, the list fragment reloads page one on its next onResume.
		if (resultCode == 1) {
			postFlag = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
