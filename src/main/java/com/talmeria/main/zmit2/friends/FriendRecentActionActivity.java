/*
 * Opens the recent-activity screen for one friend. The title shows the "userName" intent extra,
 * and the back button finishes the activity. initView must run before initData, because initData
 * writes the title into tv_middle_title and then calls refreshDatas to fill the list.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

/**
 * 好友最近状态
 */
public class FriendRecentActionActivity extends MBaseActivity implements
		View.OnClickListener {
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private PullListView plv_listview;
	private LogicProxy lc;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_friendrecentaction);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);

		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);

		plv_listview = (PullListView) findViewById(R.id.plv_listview);
	}

	/**
	 * The intent is read here rather than in initView, so the title is set only after the views
	 * exist.
	 */
	private void initData() {
		lc = new LogicProxy();
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("userName");
		// The title shows the raw "userName" extra. That is the same key AddFriendsApplayActivity
		// reads as the target id.
		tv_middle_title.setText(userId);
		tv_middle_title.setVisibility(View.VISIBLE);
		refreshDatas();

	}
	private void refreshDatas(){
		
	}

	/**
	 * Only the back button registers this listener, so its id is the only case that acts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;

		default:
			break;
		}

	}

}
