/*
 * Shows the signed-in user's friend list when the intent extra "item" is 4, and the black list for
 * any other value, with filtering and deletion. A background thread loads entries through
 * LogicProxy and reports back by posting numbered messages to mHandler, which does all UI work.
 * Three MyFriend lists share state: myFriendL is the full list, myFriendLSearching is its sorted
 * snapshot used as the filter source, and myFriendLSearch is the filtered list bound to the
 * adapter. A result code of "100" sends the user to LoginActivity, and a returning broadcast
 * either reloads or closes the screen.
 */
package com.talmeria.main.zmit2.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZmitMyFriend extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private LinearLayout userinfoBT;
	private ImageView titleBack;
	private TextView titleInfo;
	private TextView titleRight;
	private ImageView search;
	private EditText inputET;
	private PullListView listview;
	/**
	 * Set by onRefresh; the next handler message ends the pull animation, clears the flag and
	 * empties the search box.
	 */
	private boolean ifDownRefresh = false;
	private ArrayList<HashMap<String, String>> myFriendList;
	/**
	 * Full list of loaded entries, rebuilt by getData and sorted in place by initData.
	 */
	private ArrayList<MyFriend> myFriendL;
	/**
	 * The list the adapter displays; message 4 takes its index from this list, so indices follow
	 * the current filter.
	 */
	private ArrayList<MyFriend> myFriendLSearch;
	/**
	 * Sorted copy of the full list that every search starts from, so widening a filter can bring
	 * back rows that an earlier filter removed.
	 */
	private ArrayList<MyFriend> myFriendLSearching;
	private LogicProxy logicProxy = new LogicProxy();
	private String userId;
	private SharedPreferences SP;
	private String searchInfo;
	private Dialog alertDialog;
	private LoadingData progressDialog;
	private UserAdapter myAdapter;
	private AlertDialog.Builder showDialog;
	private static AlertDialog.Builder deleteFriendDialog;
	private String failedesc;
	/**
	 * Set by worker threads on result "100"; go() acts on it once and resets it.
	 */
	private boolean siLoginOut = false;
	private String showDialogTitle;
	private Handler mHandler;
	/**
	 * Entry picked by message 4; the delete dialog's confirm button and message 5 both act on it.
	 */
	protected MyFriend mf;
	/**
	 * 4 selects friend-list titles and calls; any other value selects the black-list ones.
	 */
	private int item;
	private TipsFactory tipsFactory;
	private MyBroadcastReciver reciver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_my_friend);
		// Must run first: it binds the views used below and reads userId, which getData sends to
		// the server.
		getView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		final Intent i = getIntent();
		item = i.getExtras().getInt("item");
		if (item == 4) {
			titleInfo.setText(getResources().getString(R.string.zmit_home_my_friend));
		} else {
			titleInfo.setText(getResources().getString(R.string.zmit_home_my_black_name));
		}
		titleRight.setVisibility(View.INVISIBLE);
		// The handler and dialogs must exist before getData starts, because its thread posts to
		// mHandler and errors show showDialog.
		creatHandler();
		creatDialog();
		getData();
	}

	/**
	 * Each call replaces all lists with empty ones, so a refresh reloads from scratch. The thread
	 * maps each "data" element to a MyFriend, then posts 0 on result "1", 7 on "100", 2 for any
	 * other code, and 1 if an exception is thrown.
	 */
	private void getData() {
		myFriendList = new ArrayList<HashMap<String, String>>();
		myFriendL = new ArrayList<MyFriend>();
		myFriendLSearch = new ArrayList<MyFriend>();
		myFriendLSearching = new ArrayList<MyFriend>();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result;

					if (item == 4) {
						result = logicProxy.getMyFriendList(userId, null);
					} else {
						result = logicProxy.getMyBlackList(userId, null);
					}

					Log.e("", "login  result" + result.toString()
							+ "login  :" + result.optJSONArray("data"));
					// "100" means the session is no longer valid; message 7 then routes to the
					// login screen through go().
					if ("100".equals(result.optString("result"))) {
						siLoginOut = true;

						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					} else {
						if ("1".equals(result.optString("result"))) {
							// The "data" field is read as text and parsed again as a JSON array.
							JSONArray data = new JSONArray(result
									.optString("data"));
							Log.e("", "myfriend " + data.toString());
							for (int i = 0; i < data.length(); i++) {
								MyFriend myfriend = new MyFriend();
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject = (JSONObject) data.get(i);
								map.put("USER_ID",
										jsonObject.optString("user_id"));
								myfriend.setUserID(jsonObject
										.optString("user_id"));
								map.put("USER_STATUS",
										jsonObject.optString("user_status"));
								myfriend.setIsOnline(jsonObject
										.optString("user_status"));
								map.put("USER_ICON_URL",
										jsonObject.optString("headimgURL"));
								myfriend.setIconURL(jsonObject
										.optString("headimgURL"));
								map.put("NUM_USER_ID",
										jsonObject.optString("num_user_id"));
								myfriend.setNum_userID(jsonObject
										.optString("num_user_id"));

								myFriendL.add(myfriend);
								myFriendList.add(map);
							}
							if ("1".equals(result.optString("result"))) {
								mHandler.sendEmptyMessage(0);
							} else {
								failedesc = result.optString("exception_desc");
								mHandler.sendEmptyMessage(2);
							}
						} else {
							failedesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(2);
						}
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * showDialog's OK finishes the activity, so every error shown through messages 1, 2 and 8 ends
	 * the screen. The loading tip shown at the end is dismissed only in initData.
	 */
	private void creatDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		showDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		showDialog.create();
		deleteFriendDialog = new AlertDialog.Builder(this);
		deleteFriendDialog.setIcon(R.drawable.title);
		deleteFriendDialog.setTitle("确定要删除该用户吗？");
		// Deletes the entry that message 4 stored in mf.
		deleteFriendDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFriend(mf);
				dialog.dismiss();
			}
		});
		deleteFriendDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteFriendDialog.create();

		progressDialog = new LoadingData(this);

		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);

	}

	/**
	 * 被迫退出回到登陆页面
	 */
	protected void go() {
		// Passes fanhui 108, the value the broadcast receiver below checks for when login returns.
		if (siLoginOut) {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			i.putExtra("postcontent", 12345);
			i.putExtra("fanhui", 108);
			siLoginOut = false;
			StaticString.myStartActivity(i, this, false);
		}
	}

	private void creatHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message ends a pending pull refresh. Clearing the text fires the
				// TextWatcher, which reruns the search and posts message 3.
				if (ifDownRefresh) {
					listview.onRefreshComplete();
					ifDownRefresh = false;
					inputET.setText("");
				}
				// 0 loaded, 1 and 2 load errors, 3 filter changed, 4 row chosen (obj holds an
				// Integer index), 5 delete succeeded, 7 logged out, 8 delete failed.
				switch (msg.what) {
				case 0:
					initData();
					break;
				case 1:
					Log.e("", "tupian chushihua  notify");
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 2:
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 3:
					// the adapter does not exist yet if the search box changes before the first load
					if (myAdapter != null) {
						myAdapter.setlist(myFriendLSearch);
						myAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					int j = (Integer) msg.obj;
					mf = myFriendLSearch.get(j);
					if (item == 4) {
						deleteFriendDialog.setTitle("确认删除好友？");
					} else {
						deleteFriendDialog.setTitle("确认拉出黑名单？");
					}

					deleteFriendDialog.show();
					break;
				case 5:
					// Removing mf from all three lists keeps the row gone after the filter is
					// cleared or changed.
					myFriendLSearch.remove(mf);
					myFriendL.remove(mf);
					myFriendLSearching.remove(mf);
					StaticString.closeLoading(progressDialog);
					myAdapter.setlist(myFriendLSearch);
					myAdapter.notifyDataSetChanged();
					break;
				case 7:
					StaticString.closeLoading(progressDialog);
					listview.onRefreshComplete();
					ifDownRefresh = false;
					inputET.setText("");
					// the adapter does not exist yet if the first load already reports a logout
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					go();
					break;
				case 8:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sorts myFriendL by lowercased user id with a selection sort and writes the result into
	 * myFriendLSearch. With an empty list nothing is added and the adapter shows no rows.
	 */
	protected void initData() {
		// 按用户名（忽略大小写）排序
		if (myFriendL.size() == 1) {
			myFriendLSearch.addAll(myFriendL);
		} else if (myFriendL.size() == 2) {
			myFriendLSearch.clear();
			if ((myFriendL.get(0).getUserID()).toLowerCase().compareTo(
					(myFriendL.get(1).getUserID()).toLowerCase()) > 0) {
				myFriendLSearch.add(myFriendL.get(1));
				myFriendLSearch.add(myFriendL.get(0));
				myFriendL.clear();
				myFriendL.addAll(myFriendLSearch);
			} else {
				myFriendLSearch.addAll(myFriendL);
			}
		} else if (myFriendL.size() >= 3) {
			MyFriend smallest;
			myFriendLSearch.clear();
			int count = myFriendL.size();
			// count is taken before the loop because each pass removes one element from myFriendL.
			for (int i = 0; i < count; i++) {
				// Strict ">" keeps the earliest of equal keys, so ties stay in load order.
				// Example: ids "b", "A", "c" compare as b, a, c; pass one takes "A", pass two "b",
				// pass three "c".
				smallest = myFriendL.get(0);
				for (int j = 0; j < myFriendL.size(); j++) {
					if ((smallest.getUserID()).toLowerCase().compareTo(
							(myFriendL.get(j).getUserID()).toLowerCase()) > 0) {
						smallest = myFriendL.get(j);
					}
				}
				myFriendLSearch.add(smallest);
				myFriendL.remove(smallest);
			}
			// After the loop myFriendL is already empty; refilling it stores the sorted order.
			myFriendL.clear();
			myFriendL.addAll(myFriendLSearch);
		}

		// The sorted snapshot becomes the source for all later searches.
		myFriendLSearching.clear();
		myFriendLSearching.addAll(myFriendL);
		// The adapter holds myFriendLSearch itself, so later filtering that changes this list only
		// needs notifyDataSetChanged.
		myAdapter = new UserAdapter(this, myFriendLSearch, mHandler);
		listview.setAdapter(myAdapter);
		tipsFactory.dismissLoadingDialog();
	}

	private void getView() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		// Placeholder text; onCreate replaces it according to item.
		titleInfo.setText("我的文章");
		titleRight = (TextView) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.INVISIBLE);
		userinfoBT = (LinearLayout) findViewById(R.id.mit_userinfo);
		search = (ImageView) findViewById(R.id.mit_my_friend_serch);
		inputET = (EditText) findViewById(R.id.mit_my_friend_inputET);
		listview = (PullListView) findViewById(R.id.mit_my_friend_listview);
		listview.setFadingEdgeLength(0);
		listview.setOnRefreshListener(this);
		listview.setOnScrollEndListener(this);
		// Every edit reruns the filter, including the programmatic clears in the handler.
		inputET.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				searchInfo = inputET.getText().toString();
				searchByUserId(searchInfo);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		setListener();
		// userId is the "username" entry of the "login" preferences and is null if none was saved.
		SP = getSharedPreferences("login", MODE_PRIVATE);
		userId = SP.getString("username", null);
	}

	/**
	 * Case-insensitive substring match on user id against the full sorted snapshot; empty text
	 * restores every entry. Example: "Ab" keeps "tab1" and "ABC" but drops "bca". The result
	 * reaches the adapter through message 3.
	 */
	protected void searchByUserId(String s) {
		myFriendLSearch.clear();
		String key = s.toLowerCase();
		if (s.length() < 1) {
			myFriendLSearch.addAll(myFriendLSearching);
			mHandler.sendEmptyMessage(3);
		} else {
			String friendId;
			for (int i = 0; i < myFriendLSearching.size(); i++) {
				friendId = (myFriendLSearching.get(i).getUserID()).toLowerCase();
				if (friendId.contains(key)) {
					myFriendLSearch.add(myFriendLSearching.get(i));
					Log.e("", "search  "
							+ myFriendLSearching.get(i).getUserID());
				}
			}

			mHandler.sendEmptyMessage(3);
		}

	}

	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goBack();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSearch();
			}
		});
	}

	private void deleteFriend(final MyFriend mf) {
		// The progress dialog is closed by message 5, 7 or 8, one of which the thread posts.
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {

				try {
					JSONObject result;

					// Friends are removed with deleteFriend and black-list entries with
					// deleteBlackFriend; both use the numeric user id.
					if (item == 4) {
						result = logicProxy.deleteFriend(userId,
								mf.getNum_userID());
					} else {
						result = logicProxy.deleteBlackFriend(userId,
								mf.getNum_userID());
					}

					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if ("100".equals(resultcode)) {
						siLoginOut = true;

						if (item == 4) {
							// The error text field differs by list: "faileDesc" for friends,
							// "exception_desc" for the black list.
							failedesc = result.optString("faileDesc");
						} else {
							failedesc = result.optString("exception_desc");
						}

						mHandler.sendEmptyMessage(7);
					} else if ("1".equals(resultcode)) {
						mHandler.sendEmptyMessage(5);
					} else {
						if (item == 4) {
							failedesc = result.optString("faileDesc");
						} else {
							failedesc = result.optString("exception_desc");
						}

						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	protected void toUserInfo() {

	}

	protected void toSearch() {
	}

	/**
	 * 返回上一个Activity
	 */
	protected void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events while the key is held.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(reciver);
		super.onDestroy();
	}

	public void onScrollEnd() {

	}

	public void onRefresh() {
		// The flag must be set before loading so that the handler ends the pull animation when the
		// result arrives.
		ifDownRefresh = true;
		getData();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only fanhui 108, the value go() gives LoginActivity, is acted on; an "aaaa" extra of
			// 0 closes the screen and any other value reloads the list.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int loggedIn = intent.getIntExtra("aaaa", 0);
				if (fanhui == 108) {
					if (loggedIn == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						finish();
					} else {
						onRefresh();
					}
				}
				Log.e("", "resultcode " + fanhui);
			}
		}
	}

}
