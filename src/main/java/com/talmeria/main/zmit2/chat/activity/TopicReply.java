/*
 * Shows the topic-reply notices that ActivityNoticeDao has stored for the current user. They are
 * read once in onCreate, and the screen neither calls the network nor refreshes, so notices added
 * later appear only when the activity is created again. Each resume sends MSG_NOTICE with
 * "cancel3".
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.TopicAdapter;
import com.talmeria.main.zmit2.chat.db.ActivityNoticeDao;
import com.talmeria.main.zmit2.chat.entity.Notice;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

public class TopicReply extends MBaseActivity implements View.OnClickListener {
	private ListView plvMyUser;
	private TextView tv_middle_title;
	private ImageButton ib_left_back;
	private List<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * The adapter starts out empty and gets its list in onCreate.
	 */
	private TopicAdapter adapter = new TopicAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list_topic_reply);
		initView();
		// This load replaces the empty list from the field initializer and is not repeated in
		// onResume.
		noticeList = ActivityNoticeDao.getAllList(AppApplication.getApp()
				.getUser_2().getUser_id());
		adapter.setNoticeList(noticeList);
		plvMyUser.setAdapter(adapter);
		tv_middle_title.setText("主题回复");
	}

	private void initView() {
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		// The id matches the other list screens, but here it is cast to a plain ListView, so this
		// screen has no pull-to-refresh.
		plvMyUser = (ListView) findViewById(R.id.plvMyFriend);
	}

	@Override
	protected void onResume() {
		Intent intentNotice = new Intent("com.talmeria.talmeria.MSG_NOTICE");
		// "cancel3" tells the MSG_NOTICE receiver that this screen is the one being shown.
		intentNotice.putExtra("cancel", "cancel3");
		AppApplication.getApp().sendBroadcast(intentNotice);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		}
	}
}
