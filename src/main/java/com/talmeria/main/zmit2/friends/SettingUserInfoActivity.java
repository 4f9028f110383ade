/*
 * Settings screen for one other user, where the signed-in user can blacklist or un-blacklist that
 * user, report them, or delete them as a friend. The launching intent supplies the target's ids
 * and its current blacklist and friend state. The switch and the delete button are set from these
 * before any listener is attached. Each server call runs on its own thread, stores failure text in
 * exception_desc and posts a code to the handler. On the main thread, the handler then updates the
 * local UserDao and ChatUserListDao records, shows a toast, or puts the switch back. After a
 * blacklist removal or a friend deletion, requestMyContract reloads the contact list from the
 * server into UserDao.
 */
package com.talmeria.main.zmit2.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.db.ChatUserListDao;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.UISwitchButton;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUserInfoActivity extends MBaseActivity implements
		View.OnClickListener {

	private ImageButton ib_left_back;
	private UISwitchButton btn_blacklist;
	private RelativeLayout rl_report;
	private Button btn_deletefriend;

	private LogicProxy lc;
	/**
	 * Id of the other user as used for blacklist requests, local user and chat deletion, and the
	 * report screen.
	 */
	private String black_user_id;
	/**
	 * Used only for the delete-friend request.
	 */
	private String numeral_user_id;
	/**
	 * A worker thread writes this just before it sends a failure code; the handler then shows it
	 * as the toast text.
	 */
	private String exception_desc;
	private String isblack;
	private String isfriend;
	private TextView tv_middle_title;

	protected static final int ADD_BLACKLIST_SUCCESS = 0;
	protected static final int ADD_BLACKLIST_FAILED = 1;
	protected static final int CANCLE_ADD_BLACKLIST_SUCCESS = 2;
	protected static final int CANCLE_ADD_BLACKLIST_FAILED = 3;
	protected static final int DELETE_FRIEND_SUCCESS = 4;
	protected static final int DELETE_FRIEND_FAILED = 5;

	/**
	 * When skipAddRequest is 1, checking the switch sends no add request. It is reset right after a
	 * failed removal reverts the switch.
	 */
	private int skipAddRequest = 0;// 0代表监听事件处理内容， 1的话不处理
	/**
	 * skipRemoveRequest is 1 only while a failed add reverts the switch, so that unchecking sends no
	 * removal request.
	 */
	private int skipRemoveRequest = 0;// 0代表监听事件处理内容， 1的话不处理
	/**
	 * The handler is created with the activity on the main thread, so the switch, the button and
	 * the Toasts are changed there rather than on the request threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_BLACKLIST_SUCCESS:
				// 加入黑名单成功后，联系人列表和本地的联系列表中都要删除

				UserDao.deleteUser(black_user_id);
				// The blacklisted user is removed from the local contacts, the current user's chat
				// with them is deleted, and the delete button is hidden.
				Log.e("哈哈", "black_user_id" + black_user_id);
				ChatUserListDao.deleteChat(StaticString.user_name,
						black_user_id);

				Toast.makeText(SettingUserInfoActivity.this, "加入黑名单成功",
						Toast.LENGTH_SHORT).show();
				btn_deletefriend.setVisibility(View.GONE);
				break;
			case ADD_BLACKLIST_FAILED:
				Toast.makeText(SettingUserInfoActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				skipRemoveRequest = 1;
				btn_blacklist.setChecked(false);
				skipRemoveRequest = 0;
				break;
			case CANCLE_ADD_BLACKLIST_SUCCESS:
				// 获取数据更新至数据库
				requestMyContract();
				Toast.makeText(SettingUserInfoActivity.this, "移除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case CANCLE_ADD_BLACKLIST_FAILED:
				Toast.makeText(SettingUserInfoActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				// setChecked fires the listener, so skipAddRequest is set first. That way, reverting
				// the switch does not send an add request.
				skipAddRequest = 1;
				btn_blacklist.setChecked(true);
				skipAddRequest = 0;
				break;
			case DELETE_FRIEND_SUCCESS:
				// 获取数据更新至数据库
				ChatUserListDao.deleteChat(StaticString.user_name,
						black_user_id);
				requestMyContract();
				Toast.makeText(SettingUserInfoActivity.this, "删除好友成功",
						Toast.LENGTH_SHORT).show();
				btn_deletefriend.setVisibility(View.GONE);
				// The refresh thread started above is not tied to this activity and keeps running
				// after finish.
				SettingUserInfoActivity.this.finish();
				break;
			case DELETE_FRIEND_FAILED:
				Toast.makeText(SettingUserInfoActivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_settinguserinfo);
		// Registers this screen in the shared list, so that the loop in deleteFriend finishes it
		// along with the others.
		AppApplication.activityList.add(this);

		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);

		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("资料设置");
		tv_middle_title.setVisibility(View.VISIBLE);

		btn_blacklist = (UISwitchButton) findViewById(R.id.btn_blacklist);
		rl_report = (RelativeLayout) findViewById(R.id.rl_report);
		rl_report.setOnClickListener(this);

		btn_deletefriend = (Button) findViewById(R.id.btn_deletefriend);
		btn_deletefriend.setOnClickListener(this);
	}

	private void initData() {
		lc = new LogicProxy();
		Intent intent = getIntent();
		// All four extras are read as strings. isblack and isfriend are compared with "0", so both
		// must be present when the user is logged in.
		black_user_id = intent.getStringExtra("black_user_id");
		numeral_user_id = intent.getStringExtra("numeral_user_id");
		isblack = intent.getStringExtra("isblack");
		isfriend = intent.getStringExtra("isfriend");

		// When not logged in, the switch is set off before its listener exists; later toggles only
		// show a login toast and send no request.
		if (!StaticString.isLogin) {
			btn_blacklist.setChecked(false);
			btn_blacklist
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Toast.makeText(SettingUserInfoActivity.this,
									"请先登录", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			if (!isfriend.equals("0")) {
				// isfriend非0则是好友
				btn_deletefriend.setVisibility(View.VISIBLE);
			}
			if (!isblack.equals("0")) {// isblack为0代表不在黑名单 非0在黑名单
				// These setChecked calls come before setOnCheckedChangeListener, so restoring the
				// initial state sends no add or remove request.
				btn_blacklist.setChecked(true);
			} else {
				btn_blacklist.setChecked(false);
			}

			btn_blacklist
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A setChecked that the handler makes to revert the switch also
							// arrives here; the skip flags tell those calls apart from taps.
							if (isChecked) {
								if (skipAddRequest != 1) {
									// 加入黑名单
									AddBlackList();
								}
							} else {
								if (skipRemoveRequest != 1) {
									// 取消加入黑名单
									CancelAddBlackList();
								}
							}
						}
					});
		}
	}

	// 将此人加入黑名单
	private void AddBlackList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestAddBlackList(
							StaticString.user_name, black_user_id);
					Log.e("--hehehe--", "result  " + result.toString());
					// Only a "result" of "1" counts as success. Any other value, including a
					// missing one read as "", fails with the server's exception_desc, and a
					// WSError fails with a fixed network-error text.
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(ADD_BLACKLIST_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "网络异常";
					handler.sendEmptyMessage(ADD_BLACKLIST_FAILED);
				}
			}
		}).start();
	}

	// 取消将此人加入黑名单
	private void CancelAddBlackList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestCancelAddBlackList(
							StaticString.user_name, black_user_id);
					Log.e("--hehehe--", "result  " + result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CANCLE_ADD_BLACKLIST_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CANCLE_ADD_BLACKLIST_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "网络异常";
					handler.sendEmptyMessage(CANCLE_ADD_BLACKLIST_FAILED);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.rl_report:
			Intent i = new Intent();
			i.putExtra("reportedId", black_user_id);
			i.setClass(SettingUserInfoActivity.this, ReportedUserActivity.class);
			startActivity(i);
			break;
		case R.id.btn_deletefriend:
			showDeleteFriendDialog();
			break;

		default:
			break;
		}

	}

	// 弹出删除该好友弹出框
	private void showDeleteFriendDialog() {
		// The button labelled "取消" is the positive button and does nothing. The one labelled "确定"
		// is the negative button, and it calls deleteFriend.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定删除该好友？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteFriend();

							}
						}).create().show();
	}

	// 删除好友
	private void deleteFriend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestDeleteFriend(
							StaticString.user_name, numeral_user_id);
					Log.e("--hehehe--", "result  " + result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "网络异常";
					handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
				}
			}
		}).start();

		// This loop runs right after the thread starts, not after the reply. Every activity in the
		// list, including this one, is finished while the request is still pending, and the
		// handler still receives the result code.
		for (Activity ac : AppApplication.activityList) {
			ac.finish();
		}
	}

	// 网络好友
	// 好友列表网络请求
	private void requestMyContract() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<User> users = new ArrayList<User>();
					// Fixed request code passed through to LogicProxy with the current user name.
					JSONObject result = lc.requestMyContract("0803",
							StaticString.user_name);
					String returnCode = result.getString("result");
					// On "1", every stored contact of the current user is deleted before "data" is
					// read. A missing "data" therefore leaves the list empty, and a JSONException
					// partway through keeps only the rows inserted so far. On "100" or any other
					// code, the stored list is left as it was.
					if ("1".equals(returnCode)) {
						UserDao.deleteMUser(StaticString.user_name);
						String dataString = result.getString("data");
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup
									.get(i);
							User bean = new User();

							// Missing keys become "" through optString, so each array element
							// yields a stored row.
							bean.setIsfriend(jsonObject.optString("is_friend"));
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setIsShow(jsonObject.optString("is_show"));
							bean.setIs_each(jsonObject.optString("is_each"));
							bean.setAppReason(jsonObject.optString("app_reason"));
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
							UserDao.insert(bean);
						}
					} else if ("100".equals(returnCode)) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
