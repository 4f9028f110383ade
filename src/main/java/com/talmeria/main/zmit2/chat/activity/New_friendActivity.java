/*
 * Lists the current user's pending friend requests and lets the user accept one. initData binds an
 * adapter to the shared datas list and starts the first load. onResume and each pull start further
 * loads. Worker threads parse the server JSON into User objects and post messages to a main-thread
 * handler, which updates datas in place. An AGREE_ADD_FRIEND message carrying a User starts
 * agreeAddFriend. On success, the contact table is synced again through requestMyContract and the
 * request list is reloaded. exception_desc is shared state: a worker writes it just before posting
 * a failure, and the handler shows it in a toast.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.adapter.NewFriendInfoAdapter;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_friendActivity extends MBaseActivity implements
		View.OnClickListener, PullListView.OnRefreshListener {
	private TextView tv_middle_title;
	private ImageButton ib_left_back;
	private PullListView plvMyUser;
	private List<User> datas = new ArrayList<User>();
	private NewFriendInfoAdapter adapter;
	private LogicProxy lc;
	private String userId;
	/**
	 * These codes select the handler's branches. The literal 99 is handled as well, for a server
	 * answer of "99" or a WSError while accepting.
	 */
	protected static final int LOAD_NEW_FRIENDS_SUCCESS = 0;
	protected static final int LOAD_NEW_FRIENDS_FAILED = 1;
	private boolean isDownRefresh = false;
	/**
	 * Written on a worker thread right before LOAD_NEW_FRIENDS_FAILED or AGREE_FRIEND_FAILED is
	 * posted. The handler reads it after receiving that message.
	 */
	private String exception_desc;
	protected static final int AGREE_ADD_FRIEND = 2;
	protected static final int AGREE_FRIEND_SUCCESS = 3;
	protected static final int AGREE_FRIEND_FAILED = 4;
	protected static final int LOAD_CONTRACT_SUCCESS = 5;
	protected static final String TAG = "--New_friendActivity--";
	/**
	 * Holds the User from the last AGREE_ADD_FRIEND message. agreeAddFriend copies it into a final
	 * local before its thread starts, so a later message cannot change a request already in
	 * progress.
	 */
	private User requester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		Intent intentNotice = new Intent("com.talmeria.jiaoyou8.refresh");
		sendBroadcast(intentNotice);
		initView();
		initData();
	}

	private void initView() {
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
		plvMyUser.setOnRefreshListener(this);
	}

	private void initData() {
		lc = new LogicProxy();
		tv_middle_title.setText("新朋友");
		tv_middle_title.setVisibility(View.VISIBLE);
		// The user id is read once here, and every later refreshDatas call uses this cached value.
		userId = AppApplication.getApp().getUser_2().getUser_id();
		// The adapter holds datas itself, so loadDatas can change that list in place and only
		// needs to notify the adapter.
		adapter = new NewFriendInfoAdapter(this, datas, handler);
		plvMyUser.setAdapter(adapter);
		refreshDatas();
	}

	@Override
	public void onRefresh() {
		isDownRefresh = true;
		refreshDatas();
	}

	/**
	 * The result is compared as the string "1". Any other value stores the server's description
	 * and posts LOAD_NEW_FRIENDS_FAILED; an exception posts it with the sync-failure text. Both
	 * paths clear the pull indicator.
	 */
	private void refreshDatas() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<User> users;
					users = new ArrayList<User>();
					JSONObject result = lc.requestNewFriends(userId);
					Log.e(TAG, "--result--" + result.toString());
					// getString throws JSONException when "result" is absent and turns a numeric 1
					// into "1". Both forms therefore pass the check below.
					String returnCode = result.getString("result");
					if ("1".equals(returnCode)) {
						// "data" is read as a string and parsed again. This accepts either a JSON
						// array or a string that contains one.
						String dataString = result.getString("data");
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup
									.get(i);
							User bean = new User();
							bean.setIsfriend(jsonObject.optString("is_friend"));
							bean.setAppReason(jsonObject.optString("app_reason"));
							bean.setIsShow(jsonObject.optString("is_show"));
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject
									.optString("headimgURL"));
							bean.setNumUserId(jsonObject
									.optString("num_user_id"));
							bean.setUserStatus(jsonObject
									.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUser_id(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject
									.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							bean.setMsg_id(jsonObject.optString("msg_id"));
							users.add(bean);
						}
						Message msg = new Message();
						msg.what = LOAD_NEW_FRIENDS_SUCCESS;
						msg.obj = users;
						handler.sendMessage(msg);
					} else {
						// optString yields "" when the server sends no description, so the toast
						// can be empty.
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					// Failures in the network call and in parsing both show this fixed text.
					exception_desc = "同步失败，请稍后重试";
					handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);
				} catch (JSONException e) {
					e.printStackTrace();
					exception_desc = "同步失败，请稍后重试";
					handler.sendEmptyMessage(LOAD_NEW_FRIENDS_FAILED);
				}
			}
		}).start();

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_NEW_FRIENDS_SUCCESS:
				if (isDownRefresh) {
					plvMyUser.onRefreshComplete();
					isDownRefresh = false;
				}
				// The cast holds because refreshDatas is the only sender of this code, and it puts
				// an ArrayList in obj.
				ArrayList<User> newfriends = (ArrayList<User>) msg.obj;
				loadDatas(newfriends);
				break;

			case LOAD_NEW_FRIENDS_FAILED:
				if (isDownRefresh) {
					plvMyUser.onRefreshComplete();
					isDownRefresh = false;
				}
				Toast.makeText(New_friendActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			case AGREE_FRIEND_SUCCESS:
				Toast.makeText(New_friendActivity.this, "添加好友成功",
						Toast.LENGTH_SHORT).show();
				// Both calls start separate threads, so the contact sync and the list reload can
				// finish in either order.
				requestMyContract();
				refreshDatas();
				break;
			case AGREE_ADD_FRIEND:
				requester = (User) msg.obj;
				// An empty user_id stops the request and shows a toast instead.
				if (!requester.getUser_id().equals("")) {
					agreeAddFriend();
				} else {
					Toast.makeText(New_friendActivity.this, "该用户不存在",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case AGREE_FRIEND_FAILED:
				Toast.makeText(New_friendActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_CONTRACT_SUCCESS:
				Log.e("hehe", "插入联系人成功");
				break;
			// Reached from agreeAddFriend on a server "99" or on a WSError. The toast shows the
			// sync-failure text and the list is reloaded.
			case 99:
				Toast.makeText(New_friendActivity.this, "同步失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				refreshDatas();
				break;
			}
		};
	};

	/**
	 * Clears and copies instead of appending. With 4 rows shown and 2 returned, 2 remain. initData
	 * creates the adapter before any load starts, so after it has run the else branch is taken.
	 */
	private void loadDatas(ArrayList<User> users) {
		if (datas.size() > 0) {
			datas.clear();
		}
		for (int i = 0; i < users.size(); i++) {
			datas.add(users.get(i));
		}
		if (adapter == null) {
			adapter = new NewFriendInfoAdapter(this, datas, handler);
			plvMyUser.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		}
	}

	/**
	 * Copying requester first keeps this request bound to the user that was tapped, even if
	 * another AGREE_ADD_FRIEND message arrives meanwhile.
	 */
	private void agreeAddFriend() {
		final User user = requester;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestAgreeOrRefuseFriend(
							StaticString.user_name, user.getNumUserId(),
							user.getMsg_id(), 0);
					Log.e("--hehehe--", "result  " + result.toString());
					// optString gives "" for a missing result, so that case reaches the failure
					// branch with the server's description.
					String returnCode = result.optString("result");
					if (returnCode.equals("1")) {
						handler.sendEmptyMessage(AGREE_FRIEND_SUCCESS);
					} else if (returnCode.equals("99")) {
						handler.sendEmptyMessage(99);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(AGREE_FRIEND_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(99);
				}
			}
		}).start();
	}

	/**
	 * Replaces the user's local contacts with the server's list. Nothing is deleted unless the
	 * result is "1". If parsing fails partway through, the table holds only the contacts inserted
	 * before the failure.
	 */
	private void requestMyContract() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<User> users;
					users = new ArrayList<User>();
					JSONObject result = lc.requestMyContract("0803",
							StaticString.user_name);

					Log.e(TAG, "--result--" + result.toString());
					String returnCode = result.getString("result");
					if ("1".equals(returnCode)) {
						// 删除所有联系人，然后重新保存
						UserDao.deleteMUser(StaticString.user_name);
						String dataString = result.getString("data");
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup
									.get(i);
							User bean = new User();
							bean.setIsfriend(jsonObject.optString("is_friend"));
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setIsShow(jsonObject.optString("is_show"));
							bean.setIs_each(jsonObject.optString("is_each"));
							bean.setAppReason(jsonObject
									.optString("app_reason"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject
									.optString("headimgURL"));
							bean.setNumUserId(jsonObject
									.optString("num_user_id"));
							bean.setUserStatus(jsonObject
									.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUser_id(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject
									.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							users.add(bean);
							// Each bean is stored as soon as it is parsed, on this worker thread,
							// not in one batch after the loop.
							UserDao.insert(bean);
						}
						Message msg = new Message();
						msg.what = LOAD_CONTRACT_SUCCESS;
						// The posted list is not used, because the handler only logs for this
						// code.
						msg.obj = users;
						handler.sendMessage(msg);
					} else if ("100".equals(returnCode)) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// "cancel1" marks this screen for the MSG_NOTICE receiver. The list is reloaded before
		// super.onResume runs.
		Intent intentNotice = new Intent("com.talmeria.talmeria.MSG_NOTICE");
		intentNotice.putExtra("cancel", "cancel1");
		AppApplication.getApp().sendBroadcast(intentNotice);
		refreshDatas();
		super.onResume();
	}

}
