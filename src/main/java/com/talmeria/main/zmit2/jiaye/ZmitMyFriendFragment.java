/*
 * A worker thread in getData fetches the friend list or blacklist for the signed-in name, parses
 * and sorts it, and hands the finished list to mHandler. mHandler replaces allList, and filter
 * copies the entries matching the search box into shownList, the list the adapter shows.
 * UserAdapter.MSG_DELETE messages carry a position in shownList; after confirmation deleteFriend
 * removes that user on the server, and mHandler drops it from allList and filters again. The
 * subclass switches the request, hint, titles and counter through isBlackList.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friend tab of NewMyFriendActivity (what home.ZmitMyFriend does with item 4): the list of my
 * friends (0803) sorted by user id, filtered by the search box, pull to reload; a long press
 * removes the friend (08032). ZmitMyBlackNameFragment reuses it for the blacklist.
 */
public class ZmitMyFriendFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {

	/**
	 * Codes for mHandler, whose switch also has a case for UserAdapter.MSG_DELETE, so each must
	 * differ from that value.
	 */
	private static final int LOADED = 0;
	private static final int FAILED = 1;
	private static final int DELETED = 5;
	private static final int DELETE_FAILED = 8;
	private static final int LOGIN_OUT = 7;

	private LogicProxy logicProxy = new LogicProxy();
	private TipsFactory tipsFactory = TipsFactory.getInstance();
	private PullListView listview;
	private EditText inputET;
	private UserAdapter myAdapter;
	/** Every loaded user, sorted. */
	private ArrayList<MyFriend> allList = new ArrayList<MyFriend>();
	/** The users matching the search box, shown by the adapter. */
	private ArrayList<MyFriend> shownList = new ArrayList<MyFriend>();
	/**
	 * The signed-in name from the "login" preferences, or null if none is stored.
	 */
	private String userId;
	private Context appContext;
	private String failedesc;
	/**
	 * True from a pull until the next result message, so further pulls meanwhile start no second
	 * load.
	 */
	private boolean isRefreshing = false;

