/*
 * Shows a club's member list in an animated expandable list, loading it 20 members at a time and
 * letting a manager act on single members. onCreate reads the member count and the club from the
 * launching intent, builds the list and its footer, then starts the first page load. Later pages
 * are requested when scrolling stops while fewer members are loaded than that count. Network calls
 * run on plain background threads and report back through one Handler, which binds or refreshes
 * the adapter, toggles group expansion, or carries a member action through a confirmation dialog,
 * a request and a row update.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.bean.ClubUser;
import com.talmeria.club.bean.GroupItem;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部成员 Activity
 */
public class ClubMemberAtivity extends MBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	protected static final String TAG = "ClubMemberAtivity";
	private ImageButton ib_left_back;
	private TextView tv_middle_title;
	private View footerView;
	private AnimatedExpandableListView animatedExpandableListView;
	private TextView tvFooterTextView;// footerView 提示文字控件
	private ClubMemberAdapter clubMemberAdapter; // 俱乐部成员Adapter

	/**
	 * Grows by one page on each successful load and is the same list handed to the adapter.
	 */
	private List<ClubUser> data = new ArrayList<ClubUser>();// 存放listView适配器中要填充的数据
	/**
	 * Set in onScroll as the first visible row plus the visible count minus one.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private LogicProxy lc;
	/**
	 * Total member count from the intent's memberCount extra; compared with data.size() to decide
	 * whether another page is needed, and lowered by one after each successful removal.
	 */
	private int datasize;
	/**
	 * Next page number to request, starting at 1; it is advanced only in the success case, so a
	 * failed page is asked for again on the next idle scroll.
	 */
	private int page = 1;
	private Bundle bundle;
	private boolean isFootShown = false; // 是否已加入了footView
	private boolean isLoading = false; // 是否有成员列表请求正在进行
	private Intent intent;
	/**
	 * Group position of the previous expand/collapse tap, -1 until the first one.
	 */
	private int lastClick = -1;
	private SharedPreferences SP;
	private Club club;
	private List<GroupItem> item;
	/**
	 * Error text written by worker threads just before they send a failure message, then shown in
	 * a toast by the handler.
	 */
	private String exception_desc;
	/**
	 * Codes 0 and 1 report the outcome of a page load; 2 and 3 open a member's profile.
	 */
	protected final static int GET_MESSAGE_SUCCESS = 0;
	protected final static int GET_MESSAGE_FAILED = 1;
	protected final static int LOAD_USER_INFO_SUCCESS = 2;
	protected final static int LOAD_MYSELF_INFO_SUCCESS = 3;
	private TextView tv_right;
	private String loginedUserName;
	private int totalMemberSize;
	/**
	 * Codes 11 to 23 drive member actions: the plain action code stores the target and opens a
	 * confirmation, or the ban screen for 14, while the SUCCESS and FAILED codes carry the request
	 * outcome back from the worker thread.
	 */
	protected final static int CLUB_MEMBER_CANCEL_BAN = 11;
	protected final static int CLUB_MEMBER_CANCEL_BAN_SUCCESS = 12;
	protected final static int CLUB_MEMBER_CANCEL_BAN_FAILED = 13;
	protected final static int CLUB_MEMBER_BAN = 14; // 禁言
	protected final static int CLUB_MEMBER_MAKE_BANFU = 15; // 设为版副
	protected final static int CLUB_MEMBER_MAKE_BANFU_SUCCESS = 16;
	protected final static int CLUB_MEMBER_MAKE_BANFU_FAILED = 17;
	protected final static int CLUB_MEMBER_MAKE_NORMAL = 18;
	protected final static int CLUB_MEMBER_MAKE_NORMAL_SUCCESS = 19;
	protected final static int CLUB_MEMBER_MAKE_NORMAL_FAILED = 20;
	protected final static int CLUB_MEMBER_REMOVE = 21;
	protected final static int CLUB_MEMBER_REMOVE_SUCCESS = 22;
	protected final static int CLUB_MEMBER_REMOVE_FAILED = 23;
	/**
	 * Member targeted by the current action and its index in data, set when the action code
	 * arrives and read again when the outcome arrives or the ban screen returns; a newer action
	 * overwrites them.
	 */
	private ClubUser clubUser;
	private int posi;
	private Thread getClubMemberThread;
	/**
	 * Club name taken from the clubName field of each member-list response; every member action
	 * sends it, so it stays null until a load response has been parsed.
	 */
	public String clubEName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it creates lc and reads club, and LoadData uses both.
		initView();
		LoadData();
	}

	private void initView() {
		setContentView(R.layout.activity_clubmember);
		footerView = getLayoutInflater().inflate(R.layout.xlistview_footer,
				null);
		tvFooterTextView = (TextView) (footerView
				.findViewById(R.id.xlistview_footer_hint_textview));

		ib_left_back = (ImageButton) findViewById(R.id.ib_left_back);
		ib_left_back.setVisibility(View.VISIBLE);
		ib_left_back.setOnClickListener(this);
		tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
		tv_middle_title.setText("俱乐部成员");// 设置标题
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setVisibility(View.GONE);

		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		loginedUserName = SP.getString("username", null);

		intent = getIntent();

		bundle = intent.getExtras();

		// memberCount arrives as a string; Integer.parseInt throws NumberFormatException if it is
		// absent or not a decimal integer, so the launching screen must supply it.
		datasize = Integer.parseInt(intent.getStringExtra("memberCount"));
		club = (Club) intent.getSerializableExtra("club");

		animatedExpandableListView = (AnimatedExpandableListView) findViewById(R.id.xv_xlistView);
		animatedExpandableListView.setGroupIndicator(null);
		Log.e("msg", "clubmemCount ------->" + datasize);
		// 20 is the page size LoadData requests, so a count of at most 20 fits in the first page;
		// for example memberCount 12 shows the all-shown footer text at once.
		if (datasize <= 20) {

			tvFooterTextView.setText("已显示全部");
			tvFooterTextView.setClickable(false);

		}
		animatedExpandableListView.addFooterView(footerView);
		isFootShown = true;
		// The invite button appears only when the current user is the club's manager and the
		// club's permission value is 0; tapping it opens the invite screen with the club's name.
		if (StaticString.user_name.equals(club.getManagerUserId())
				&& club.getClubPermission() == 0) {
			tv_right.setText("邀请");
			tv_right.setVisibility(View.VISIBLE);
		}

		lc = new LogicProxy();
		data = new ArrayList<ClubUser>();

		animatedExpandableListView.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_left_back:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent();
			intent.putExtra("clubEName", club.getEName());
			intent.setClass(this, ClubAddInviteActivity2.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Copies the fields of one entry of the response data array into the given member and returns
	 * it; optString yields an empty string for any key the entry lacks, so missing fields never
	 * throw. The deny value is later overwritten with "0" or "1" by the ban actions.
	 */
	private ClubUser jsonToClubUser(ClubUser clubUser, JSONObject jsonObject) {

		clubUser.setIconUrl(jsonObject.optString("headimg"));
		clubUser.setActorName(jsonObject.optString("actorName"));
		clubUser.setUserId(jsonObject.optString("userId"));
		clubUser.setJoinTime(jsonObject.optString("join_day"));
		clubUser.setDeny(jsonObject.optString("deny"));
		return clubUser;
	}

	/**
	 * Requests page `page` with 20 members on a new thread. A result of "1" appends each parsed
	 * entry to data and posts GET_MESSAGE_SUCCESS. Any other result, or a JSONException (a missing
	 * result or data key included) or a WSError, sets exception_desc and posts GET_MESSAGE_FAILED.
	 * isLoading is set here and cleared by the handler in both cases, which keeps
	 * onScrollStateChanged from starting a second request meanwhile.
	 */
	public void LoadData() {

		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestGetClubMemberList(
							club.getEName(), page, 20);
					Log.e("result", result.toString());
					String result_child = result.getString("result");
					// Read before the result check, so clubEName is updated even by a failed
					// response, to an empty string if the key is absent.
					clubEName = result.optString("clubName");
					if (result_child.equals("1")) {
						JSONArray jsonArray = new JSONArray(result
								.getString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							ClubUser clubUser = new ClubUser();
							JSONObject jsonObject = (JSONObject) jsonArray
									.get(i);
							clubUser = jsonToClubUser(clubUser, jsonObject);
							data.add(clubUser);
						}

						Message msg = new Message();
						msg.what = GET_MESSAGE_SUCCESS;
						msg.obj = data;
						handler.sendMessage(msg);

					} else {
						exception_desc = result.getString("exception_desc");
						handler.sendEmptyMessage(GET_MESSAGE_FAILED);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					exception_desc = "加载失败，请稍后重试";
					handler.sendEmptyMessage(GET_MESSAGE_FAILED);
				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "加载失败，请稍后重试";
					handler.sendEmptyMessage(GET_MESSAGE_FAILED);
				}
			}
		}).start();

	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main thread's looper, where all list and adapter changes posted by the
	 * workers happen. It is also handed to the adapter; the remaining cases read a member or a
	 * list from msg.obj and a position from msg.arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_MESSAGE_SUCCESS:

				// The first success creates the adapter and attaches it; later pages only refresh
				// the same adapter with the grown list.
				if (clubMemberAdapter != null) {

					clubMemberAdapter.setData(data);
					clubMemberAdapter.notifyDataSetChanged();
				}

				else {
					clubMemberAdapter = new ClubMemberAdapter(
							ClubMemberAtivity.this, data, handler);
					animatedExpandableListView.setAdapter(clubMemberAdapter);
				}
				page++;
				isLoading = false;
				break;
			case GET_MESSAGE_FAILED:
				isLoading = false;
				Toast.makeText(ClubMemberAtivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_USER_INFO_SUCCESS:

				// Both profile cases open FriendsInfoActivity for the member at arg1 in the list
				// from obj, titled with the launching intent's titlebar extra.
				List<ClubUser> clubUsers = (List<ClubUser>) msg.obj;
				int position = msg.arg1;

				Intent i = new Intent();
				i.putExtra("name", bundle.getString("titlebar"));
				i.putExtra("userName", clubUsers.get(position).getUserId());
				i.putExtra("userIconUrl", "");
				i.putExtra("num_userid", "x");
				i.setClass(ClubMemberAtivity.this, FriendsInfoActivity.class);
				startActivity(i);
				break;
			case LOAD_MYSELF_INFO_SUCCESS:
				List<ClubUser> clubUserSelf = (List<ClubUser>) msg.obj;
				int position1 = msg.arg1;
				Intent myselfIntent = new Intent();
				myselfIntent.putExtra("name", bundle.getString("titlebar"));
				myselfIntent.putExtra("userName", clubUserSelf.get(position1)
						.getUserId());
				myselfIntent.putExtra("userIconUrl", "");
				myselfIntent.putExtra("num_userid", "x");
				myselfIntent.setClass(ClubMemberAtivity.this,
						FriendsInfoActivity.class);
				startActivity(myselfIntent);
				break;
			// Accordion toggle for the tapped group. With lastClick -1 the group simply expands,
			// and a different group collapses the previous one first: taps on 2 then 5 expand 2,
			// then collapse 2 and expand 5. Tapping 5 again collapses it if open, otherwise
			// expands it. lastClick always records the latest tap.
			case 10:
				Log.e("msg", "展开还是关闭");
				int groupPosition = (Integer) msg.obj;
				Log.e("msg", "groupPosition------|>" + groupPosition);

				if (lastClick == -1) {
					animatedExpandableListView.expandGroupWithAnimation(groupPosition);

				}
				if (lastClick != -1) {
					if (lastClick != groupPosition) {

						animatedExpandableListView.collapseGroupWithAnimation(lastClick);
						animatedExpandableListView
								.expandGroupWithAnimation(groupPosition);
					} else {
						if (lastClick == groupPosition) {
							if (animatedExpandableListView
									.isGroupExpanded(groupPosition)) {
								animatedExpandableListView
										.collapseGroupWithAnimation(groupPosition);
							} else {
								animatedExpandableListView
										.expandGroupWithAnimation(groupPosition);
							}

						}
					}

				}

				lastClick = groupPosition;
				break;
			// 解除禁言确认框
			case CLUB_MEMBER_CANCEL_BAN:
				// Stores the target member and its index, then asks for confirmation; the request
				// starts only if the user confirms.
				clubUser = (ClubUser) msg.obj;
				posi = msg.arg1;
				cancelBanTs();
				break;

			case CLUB_MEMBER_CANCEL_BAN_SUCCESS:
				// Marks the stored member as no longer banned and refreshes its row at posi.
				clubUser.setDeny("0");
				data.set(posi, clubUser);
				clubMemberAdapter.setData(data);
				clubMemberAdapter.notifyDataSetChanged();
				break;

			case CLUB_MEMBER_CANCEL_BAN_FAILED:
				Toast.makeText(ClubMemberAtivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			// 禁言
			case CLUB_MEMBER_BAN:
				// Banning is done in a separate screen; request code 100 ties its result back to
				// onActivityResult, which uses the clubUser and posi stored here.
				clubUser = (ClubUser) msg.obj;
				posi = msg.arg1;

				Intent banIntent = new Intent();
				banIntent.putExtra("userId", clubUser.getUserId());// 发起禁言的目标用户
				banIntent.putExtra("clubEName",clubEName);//俱乐部英文名
				banIntent.setClass(ClubMemberAtivity.this,
						ClubMemberBanOperateActivity.class);
				startActivityForResult(banIntent, 100);
				break;
			// 设为版副确认框
			case CLUB_MEMBER_MAKE_BANFU:
				clubUser = (ClubUser) msg.obj;
				posi = msg.arg1;
				makeBanFuTs();

				break;
			// 设为版副成功
			case CLUB_MEMBER_MAKE_BANFU_SUCCESS:

				// The row's actor name is replaced locally with the deputy label rather than
				// reloaded from the server.
				clubUser.setActorName("俱乐部版副");
				data.set(posi, clubUser);
				clubMemberAdapter.setData(data);
				clubMemberAdapter.notifyDataSetChanged();
				break;
			// 设为版副 失败
			case CLUB_MEMBER_MAKE_BANFU_FAILED:
				Toast.makeText(ClubMemberAtivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;

			// 降为正式成员确认框
			case CLUB_MEMBER_MAKE_NORMAL:
				clubUser = (ClubUser) msg.obj;
				posi = msg.arg1;
				makeNormalTs();
				break;

			// 降为正式成员成功
			case CLUB_MEMBER_MAKE_NORMAL_SUCCESS:
				clubUser.setActorName("正式成员");
				data.set(posi, clubUser);
				clubMemberAdapter.setData(data);
				clubMemberAdapter.notifyDataSetChanged();
				break;
			// 降为正式成员 失败
			case CLUB_MEMBER_MAKE_NORMAL_FAILED:
				Toast.makeText(ClubMemberAtivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;

			// 移除成员 确认框
			case CLUB_MEMBER_REMOVE:
				clubUser = (ClubUser) msg.obj;
				posi = msg.arg1;
				removeMemberTs();

				break;
			// 移除成员 成功
			case CLUB_MEMBER_REMOVE_SUCCESS:

				// Removes the stored member object and lowers datasize with it, so the idle-scroll
				// check still compares like with like: 45 members with 40 loaded becomes 39 loaded
				// of 44, and paging continues.
				data.remove(clubUser);
				datasize--;
				clubMemberAdapter.setData(data);
				clubMemberAdapter.notifyDataSetChanged();

				break;
			// 移除成员 失败
			case CLUB_MEMBER_REMOVE_FAILED:
				Toast.makeText(ClubMemberAtivity.this, exception_desc,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.visibleItemCount = visibleItemCount;
		// For example firstVisibleItem 3 with 8 visible rows gives 3 + 8 - 1 = 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
		// totalItemCount counts list rows, footer and any expanded child rows included, so it is
		// not exactly the number of members loaded; the idle check compares the loaded member
		// list against memberCount instead.
		totalMemberSize = totalItemCount;
	}

	// SCROLL_STATE_FLING 手指快速滑动时,在离开ListView由于惯性滑动
	// SCROLL_STATE_IDLE 滑动停止时
	// SCROLL_STATE_TOUCH_SCROLL 正在滚动时

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only the end of a scroll is acted on; the fling and touch-scroll states are ignored.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.e("msg", "totalMemberSize ---------------->" + totalMemberSize);
			Log.e("msg", "datasize------------------------>" + datasize);
			// Each time scrolling stops with fewer members loaded than memberCount and no request
			// in progress, the next page is requested. For example, with memberCount 45, page 1
			// gives 20 members, which is below 45, so page 2 is fetched.
			if (data.size() < datasize) {
				if (!isLoading) {
					LoadData();
				}
			} else {
				// When everything is loaded, the footer is removed and added again with the
				// all-shown text; this repeats on every later idle scroll.
				animatedExpandableListView.removeFooterView(footerView);
				tvFooterTextView.setText("已显示全部");
				tvFooterTextView.setClickable(false);
				animatedExpandableListView.addFooterView(footerView);
				isFootShown = true;
			}

		}
	}

	// 提示是否解除 禁言
	private void cancelBanTs() {
		// The dialog only shows the target; the unban request runs from the positive button, and
		// cancelling leaves everything unchanged.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"确认解除对" + clubUser.getUserId() + "的封禁吗？")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								cancelBan();

							}
						}).setNegativeButton("取消", null).create().show();
	}

	// 解除禁言
	private void cancelBan() {
		// Runs the unban request off the main thread and reports through the handler; the success
		// case reads posi and clubUser, so they must still describe this member when it arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					JSONObject result = lc.requestBanClubMember(0,
							clubUser.getUserId(), clubEName, "", "");
					Log.e(TAG, result.toString());
					// Only a result of "1" counts as success; any other value shows
					// exception_desc. A WSError is reported through the same failure message.
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_FAILED);
					}

				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "操作失败，请稍后重试";
					handler.sendEmptyMessage(CLUB_MEMBER_CANCEL_BAN_FAILED);
				}
			}
		}).start();
	}

	// 提示 设为版副
	private void makeBanFuTs() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"确认将" + clubUser.getUserId() + "设为版副吗？")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								makeBanFu();
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}

	// 设为版副
	private void makeBanFu() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// makeBanFu and makeNormal send the same request and differ only in its first
					// argument, "Y" here and "N" in makeNormal.
					JSONObject result = lc.requestMakeClubMember("Y",
							clubUser.getUserId(), clubEName);
					Log.e(TAG, result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CLUB_MEMBER_MAKE_BANFU_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CLUB_MEMBER_MAKE_BANFU_FAILED);
					}

				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "操作失败，请稍后重试";
					handler.sendEmptyMessage(CLUB_MEMBER_MAKE_BANFU_FAILED);
				}
			}
		}).start();
	}

	// 提示降为正式会员
	private void makeNormalTs() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"确认将" + clubUser.getUserId()
								+ "降为正式成员吗？")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								makeNormal();

							}
						}).setNegativeButton("取消", null).create().show();

	}

	// 降为正式会员
	private void makeNormal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.requestMakeClubMember("N",
							clubUser.getUserId(), clubEName);
					Log.e(TAG, result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CLUB_MEMBER_MAKE_NORMAL_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CLUB_MEMBER_MAKE_NORMAL_FAILED);
					}

				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "操作失败，请稍后重试";
					handler.sendEmptyMessage(CLUB_MEMBER_MAKE_NORMAL_FAILED);
				}
			}
		}).start();

	}

	// 提示 移除成员
	private void removeMemberTs() {
		// Same confirm-then-request pattern as the other actions; the positive button starts
		// removeMember.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"确认将" + clubUser.getUserId() + "移出俱乐部吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								removeMember();
							}
						}).setNegativeButton("取消", null).create().show();

	}

	// 移除成员
	private void removeMember() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Success removes the row locally through CLUB_MEMBER_REMOVE_SUCCESS; the
					// failure text comes from exception_desc in the response, or a fixed retry
					// message on WSError.
					JSONObject result = lc.requestRemoveClubMember(
							clubUser.getUserId(), clubEName);
					Log.e(TAG, result.toString());
					if (result.optString("result").equals("1")) {
						handler.sendEmptyMessage(CLUB_MEMBER_REMOVE_SUCCESS);
					} else {
						exception_desc = result.optString("exception_desc");
						handler.sendEmptyMessage(CLUB_MEMBER_REMOVE_FAILED);
					}

				} catch (WSError e) {
					e.printStackTrace();
					exception_desc = "操作失败，请稍后重试";
					handler.sendEmptyMessage(CLUB_MEMBER_REMOVE_FAILED);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 100, the ban screen, is handled; any other code passes through
		// untouched.
		switch (requestCode) {
		// 禁言返回
		case 100:
			// The row is marked banned only when the ban screen finishes with RESULT_OK.
			if (resultCode == RESULT_OK) {

				clubUser.setDeny("1");
				data.set(posi, clubUser);
				clubMemberAdapter.setData(data);
				clubMemberAdapter.notifyDataSetChanged();

			}
		}
	}

}
