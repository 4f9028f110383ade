/*
 * Shows the users the logged-in user follows, and lets the user open a followed user's profile or
 * recent actions, unfollow them, or send a friend request. Each resume, and each pull-to-refresh,
 * starts a worker thread that calls the attention request with the stored user id, parses the JSON
 * reply and posts the outcome to the main-thread handler, which fills the list. The adapter is
 * given the same handler, and the handler also accepts row messages carrying a list position. The
 * chosen row is kept in userBean, which the dialog, unfollow and add-friend steps then read.
 */
package com.talmeria.main.zmit2.friends;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.MyAttentionAdapter;
import com.talmeria.main.zmit2.bean.UserBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我关注的人
public class MyAttentionActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener {
	protected static final String TAG = "--MyAttentionActivity--";
	/**
	 * Codes 0 to 2 report the outcome of a list load; codes 10 to 14 carry row actions and
	 * unfollow results through the same handler.
	 */
	protected static final int LOAD_ATTENTION_LIST_SUCCESS = 0;
	protected static final int LOAD_ATTENTION_LIST_UNLOGIN = 1;
	protected static final int LOAD_ATTENTION_LIST_ERROR = 2;
	protected static final int LOAD_USER_DETAIL_INFO = 10;
	protected static final int CANCEL_USER_ATTENTION = 11;
	protected static final int LOAD_USER_ACTION = 12;
	protected static final int CANCEL_ATTENTION_SUCCESS = 13;
	protected static final int CANCEL_ATTENTION_FAILED = 14;
	private MyAttentionAdapter mAdapter;
	private ArrayList<UserBean> datas;
	private List<UserBean> UserBean;
	private UserBean userBean;
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private LinearLayout ll_search;
	private PullListView plv_listview;
	private TextView tv_null_attention;
	private EditText et_attention_search;
	private SharedPreferences sp;
	private String userId;
	private LogicProxy lc;
	private TipsFactory tipsFactory;
	/**
	 * Written on the unfollow worker thread just before CANCEL_ATTENTION_FAILED is sent, and read
	 * by the handler when that message arrives.
	 */
	private String exception_desc;
	/**
	 * True only while a pull-to-refresh is running, so that only that path closes the pull header;
	 * every list-result case resets it.
	 */
	private boolean ifDownRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_myattention);
		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("我关注的");
		tv_middle_title.setVisibility(View.VISIBLE);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		tv_null_attention = (TextView) findViewById(R.id.tv_null_attention);
		plv_listview = (PullListView) findViewById(R.id.plv_listview);
		plv_listview.setOnRefreshListener(this);
	}

	private void initData() {
		datas = new ArrayList<UserBean>();
		lc = new LogicProxy();
		sp = getSharedPreferences("login", MODE_PRIVATE);
		// If no username is stored, the default from this call is passed unchanged to the
		// attention request.
		userId = sp.getString("username", "");
		tipsFactory = TipsFactory.getInstance();
		setNeedBackGesture(true);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including coming back from the search, profile
		// or add-friend screens, so the list is fetched again each time.
		tipsFactory.showLoadingDialog(this);
		refreshDatas();
		super.onResume();
	}

	private void refreshDatas() {
		// The request runs off the main thread; all view changes happen later in the handler,
		// which runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<UserBean> attentionList = new ArrayList<UserBean>();
					JSONObject result = lc.requestMyAttention(userId);
					Log.e(TAG, "--result--" + result);
					// getString throws JSONException when "result" is missing, which ends in a
					// LOAD_ATTENTION_LIST_ERROR message with no payload.
					String returnCode = result.getString("result");

					if ("1".equals(returnCode)) {
						String dataString = result.getString("data");
						// The "data" field is itself a JSON string; a missing field inside an
						// element gives "" through optString rather than an exception.
						JSONArray jsonArrayGroup = new JSONArray(dataString);
						for (int i = 0; i < jsonArrayGroup.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
							UserBean bean = new UserBean();
							bean.setIsApprove(jsonObject.optString("is_approve"));
							bean.setAddDate(jsonObject.optString("add_date"));
							bean.setHeadImgUrl(jsonObject.optString("headimgURL"));
							bean.setNumUserId(jsonObject.optString("num_user_id"));
							bean.setUserStatus(jsonObject.optString("user_status"));
							bean.setExpr(jsonObject.optString("expr"));
							bean.setUserId(jsonObject.optString("user_id"));
							bean.setHeadImgFlag(jsonObject.optString("headimgFlag"));
							bean.setType(jsonObject.optString("type"));
							bean.setIsFriend(jsonObject.optString("is_friend"));
							attentionList.add(bean);
						}
						Message msg = new Message();
						msg.what = LOAD_ATTENTION_LIST_SUCCESS;
						// A new list is handed over instead of filling datas here, so the worker
						// thread never changes the list the adapter is reading.
						msg.obj = attentionList;
						handler.sendMessage(msg);
					} else if ("100".equals(returnCode)) {
						Message msg = new Message();
						msg.what = LOAD_ATTENTION_LIST_UNLOGIN;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = LOAD_ATTENTION_LIST_ERROR;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An empty message has a null obj, so the error case shows no toast, only
					// closing the dialog and the pull header.
					handler.sendEmptyMessage(LOAD_ATTENTION_LIST_ERROR);
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_ATTENTION_LIST_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 下拉刷新，更新数据
	 */
	@Override
	public void onRefresh() {
		// The flag is set before the thread starts so that the result message can close the pull
		// header; this path shows no loading dialog.
		ifDownRefresh = true;
		refreshDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.ll_search:// 搜索
			// Search opens only when at least one user is loaded, and it passes the list as an
			// Object array extra.
			if (datas.size() > 0) {
				Intent i = new Intent();
				i.putExtra("userList", datas.toArray());
				i.setClass(MyAttentionActivity.this, SearchAttentionUserActivity.class);
				startActivity(i);
			} else {
				ToastUtil.showShortToast(this, "您尚未关注其他用户");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during field initialisation, on the main thread, so its messages are handled on the
	 * main thread even when a worker thread sends them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ATTENTION_LIST_SUCCESS:// 获取数据成功
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				@SuppressWarnings("unchecked")
				ArrayList<UserBean> attentionDatas = (ArrayList<UserBean>) msg.obj;
				// The loading dialog is closed inside loadDatas in this case, not here.
				loadDatas(attentionDatas);
				break;

			case LOAD_ATTENTION_LIST_ERROR:// 获取数据失败
				tipsFactory.dismissLoadingDialog();
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				// This cast gives null when the error came from a caught exception, because the
				// empty message has no payload.
				JSONObject result = (JSONObject) msg.obj;
				if (result != null) {
					BaseTools.showToastTip(MyAttentionActivity.this, result.optString("exception_desc"));
				}
				break;
			case LOAD_ATTENTION_LIST_UNLOGIN:// 未登录
				tipsFactory.dismissLoadingDialog();
				if (ifDownRefresh) {
					plv_listview.onRefreshComplete();
					ifDownRefresh = false;
				}
				// 去登录
				JSONObject jsonObject = (JSONObject) msg.obj;
				BaseTools.showToastTip(MyAttentionActivity.this, jsonObject.optString("exception_desc"));
				BaseTools.toLoginActivity(MyAttentionActivity.this);
				break;
			case LOAD_USER_DETAIL_INFO:
				// obj is an Integer index into datas; it matches the rows because the adapter was
				// built on this same list.
				int position = (Integer) msg.obj;
				userBean = datas.get(position);
				Intent intent = new Intent();
				intent.putExtra("userName", userBean.getUserId());
				intent.setClass(MyAttentionActivity.this, FriendsInfoActivity.class);
				startActivity(intent);
				break;
			case CANCEL_USER_ATTENTION:
				int p = (Integer) msg.obj;
				// The chosen user is kept in the field because the dialog callbacks and
				// CANCEL_ATTENTION_SUCCESS run later and need to know which user was picked.
				userBean = datas.get(p);
				// For example, isFriend "1" shows two choices (unfollow, cancel); any other value
				// shows three, adding "add as friend".
				if ("1".equals(userBean.getIsFriend())) {// 已经是好友，不需要弹出提示框选择是否添加为好友
					cancelAttentionWithoutAddFriends();
				} else {
					cancelAttention();
				}
				break;
			case LOAD_USER_ACTION:
				int pos = (Integer) msg.obj;
				userBean = datas.get(pos);
				Intent mintent = new Intent();
				mintent.putExtra("userName", userBean.getUserId());
				mintent.setClass(MyAttentionActivity.this, FriendRecentActionActivity.class);
				startActivity(mintent);
				break;
			case CANCEL_ATTENTION_SUCCESS:// 取消关注成功
				// This removes the user chosen last, so a second row action started before this
				// reply arrives would change which user is removed.
				datas.remove(userBean);
				mAdapter.setData(datas);
				mAdapter.notifyDataSetChanged();
				tipsFactory.dismissLoadingDialog();
				break;
			case CANCEL_ATTENTION_FAILED:// 取消关注失败
				ToastUtil.showShortToast(MyAttentionActivity.this, exception_desc);
				tipsFactory.dismissLoadingDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 加载数据
	 */
	private void loadDatas(ArrayList<UserBean> users) {
		// The list is cleared and refilled in place, because the adapter holds this same list
		// object; assigning a new list would leave the adapter showing old rows.
		if (datas.size() > 0) {
			datas.clear();
		}
		for (int i = 0; i < users.size(); i++) {
			datas.add(users.get(i));
		}

		// The adapter is made once, on the first successful load; later loads only notify it.
		if (mAdapter == null) {
			mAdapter = new MyAttentionAdapter(this, datas, handler);
			plv_listview.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * 取消关注——获取事件
	 */
	private void cancelAttention() {
		final CharSequence[] items = { "取消关注", "加为好友", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 2 ("cancel") has no case and only closes the dialog.
				switch (which) {
				case 0:
					sendCancelAttention();
					break;
				case 1:
					sendAddFriend();
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		// Touching outside the dialog closes it without choosing any action.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * 取消关注——获取事件（无加为好友选项）
	 */
	private void cancelAttentionWithoutAddFriends() {
		final CharSequence[] items = { "取消关注", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sendCancelAttention();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	// 发送取消关注请求
	private void sendCancelAttention() {
		// This dialog is closed by the CANCEL_ATTENTION_SUCCESS or CANCEL_ATTENTION_FAILED case.
		tipsFactory.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The thread reads userBean when it runs, not when the choice was made.
					JSONObject result = lc.requestCancelAttention(userBean.getUserId(), userBean.getNumUserId());
					Log.e("--hehehe--", "result  " + result.toString());
					// A missing "result" field gives "", so it takes the failure path with that
					// reply's exception_desc.
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
					}

				} catch (WSError e) {
					e.printStackTrace();
					// WSError supplies its own message text, built using this activity, which the
					// failed case then shows as a toast.
					exception_desc = e.getTip(MyAttentionActivity.this);
					handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
				}

			}
		}).start();
	}

	/**
	 * 打开加为好友页面
	 */
	private void sendAddFriend() {
		Intent intent = new Intent();
		// The friend-request screen gets both the numeric id and the user id of the chosen user.
		intent.putExtra("numeral_user_id", userBean.getNumUserId());// 用户ID
		intent.putExtra("userName", userBean.getUserId());
		intent.setClass(MyAttentionActivity.this, AddFriendsApplayActivity.class);
		startActivity(intent);
	}

}
