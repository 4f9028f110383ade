/*
 * Searches for a user and lists the matches in a ListView, in one of two modes chosen by the
 * launching intent's "flag" extra. Pressing Enter in the text field hides the keyboard and runs
 * the chosen search. Flag 1 asks the server on a worker thread, and flag 2 looks the name up in
 * the local UserDao on the UI thread. Both searches deliver their list to the handler as a
 * Message, so the adapter is created and refreshed on the main thread. One SearchFriendsAdapter,
 * built on the first results and given the handler, backs the list; later searches refill its list
 * in place and notify it.
 */
package com.talmeria.main.zmit2.friends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.SearchFriendsAdapter;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends MBaseActivity implements
		View.OnClickListener {

	private EditText et_username;
	private TextView tv_cancel;
	private ListView lv_listview;
	private SharedPreferences SP;
	private LogicProxy lc = null;
	private ArrayList<User> datas;// 接收网络请求
	private SearchFriendsAdapter mAdapter;// 适配器
	private ArrayList<User> contractDatas;
	/**
	 * 1 selects the server search and 2 the local contact search. Any other value, including the 0
	 * that getInt returns when the key is absent, makes Enter only hide the keyboard.
	 */
	private int flag;
	private String username;
	
	protected static final String TAG = "--SearchFriendsActivity--";
	protected static final int LOAD_NET_FRIENDS = 0;
	protected static final int LOAD_CONTRACT_SUCCESS = 1;
	protected static final int LOAD_USER_CONTENT_DETAIL = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches the key listener to et_username,
		// which initView looks up.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_searchfriends);

		et_username = (EditText) findViewById(R.id.et_username);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		lv_listview = (ListView) findViewById(R.id.lv_listview);
	}

	private void initData() {
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		lc = new LogicProxy();
		datas = new ArrayList<User>();
		contractDatas = new ArrayList<User>();

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the intent that starts this activity must carry
		// extras.
		flag = intent.getExtras().getInt("flag");

		et_username.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									SearchFriendsActivity.this
											.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					if (flag == 1) {
						searchFromNetFriends();
					} else if (flag == 2) {
						username = SP.getString("username", null);
						searchFromContract();
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default Enter handling after the search starts.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so results posted
	 * from the worker thread in searchFromNetFriends touch the list and show Toasts on the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_NET_FRIENDS:
				ArrayList<User> netFriends = (ArrayList<User>) msg.obj;
				loadDatas(netFriends);
				break;
			case LOAD_CONTRACT_SUCCESS:
				ArrayList<User> mycontractFriends = (ArrayList<User>) msg.obj;
				loadContractDatas(mycontractFriends);
				break;
			// The handler is also given to SearchFriendsAdapter in loadDatas and
			// loadContractDatas; this case expects msg.obj to be a single User.
			case LOAD_USER_CONTENT_DETAIL:
				User userBean = (User) msg.obj;
				toFriendsInfoActivity(userBean);
				break;
			default:
				break;
			}
		}
	};

	// 点击listview跳转到好友资料
	private void toFriendsInfoActivity(User userBean) {
		Intent intent = new Intent();
		intent.setClass(SearchFriendsActivity.this, FriendsInfoActivity.class);
		// The extra key is "userName", but its value is the user id.
		intent.putExtra("userName", userBean.getUserId());
		startActivity(intent);
	}

	// 搜索网络好友
	private void searchFromNetFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<User> users = new ArrayList<User>();
					String page_type = "08053";

					JSONObject result = lc.search(page_type, et_username
							.getText().toString());
					Log.e("--hehefriend--", "--result--" + result);

					// A reply without "data" throws JSONException here. That error and WSError are
					// only logged: no message is sent, and the list keeps its previous results.
					JSONArray jsonArray = new JSONArray(result
							.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						User friend = new User();

						// optString yields "" for a missing key, so an entry that lacks a field
						// still becomes a User.
						friend.setUserId(jsonObject.optString("user_id"));
						friend.setStatus(jsonObject.optString("user_status"));
						friend.setHeadImgUrl(jsonObject
								.optString("headimgURL"));
						friend.setNumUserId(jsonObject.optString("numUserId"));

						users.add(friend);
					}

					Message msg = new Message();
					msg.what = LOAD_NET_FRIENDS;
					msg.obj = users;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WSError e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void loadDatas(ArrayList<User> netFriends) {
		// Clearing before the emptiness check means a search with no hits also empties the shown
		// list. mAdapter is non-null here, because datas only gains items in this method, which
		// creates the adapter when needed.
		if (datas.size() > 0) {
			datas.clear();
			mAdapter.notifyDataSetChanged();
		}
		if (netFriends.size() < 1) {
			Toast.makeText(SearchFriendsActivity.this, "没有搜索到结果",
					Toast.LENGTH_SHORT).show();
		} else {

			for (int i = 0; i < netFriends.size(); i++) {
				datas.add(netFriends.get(i));
			}

			// The adapter holds datas itself, so it is made once; later searches only refill datas
			// and call notifyDataSetChanged.
			if (mAdapter == null) {
				Log.e("loadRecArticleData", "adapter--->null  and  add headview");
				mAdapter = new SearchFriendsAdapter(SearchFriendsActivity.this,
						datas, handler);
				lv_listview.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	// 好友列表搜索
	private void searchFromContract() {
		// Runs on the UI thread and matches the typed text exactly against stored users, so at
		// most one user is found.
		com.talmeria.main.zmit2.chat.entity.User friendUser = UserDao
				.getUser(et_username.getText().toString());
		ArrayList<com.talmeria.main.zmit2.bean.User> users = new ArrayList<com.talmeria.main.zmit2.bean.User>();
		// Copies the chat-entity fields into the bean User type that SearchFriendsAdapter works
		// with.
		com.talmeria.main.zmit2.bean.User bean = new com.talmeria.main.zmit2.bean.User();
		if (friendUser != null) {
			bean.setIsApprove(friendUser.getIsApprove());
			bean.setAddDate(friendUser.getAddDate());
			bean.setHeadImgUrl(friendUser.getHeadImgUrl());
			bean.setNumUserId(friendUser.getNumUserId());
			bean.setUserStatus(friendUser.getUserStatus());
			bean.setExpr(friendUser.getExpr());
			bean.setUserId(friendUser.getUser_id());
			bean.setHeadImgFlag(friendUser.getHeadImgFlag());
			bean.setType(friendUser.getType());

			users.add(bean);
			// Even from the UI thread the result goes through the handler, so loadContractDatas
			// runs on a later pass of the message loop.
			Message msg = new Message();
			msg.what = LOAD_CONTRACT_SUCCESS;
			msg.obj = users;
			handler.sendMessage(msg);
		} else {
			Toast.makeText(SearchFriendsActivity.this, "没有找到这位好友哦(づ￣3￣)づ╭❤～",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadContractDatas(ArrayList<User> mycontractFriends) {

		if (contractDatas.size() > 0) {
			contractDatas.clear();
		}
		for (int i = 0; i < mycontractFriends.size(); i++) {
			contractDatas.add(mycontractFriends.get(i));
		}
		// The typed text is read again here, so edits made since the lookup count. With one found
		// user whose id is "abc" and the field still holding "abc", the adapter is shown. If the
		// field is now empty, the enter-a-name toast appears; otherwise the not-found toast
		// appears.
		for (int i = 0; i < contractDatas.size(); i++) {
			if (et_username.getText().toString()
					.equals(contractDatas.get(i).getUserId())) {
				if (mAdapter == null) {
					mAdapter = new SearchFriendsAdapter(
							SearchFriendsActivity.this, contractDatas, handler);
					lv_listview.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} else if (et_username.getText().toString().equals("")) {
				Toast.makeText(SearchFriendsActivity.this, "请输入用户名",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchFriendsActivity.this, "该好友不存在",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
