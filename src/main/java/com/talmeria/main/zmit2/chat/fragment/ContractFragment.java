/*
 * Shows the local contacts in a letter-indexed ListView, with a side bar to jump by letter, a
 * search row and a way to open a contact's profile. On every resume it reloads all users from
 * UserDao and copies each into a new User with its id, head image url and a sort letter. It then
 * sorts the copies with PinyinComparatorUser and binds a fresh ContactAdapter. The adapter gets
 * this fragment's handler: a LOAD_CONTRACT_INFO message carrying the list in obj and the row in
 * arg1 opens that contact through toFriendsInfo.
 */
package com.talmeria.main.zmit2.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.chat.adapter.ContactAdapter;
import com.talmeria.main.zmit2.chat.common.PinyinComparatorUser;
import com.talmeria.main.zmit2.chat.db.UserDao;
import com.talmeria.main.zmit2.chat.entity.User;
import com.talmeria.main.zmit2.chat.view.CharacterParser;
import com.talmeria.main.zmit2.chat.view.SideBar;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.friends.SearchFriendsActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class ContractFragment extends Fragment {
	protected static final String TAG = "ContractFragment";
	public ListView contract_lv;
	private LinearLayout ll_search;
	private TextView no_find;
	private ListView find_contract;
	private LogicProxy lc;
	protected static final int LOAD_CONTRACT_INFO = 10;

	private User mUser = null;
	private String myUserType = "get_me_follow";
	private ArrayList<User> userList = new ArrayList<User>();
	private ArrayList<User> myUserList = new ArrayList<User>();
	private SharedPreferences SP;
	private String username;

	private PinyinComparatorUser pinyinComparatorUser = new PinyinComparatorUser();
	private ArrayList<User> datas;
	private CharacterParser characterParser;
	private ContactAdapter contactAdapter;
	private TextView tv_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lc = new LogicProxy();
		datas = new ArrayList<User>();

		// Read once from the "login" preferences; username is null when none was saved.
		SP = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		username = SP.getString("username", null);
		Log.e("---TAG---", "username-----" + username);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contract, null);
		contract_lv = (ListView) v.findViewById(R.id.contract_list);
		no_find = (TextView) v.findViewById(R.id.not_find_contract);
		find_contract = (ListView) v.findViewById(R.id.find_contract);
		characterParser = CharacterParser.getInstance();

		tv_search = (TextView) v.findViewById(R.id.tv_search);
		ll_search = (LinearLayout) v.findViewById(R.id.ll_search);

		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user only gets a toast. Otherwise the search screen starts with
				// extra "flag" set to 2.
				if (!StaticString.isLogin) {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent i = new Intent();
					i.setClass(getActivity(), SearchFriendsActivity.class);
					i.putExtra("flag", 2);
					startActivity(i);
				}

			}
		});

		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		dialog = (TextView) v.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// contactAdapter is created only in filledData, so the size check avoids using it
				// before any contacts are loaded. A position of -1 means no row has the touched
				// letter, and the list stays where it is.
				if (datas.size() != 0) {
					int position = contactAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						contract_lv.setSelection(position);
					}
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_CONTRACT_INFO:
				ArrayList<User> clubContentSuccess = (ArrayList<User>) msg.obj;

				toFriendsInfo(clubContentSuccess, msg.arg1);

				break;

			default:
				break;
			}
		}
	};
	private SideBar sideBar;
	private TextView dialog;

	@Override
	public void onResume() {
		super.onResume();
		filledData(UserDao.getAllList());
	}

	private void filledData(List<User> users) {
		// datas is reused across resumes, so it is emptied first. Without this, each resume would
		// append the same contacts again.
		if (datas.size() > 0) {
			datas.clear();
		}

		for (int i = 0; i < users.size(); i++) {
			User user = new User();
			user.setUser_id(users.get(i).getUser_id());
			// 汉字转换成拼音
			String sortString = characterParser
					.getSelling(users.get(i).getUser_id()).substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// The first character of getSelling for the user id, upper-cased, becomes the sort
				// letter when it is A to Z. For example, a result starting with "m" gives "M",
				// while one starting with "3" or a symbol gives "#", which groups all such
				// contacts in one section.
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");
			}
			user.setUser_id(users.get(i).getUser_id());
			user.setHeadImgUrl(users.get(i).getHeadImgUrl());
			datas.add(user);
		}
		Collections.sort(datas, pinyinComparatorUser);
		// Every call builds a new adapter over the sorted copies and replaces the previous one on
		// the list.
		contactAdapter = new ContactAdapter(getActivity(), datas, handler);
		contract_lv.setAdapter(contactAdapter);

	}

	/** 查看联系人的数据 **/
	private void toFriendsInfo(ArrayList<User> users, int position) {
		// position must be a valid index into users, or ArrayList.get throws
		// IndexOutOfBoundsException. Only the user id is passed on, under the "userName" key.
		User userinfo = users.get(position);
		String userId = userinfo.getUser_id();

		Intent i = new Intent();
		i.putExtra("userName", userId);
		i.setClass(getActivity(), FriendsInfoActivity.class);
		startActivity(i);
	}

}
