/*
 * Filters a list of followed users, passed in by the caller, by user id as the user types, and
 * lets each match be opened, unfollowed or sent a friend request. Every text change builds
 * searchDatas afresh from the full list datas and hands it to SearchAttentionUserAdapter. Row taps
 * come back to the handler as positions into searchDatas, so they refer to the list now shown.
 * Unfollowing runs on a background thread that posts a success or failure code, and on success the
 * user is removed from the shown matches.
 */
package com.talmeria.main.zmit2.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.SearchAttentionUserAdapter;
import com.talmeria.main.zmit2.bean.UserBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchAttentionUserActivity extends MBaseActivity implements View.OnClickListener {
	protected static final String TAG = "--SearchAttentionUserActivity--";
	private EditText et_username;
	private TextView tv_cancel;
	private ListView lv_listview;
	/**
	 * Full list from the intent, filled once in initData; every search starts from it.
	 */
	private ArrayList<UserBean> datas;
	/**
	 * Current matches, built as a new list on each text change; row positions index this list.
	 */
	private List<UserBean> searchDatas;
	private LogicProxy lc;
	private SearchAttentionUserAdapter mAdapter;
	private UserBean userBean;
	private String exception_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		this.setContentView(R.layout.activity_searchattentionuser);

		et_username = (EditText) this.findViewById(R.id.et_username);
		tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		lv_listview = (ListView) this.findViewById(R.id.lv_listview);
	}

	private void initData() {
		setNeedBackGesture(true);
		datas = new ArrayList<UserBean>();
		lc = new LogicProxy();
		// The caller must pass "userList" as an array whose elements are all UserBean. A missing
		// extra fails at userObjects.length.
		Object[] userObjects = (Object[]) getIntent().getSerializableExtra("userList");
		for (int i = 0; i < userObjects.length; i++) {
			UserBean user = (UserBean) userObjects[i];
			datas.add(user);
		}
		Log.e(TAG, "--datas--" + datas);
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, deletions included, so the matches always follow the
				// current text.
				loadData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadData(String s) {
		// Filters a copy, so datas itself is never changed by a search.
		List<UserBean> fillDatas = new ArrayList<UserBean>();
		for (int i = 0; i < datas.size(); i++) {
			fillDatas.add(datas.get(i));
		}
		searchDatas = new ArrayList<UserBean>();
		if (searchDatas.size() > 0) {
			searchDatas.clear();
		}
		for (UserBean userBean : fillDatas) {
			String userId = userBean.getUserId();
			// Case-sensitive substring match on the user id, and an empty query matches nothing,
			// so clearing the box empties the list; for example "12" matches "a123" but not "A21".
			if (userId.contains(s) && !s.equals("")) {
				searchDatas.add(userBean);
			}
		}

		// The adapter is created on the first text change, then only receives each new list
		// through setData.
		if (mAdapter == null) {
			mAdapter = new SearchAttentionUserAdapter(SearchAttentionUserActivity.this, searchDatas, handler);
			lv_listview.setAdapter(mAdapter);
		} else {
			mAdapter.setData(searchDatas);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		}
	}

	protected static final int LOAD_USER_DETAIL_INFO = 10;
	protected static final int CANCEL_USER_ATTENTION = 11;
	protected static final int LOAD_USER_ACTION = 12;
	protected static final int CANCEL_ATTENTION_SUCCESS = 13;
	protected static final int CANCEL_ATTENTION_FAILED = 14;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int position1;
			int position2;
			int position3;
			switch (msg.what) {
			case LOAD_USER_DETAIL_INFO:
				position1 = (Integer) msg.obj;
				// The position indexes searchDatas, the filtered list on screen, not datas.
				userBean = searchDatas.get(position1);
				Intent i = new Intent();
				i.putExtra("userName", userBean.getUserId());
				i.setClass(SearchAttentionUserActivity.this, FriendsInfoActivity.class);
				startActivity(i);
				break;
			case CANCEL_USER_ATTENTION:
				position2 = (Integer) msg.obj;
				userBean = searchDatas.get(position2);
				cancelAttention();
				break;
			case LOAD_USER_ACTION:
				position3 = (Integer) msg.obj;
				userBean = searchDatas.get(position3);
				Intent actionIntent = new Intent();
				actionIntent.putExtra("userName", userBean.getUserId());
				// Opens the recent-activity screen for the chosen user, keyed by "userName" as for
				// the profile screen.
				actionIntent.setClass(SearchAttentionUserActivity.this, FriendRecentActionActivity.class);
				startActivity(actionIntent);
				break;

			case CANCEL_ATTENTION_SUCCESS:
				// Removed only from the shown matches; datas still holds the user, so a later
				// matching query shows that user again.
				searchDatas.remove(userBean);
				mAdapter.setData(searchDatas);
				mAdapter.notifyDataSetChanged();
				break;
			case CANCEL_ATTENTION_FAILED:
				ToastUtil.showShortToast(SearchAttentionUserActivity.this, exception_desc);
				break;
			default:
				break;
			}
		};
	};

	private void cancelAttention() {
		// Index 0 unfollows, index 1 opens the friend request screen, and the last item or a touch
		// outside just closes the dialog.
		final CharSequence[] items = { "取消关注", "加为好友", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					sendCancelAttention();
					break;
				case 1:
					sendAddFriend();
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

	private void sendCancelAttention() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the userBean the handler stored when the row was tapped.
					JSONObject result = lc.requestCancelAttention(userBean.getUserId(),userBean.getNumUserId());
					Log.e("--hehehe--", "result  " + result.toString());
					if (result.optString("result").equals("1") ) {
						handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					// A web service error supplies its own tip text for the toast.
					exception_desc = e.getTip(SearchAttentionUserActivity.this);
					handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
				}
			}
		}).start();
	}

	private void sendAddFriend() {
		// No request is sent from here; this only opens the friend request screen with both of the
		// chosen user's ids.
		Intent intent = new Intent();
		intent.putExtra("numeral_user_id", userBean.getNumUserId());
		intent.putExtra("userName", userBean.getUserId());
		intent.setClass(SearchAttentionUserActivity.this, AddFriendsApplayActivity.class);
		startActivity(intent);
	}
}
