/*
 * Opens a club list screen: reads the club type and title from the launching Intent's extras,
 * shows the title in the group-name view and finds the list view.
 */
package com.talmeria.main.zmit2.club;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;

public class ClubListActivity extends MBaseActivity {

	int clubType; // 俱乐部类型
	String titleName; // 标题文字

	private Thread getClubListThread; // 获取俱乐部列表线程
	private ListView clubList; // 俱乐部列表
	private TextView groupName; // 组名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.zmit_activity_club_list);

		// Assumes the Intent carries extras; getExtras() gives null otherwise and this line
		// throws. A missing key yields 0.
		clubType = this.getIntent().getExtras().getInt("clubType");
		titleName = this.getIntent().getExtras().getString("titlebar");

		groupName = (TextView) findViewById(R.id.tv_group_name);
		groupName.setText(titleName);
		clubList = (ListView) findViewById(R.id.lv_list);

	}

	/**
	 * 获取俱乐部列表线程
	 */
	class getClubListRunnable implements Runnable {
		@Override
		public void run() {

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			default:
				break;
			}
		};
	};
}
