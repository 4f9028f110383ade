/*
 * Builds the add-friends screen: a title bar with a back button, a line showing the current user's
 * name taken from StaticString.user_name, and a search entry that opens SearchFriendsActivity with
 * the extra "flag" set to 1. onCreate must call initView before initData, because initData writes
 * into tv_username, which initView looks up.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class AddFriendsActivity extends MBaseActivity implements
		View.OnClickListener {
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private TextView tv_search;
	private TextView tv_username;
	private String username;
	private SharedPreferences SP;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * setContentView has to come first, since every findViewById below searches the layout it
	 * inflates.
	 */
	private void initView() {
		setContentView(R.layout.activity_addfriends);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("添加好友");
		tv_middle_title.setVisibility(View.VISIBLE);
		
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		
	}

	/**
	 * username is read from the shared static each time the screen is created, so it shows
	 * whatever value StaticString holds at that moment.
	 */
	private void initData() {
		setNeedBackGesture(true);
		username = StaticString.user_name;
		// equals is called on username itself, so StaticString.user_name must not be null here; an
		// empty string selects the fallback text.
		if (!username.equals("")) {
			tv_username.setText("我的用户名:"+username);
		}else{
			tv_username.setText("未获取到当前用户名");
		}
				
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			Intent i = new Intent();
			i.setClass(this, SearchFriendsActivity.class);
			// The search screen receives flag 1 from this entry point; what that value selects is
			// decided in SearchFriendsActivity.
			i.putExtra("flag", 1);
			startActivity(i);
			break;
		case R.id.ib_left_back:
			finish();

			break;
		default:
			break;
		}

	}
}
