/*
 * Settings screen for one chat peer, whose id arrives as the "reportedId" intent extra; every
 * action here is keyed on that id. A slide toggle writes the no-chat setting through
 * ChatSettingDao. A report row forwards the same id to ReportedUserActivity. A clear row asks for
 * confirmation before deleting the conversation's list entry and its stored messages. The current
 * flag is read into the shared StaticString.no_chat when the screen starts.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ChatSettingDao;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.MsgDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.friends.ReportedUserActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.setting.NochatslidButton;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

public class ChatSettingActivity extends MBaseActivity implements View.OnClickListener{
	private RelativeLayout back;
	private RelativeLayout clear;
	private RelativeLayout report;
	private NochatslidButton slidButton;
	/**
	 * Peer id from the launching intent; it is null if the extra was absent, and is then passed on
	 * unchanged to every DAO call and to the report screen.
	 */
	private String reportedId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("nochat","oncreate");
		reportedId = getIntent().getStringExtra("reportedId");
		Log.e("nochat", "reportedID"+reportedId);
		// Loaded before setContentView, so the global flag already holds this peer's value when
		// the layout, including the toggle, is inflated.
		StaticString.no_chat = ChatSettingDao.queryUser(UserDao.getUser(reportedId));
		Log.e("nochat", "no_chat"+StaticString.no_chat);
		setContentView(R.layout.chat_setting);
		slidButton = (NochatslidButton) findViewById(R.id.no_sound_chat);
		back = (RelativeLayout) findViewById(R.id.set_back);
		report = (RelativeLayout) findViewById(R.id.chat_report);
		report.setOnClickListener(this);
		clear = (RelativeLayout) findViewById(R.id.st_clear);
		clear.setOnClickListener(this);
		slidButton.SetOnChangedListener(new NochatslidButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean checkState) {
				ChatSettingDao.update(reportedId);
			}

		});
		back.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.st_clear:
			dialog();
			break;
		case R.id.chat_report:
			Intent i = new Intent();
			i.putExtra("reportedId", reportedId);
			i.setClass(ChatSettingActivity.this, ReportedUserActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	// 清除全部聊天记录对话框
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认清除聊天记录吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Removes the pair (logged-in user, peer) from the conversation list; only
						// this result decides which toast appears.
						boolean success =ChatUserListDao.deleteChat(AppApplication.getApp().getUser_2().getUser_id(), reportedId);
						// 清除聊天记录中数据
						MsgDao.deleteAllChat(reportedId);
						Log.e("msg", "success ----->"+success);
						if (success) {
							Toast.makeText(ChatSettingActivity.this, "清除聊天记录成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChatSettingActivity.this, "清除聊天记录失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Cancel needs no work, because the dialog closes on its own when either button is
		// pressed.
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.create().show();
	}
}
