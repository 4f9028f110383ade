/*
 * Shows the forum's thirteen board sections as an icon grid and starts the matching screen when a
 * cell is tapped. onCreate builds the grid items from two parallel arrays, icons and board names,
 * read at the same index, and hands them to a SimpleAdapter. The first cell opens YiminMain; every
 * other cell opens BoardSectionListNew with a section id and the board name as its title.
 * Bottom-bar buttons go through myClick, and back sends the user to the home screen instead of
 * closing the activity.
 */
package com.talmeria.forum;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talmeria.jiaye.JiayeIndex;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;

public class ForumIndex extends MBaseActivity {
	private LinearLayout linearlayout = null;
	private DisplayMetrics dm = null;
	/**
	 * Must keep the same length and order as boardSection, because onCreate reads both arrays at
	 * each index from 0 to 12.
	 */
	private int[] imageSection = { R.drawable.section_yinmin,
			R.drawable.section_news, R.drawable.section_foreign,
			R.drawable.section_china, R.drawable.section_sports,
			R.drawable.section_xiuxian, R.drawable.section_motion,
			R.drawable.section_culture, R.drawable.section_univer,
			R.drawable.section_home, R.drawable.section_computer,
			R.drawable.section_sciet, R.drawable.section_mysys };

	private String[] boardSection = { "移民专栏", "新闻中心", "海外生活", "华人世界",
			"体育健身", "娱乐休闲", "情感杂想", "文学艺术", "校友联谊", "乡里乡情", "电脑网络",
			"学术学科", "本站系统" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forummain);

		TextView tView = (TextView) findViewById(R.id.titleMain);
		tView.setText(getString(R.string.forumT));
		// The screen metrics are read only to choose the grid's vertical spacing below.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		linearlayout = (LinearLayout) findViewById(R.id.forum_space);
		linearlayout.setBackgroundResource(R.drawable.tab_select);
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		// The fixed bound of 13 matches the length of both arrays, so adding a board means
		// updating both arrays and this count.
		for (int i = 0; i < 13; i++) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("imageItem", imageSection[i]);
			temp.put("textItem", boardSection[i]);
			data_list.add(temp);
		}
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.gridview_item, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		GridView gridview = (GridView) findViewById(R.id.forumMain);
		gridview.setAdapter(sim_adapter);
		// Screens exactly 320 or 480 pixels tall get no vertical gap between rows; any other
		// height gets 18.
		if (dm.heightPixels == 320) {
			gridview.setVerticalSpacing(0);
		} else if (dm.heightPixels == 480) {
			gridview.setVerticalSpacing(0);
		} else {
			gridview.setVerticalSpacing(18);
		}

		gridview.setBackgroundColor(Color.WHITE);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击Item事件
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("", "" + position);
				Intent index = new Intent();
				if (position == 0) {
					Intent yimin_space = new Intent();
					yimin_space.setClass(ForumIndex.this, YiminMain.class);
					// If YiminMain is already in the task, the activities above it are closed
					// instead of another copy being stacked on top.
					yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StaticString.myStartActivity(yimin_space, ForumIndex.this,
							false);
				} else {
					// Positions 1–11 map to sectionId 0–10, so "新闻中心" at position 1 sends 0.
					// Position 12 keeps 12, so sectionId 11 is never sent.
					if (position == 12) {
						index.putExtra("sectionId", position);
					} else {
						index.putExtra("sectionId", position - 1);
					}
					index.putExtra("name", "分类讨论区");
					// The title comes from boardSection at the tapped position, not from the
					// adjusted sectionId.
					index.putExtra("nextTitle", boardSection[position]);
					index.setClass(ForumIndex.this, BoardSectionListNew.class);
					StaticString.myStartActivity(index, ForumIndex.this, false);
				}
			}
		});
	}

	/**
	 * Every clicked view is passed to all six helpers in turn; toButton acts only on R.id.login,
	 * and the other helpers hand the view to StaticString.
	 */
	public void myClick(View v) throws JSONException, ParseException,
			IOException {
		toButton(v);
		toMain(v);
		toDiscuss(v);
		toNews(v);
		toYimin(v);
		toClub(v);
	}

	private void toButton(View v) {
		switch (v.getId()) {
		  case R.id.login:
				// A user name ending in "guest" opens the login screen; any other name opens
				// JiayeIndex, with true rather than false as the third argument.
				if (StaticString.appData.getUserName().endsWith("guest")) {
					Intent login = new Intent();
					login.setClass(ForumIndex.this, LoginActivity.class);
					StaticString.myStartActivity(login, ForumIndex.this, false);
				} else {
					Intent jiaye = new Intent();
					jiaye.setClass(ForumIndex.this, JiayeIndex.class);
					StaticString.myStartActivity(jiaye, ForumIndex.this, true);
				}
			break;
		}
	}

	private void toYimin(View v) {
		StaticString.myStartToYimin(v, ForumIndex.this);
	}

	private void toClub(View v) {
		StaticString.myStartToClub(v, ForumIndex.this);
	}

	private void toNews(View v) {
		StaticString.myStartToNews(v, ForumIndex.this);
	}

	private void toDiscuss(View v) {
		StaticString.myStartToDiscuss(v, ForumIndex.this);
	}

	private void toMain(View v) {
		StaticString.myStartToMain(v, ForumIndex.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so MobclickAgent sees each period in
		// which this activity is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
			// super.onBackPressed is not called, so this activity is not finished; the HOME intent
			// with FLAG_ACTIVITY_NEW_TASK brings the launcher forward and leaves this task in the
			// background.
			Intent intent = new Intent(Intent.ACTION_MAIN);  
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
          intent.addCategory(Intent.CATEGORY_HOME);  
           startActivity(intent);  
	}
}