	/** True for the blacklist tab. */
	protected boolean isBlackList() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_layout_my_friend, container, false);
		// the activity has its own title with the two tabs
		view.findViewById(R.id.mit_id_title_change_back).setVisibility(View.GONE);
		view.findViewById(R.id.mit_id_title_change_info).setVisibility(View.GONE);
		view.findViewById(R.id.mit_id_title_change_right).setVisibility(View.GONE);
		inputET = (EditText) view.findViewById(R.id.mit_my_friend_inputET);
		inputET.setHint(isBlackList() ? "搜索黑名单" : "搜索好友");
		inputET.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		listview = (PullListView) view.findViewById(R.id.mit_my_friend_listview);
		listview.setFadingEdgeLength(0);
		listview.setOnRefreshListener(this);
		listview.setOnScrollEndListener(this);
		// The adapter gets shownList once, which filter later refills in place, and mHandler for
		// its messages.
		myAdapter = new UserAdapter(getActivity(), shownList, mHandler);
		listview.setAdapter(myAdapter);

		appContext = getActivity().getApplicationContext();
		userId = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", null);
		// mHandler closes it when the result arrives.
		tipsFactory.showLoadingDialog(getActivity());
		getData();
		return view;
	}

	private void getData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = isBlackList() ? logicProxy.getMyBlackList(userId, null)
							: logicProxy.getMyFriendList(userId, null);
					String code = result.optString("result");
					if ("100".equals(code)) {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(LOGIN_OUT);
					} else if ("1".equals(code)) {
						ArrayList<MyFriend> list = new ArrayList<MyFriend>();
						// "data" holds the array as a string, so it is parsed a second time.
						JSONArray data = new JSONArray(result.optString("data"));
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							MyFriend myfriend = new MyFriend();
							myfriend.setUserID(jsonObject.optString("user_id"));
							myfriend.setIsOnline(jsonObject.optString("user_status"));
							myfriend.setIconURL(jsonObject.optString("headimgURL"));
							myfriend.setNum_userID(jsonObject.optString("num_user_id"));
							list.add(myfriend);
						}
						// 按用户名（忽略大小写）排序
						Collections.sort(list, new Comparator<MyFriend>() {
							public int compare(MyFriend a, MyFriend b) {
								return a.getUserID().compareToIgnoreCase(b.getUserID());
							}
						});
						// Sorting on the worker keeps that work off the main thread; the message
						// carries the finished list.
						mHandler.sendMessage(mHandler.obtainMessage(LOADED, list));
					} else {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getTip(appContext);
					mHandler.sendEmptyMessage(FAILED);
				} catch (Exception e) {
					e.printStackTrace();
					failedesc = "数据解析错误";
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		}).start();
	}

	/** Keeps the users whose id contains s, ignoring case; empty s shows all. */
	private void filter(String s) {
		// Example: typing "Ab" keeps "tabby" and drops "Alice", since both sides are lowercased.
		String key = s.toLowerCase();
		shownList.clear();
		for (MyFriend friend : allList) {
			if (key.length() == 0 || friend.getUserID().toLowerCase().contains(key)) {
				shownList.add(friend);
			}
		}
		// Runs on each edit and after each load or deletion, so the current search stays applied.
		myAdapter.setlist(shownList);
		myAdapter.notifyDataSetChanged();
	}

	private void confirmDelete(final MyFriend friend) {
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.title)
				.setTitle(isBlackList() ? "确认拉出黑名单？" : "确认删除好友？")
				.setMessage(friend.getUserID())
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend(friend);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void deleteFriend(final MyFriend friend) {
		tipsFactory.showLoadingDialog(getActivity());
		new Thread(new Runnable() {
			public void run() {
				try {
					// The server removes by the numeric id, while the list and the dialog show the
					// user id.
					JSONObject result = isBlackList() ? logicProxy.deleteBlackFriend(userId,
							friend.getNum_userID()) : logicProxy.deleteFriend(userId,
							friend.getNum_userID());
					String code = result.optString("result");
					// friends report errors under faileDesc, the blacklist under exception_desc
					failedesc = isBlackList() ? result.optString("exception_desc")
							: result.optString("faileDesc");
					if ("1".equals(code)) {
						mHandler.sendMessage(mHandler.obtainMessage(DELETED, friend));
					} else if ("100".equals(code)) {
						mHandler.sendEmptyMessage(LOGIN_OUT);
					} else {
						mHandler.sendEmptyMessage(DELETE_FAILED);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getTip(appContext);
					mHandler.sendEmptyMessage(DELETE_FAILED);
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_DELETE is a long press, not a request result, so it leaves the loading dialog
			// and refresh state alone.
			if (msg.what != UserAdapter.MSG_DELETE) {
				tipsFactory.dismissLoadingDialog();
			}
			// A detached fragment has no activity for toasts or new screens; the loading dialog is
			// closed before this check so it never stays up.
			if (!isAdded()) {
				return;
			}
			if (isRefreshing && msg.what != UserAdapter.MSG_DELETE) {
				listview.onRefreshComplete();
				isRefreshing = false;
			}
			switch (msg.what) {
			case LOADED:
				allList = (ArrayList<MyFriend>) msg.obj;
				filter(inputET.getText().toString());
				if (allList.size() == 0) {
					Toast.makeText(getActivity(), isBlackList() ? "黑名单为空" : "还没有好友",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case UserAdapter.MSG_DELETE:
				int position = (Integer) msg.obj;
				// The list may have shrunk since the press, so a stale position is ignored.
				if (position < shownList.size()) {
					confirmDelete(shownList.get(position));
				}
				break;
			case DELETED:
				// Removes the MyFriend that confirmDelete was given, then sets this tab's global
				// count to what is left.
				allList.remove(msg.obj);
				filter(inputET.getText().toString());
				if (isBlackList()) {
					StaticString.my_black_num = String.valueOf(allList.size());
				} else {
					StaticString.my_friend_num = String.valueOf(allList.size());
				}
				break;
			case LOGIN_OUT:
				if (failedesc != null && failedesc.length() > 0) {
					Toast.makeText(getActivity(), failedesc, Toast.LENGTH_SHORT).show();
				}
				Intent i = new Intent(getActivity(), LoginActivity.class);
				i.putExtra("postcontent", 12345);
				// The login screen opens over this one; nothing here is cleared.
				startActivity(i);
				break;
			default:
				// FAILED, DELETE_FAILED
				Toast.makeText(getActivity(),
						failedesc == null || failedesc.length() == 0 ? "操作失败" : failedesc,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A pull while a load is running is ignored.
		if (!isRefreshing) {
			isRefreshing = true;
			getData();
		}
	}

	@Override
	public void onScrollEnd() {
		// nothing more to load: the whole list comes in one response
	}
}
