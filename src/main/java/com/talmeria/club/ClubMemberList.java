/*
 * Shows a club's members in a pull-to-refresh list and loads them from the server 50 at a time.
 * onCreate reads the Club passed in the intent and shows the add-member link based on its
 * permission and the user's role. It then creates UserHandler and starts the first load. Each load
 * starts a new Thread on this activity's run(), which requests page pagen and posts the result
 * back to UserHandler. UserHandler parses the JSON, merges it into userList, advances pagen and
 * refreshes the adapter. myClick routes taps on the bottom navigation to the other sections.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.ListViewAdapter;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.PullListView.OnRefreshListener;
import com.talmeria.comm.PullListView.OnScrollEndListener;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.AppApplication;
import com.talmeria.main.MainIndex;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Runnable, so every first-page or next-page load runs the same run()
 * method on a freshly started thread.
 */
public class ClubMemberList extends MBaseActivity implements Runnable,
		OnRefreshListener, OnScrollEndListener {
	private static final String TAG = "ClubMemberList";
	private Intent intent = null;
	private Bundle bundle = null;
	private Club club = null;
	private ViewHolder2 holder = null;
	private DisplayMetrics dm = null;
	/**
	 * Rebuilt on every run(), so each fetch gets its own LogicProxy.
	 */
	private LogicProxy lc = null;
	/**
	 * Holds the member array parsed from the most recent successful reply.
	 */
	private JSONArray jsonArray = null;
	private PullListView plvUser = null;
	/**
	 * Last error seen; run() clears it, handleJsonResult sets it on a server or parse failure, and
	 * the failure branch of handleMessage clears it again.
	 */
	private WSError mWSError = null;
	/**
	 * The ACTION_ values choose whether refreshClubList resets paging; the GET_MESSAGE_ values
	 * travel in Message.arg1, so the two pairs never meet even where their numbers match.
	 */
	private final int ACTION_FIRST_PAGE = 1;// 下拉刷新，首页
	private final int ACTION_NEXT_PAGE = 2;// 加载更多，翻页
	private final int GET_MESSAGE_FAILED = 0;// 获取列表失败
	private final int GET_MESSAGE_SUCCESS = 1;// 获取列表成功
	private TextView addMemberTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clubmemberlist);
		this.setNeedBackGesture(true);
		intent = getIntent();
		bundle = this.intent.getExtras();
		// The club extra is required; its permission and manager fields are read straight away
		// below.
		club = (Club) this.intent.getSerializableExtra("club");

		// 查看底部添加会员
		addMemberTextView = (TextView) findViewById(R.id.club_add_member_text);

		// 会员
		if (club.getClubPermission() == 1) {
			// Permission 1 always hides the link, and permission 0 shows it only to the manager,
			// creator or a vice-manager; any other value keeps the layout's own visibility.
			addMemberTextView.setVisibility(View.GONE);
		} else if (club.getClubPermission() == 0) {
			// 判断是不是副管理员或管理员
			if (isClubManager(StaticString.user_name)) {
				addMemberTextView.setVisibility(View.VISIBLE);
			} else {
				addMemberTextView.setVisibility(View.GONE);
			}
		}

		// The invite screen receives only the club's English name.
		addMemberTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toClubAddInviteActivity();
			}
		});

		// The title text and the back-button label come from the "titlebar" and "name" extras.
		TextView tView = (TextView) this.findViewById(R.id.titleContent);
		tView.setText(bundle.getString("titlebar"));
		final Button backButton = (Button) this.findViewById(R.id.btnBack);

		backButton.setText(bundle.getString("name"));
		// Switches the three back-button pieces to their pressed drawables on down and restores
		// them on up; returning false leaves the touch unconsumed so normal click handling still
		// runs.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
		
		((ImageView) findViewById(R.id.iv_back))
		.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		((TextView) findViewById(R.id.tv_title_name)).setText("俱乐部会员列表");


		plvUser = (PullListView) this.findViewById(R.id.plvUser);
		plvUser.setOnRefreshListener(this);
		plvUser.setOnScrollEndListener(this);
		// The metrics must be filled before handleTop, which sizes its columns from
		// dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		handleTop();
		// The handler must exist before the first refresh, because run() and the pull callbacks
		// all go through userHandler.
		userHandler = new UserHandler();
		// 初始化列表
		userHandler.firstRefreshClubList();
	}

	// 判断管理员或副管理员
	private boolean isClubManager(String userName) {
		boolean isManager = false;
		// The vice-manager list is read before the name check, so the club must supply it even for
		// an empty name.
		Log.e("ClubMemberList","managers--->" + club.getViceManagerUserList().size());
		List<String> managers = club.getViceManagerUserList();

		if (userName != null && userName.length() > 0) {
			if (userName.equals(club.getManagerUserId())
					|| userName.equals(club.getCreateId())) {
				// 如果用户是正式管理员，就设置为管理员
				isManager = true;
			} else {
				for (String str : managers) {
					if (userName.equals(str)) {
						isManager = true;
						break;
					} else {
						isManager = false;
					}
				}
			}
		}

		return isManager;
	}

	private void toClubAddInviteActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ClubAddInviteActivity.class);
		intent.putExtra("clubEName", this.club.getEName());
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Builds a header row labelled with number, user ID, role and join time. Widths are integer
	 * divisions of the screen width: on a 1080-px screen the first column gets 1080/7 = 154 and
	 * each of the others gets 1080/10*3 = 324.
	 */
	private void handleTop() {
		holder = new ViewHolder2();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View essence_tit = inflater.inflate(R.layout.list_item_user, null);
		LinearLayout liner = (LinearLayout) essence_tit.findViewById(R.id.liner);
		liner.setBackgroundColor(getResources().getColor(R.color.listview_item_click));
		holder.textView1 = (TextView) essence_tit.findViewById(R.id.num);
		holder.textView2 = (TextView) essence_tit.findViewById(R.id.id);
		holder.textView3 = (TextView) essence_tit.findViewById(R.id.name);
		holder.textView4 = (TextView) essence_tit.findViewById(R.id.fd);
		holder.textView1.setText("序号");
		holder.textView2.setText("用户ID");
		holder.textView3.setText("成员身份");
		holder.textView4.setText("加入时间");
		holder.textView1.setWidth((dm.widthPixels / 7));
		holder.textView2.setWidth((dm.widthPixels / 10 * 3));
		holder.textView3.setWidth((dm.widthPixels / 10 * 3));
		holder.textView4.setWidth((dm.widthPixels / 10 * 3));
		holder.textView1.setTextSize(15);
		holder.textView2.setTextSize(15);
		holder.textView3.setTextSize(15);
		holder.textView4.setTextSize(15);
	}

	/*******************************************************************
	 * PullListView的方法实现(下拉刷新，加载更多)
	 ******************************************************************/
	@Override
	public void onRefresh() {
		// A pull-down always restarts from page 1.
		userHandler.refresh();

	}

	@Override
	public void onScrollEnd() {
		// Reaching the end asks for the page held in pagen.
		userHandler.loadMore();
	}

	/*******************************************************************
	 * 获取数据
	 ******************************************************************/
	@Override
	public void run() {
		// Runs on the worker thread. It reads pagen once, so the same number goes into both the
		// request and msg.arg2, which lets the handler drop late replies. A ParseException is
		// turned into a PARSE WSError; a failure only sends a bare GET_MESSAGE_FAILED message.
		WSError error = null;
		try {
			mWSError = null;
			lc = new LogicProxy();
			int page = this.userHandler.pagen;
			JSONObject result = lc.requestGetClubMemberList(club.getEName(),
					page, userHandler.pagesize);

			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_SUCCESS;
			msg.arg2 = page;
			msg.obj = result;
			// Posting to userHandler hands the JSON to the main thread, where the views may be
			// touched.
			this.userHandler.sendMessage(msg);
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}

		if (error != null) {
			Message msg = new Message();
			msg.arg1 = GET_MESSAGE_FAILED;
			this.userHandler.sendMessage(msg);
		}
	}

	/*************************************************************************
	 * 数据处理
	 ************************************************************************/
	// 数据类
	class User {
		private String userId;
		private String actorName;// 成员身份
		private String joinTime;
		private String icon;

		User() {
			userId = "";
			actorName = "";
			joinTime = "";
			icon = "";
		}
	}

	/**
	 * References to the four header cells built in handleTop.
	 */
	public static class ViewHolder2 {
		public TextView textView1;// num
		public TextView textView2;// id
		public TextView textView3;// name
		public TextView textView4;// fd
	}

	// 显示的控件类
	class ViewHolder {
		private LinearLayout mit_userinfo;
		private TextView userId;
		private TextView actorName;
		private TextView joinTime;
		private ImageView icon;
	}

	private UserHandler userHandler;

	// 数据处理
	private class UserHandler extends Handler {

		private ArrayList<User> userList = null;
		private ListViewAdapter<User> userAdpater = null;
		/**
		 * Next page to request: refresh sets it to 1, and each accepted page adds one.
		 */
		private int pagen = 1;
		/**
		 * Page size sent to the server; a reply shorter than this marks the end of the list.
		 */
		private int pagesize = 50;

		/**
		 * Set after a failed load so the next loadMore puts the footer back before retrying.
		 */
		private boolean isGetMoreFail = false;// 获取数据是否失败

		/**
		 * 构造方法
		 */
		public UserHandler() {
			userList = new ArrayList<User>();

		}

		/**
		 * 处理各种消息
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 保证Activity不结束状态
			if (!ClubMemberList.this.isFinishing()) {
				switch (msg.arg1) {
				case GET_MESSAGE_FAILED:
					try {
						// Pressing OK on this dialog closes the whole screen.
						isGetMoreFail = true;
						new AlertDialog.Builder(ClubMemberList.this)
								.setTitle("错误")
								.setMessage("获取数据或者网络连接失败")
								.setPositiveButton(
										ClubMemberList.this
												.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												ClubMemberList.this.finish();
											}
										}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					mWSError = null;
					break;
				case GET_MESSAGE_SUCCESS:
					// Drops stale replies. For example, after page 3 has been requested the user
					// pulls to refresh, so pagen becomes 1; the page-3 reply arrives with arg2 =
					// 3, does not match and is ignored.
					if (msg.arg2 != pagen)
						break;
					isGetMoreFail = false;
					handleJsonResult((JSONObject) (msg.obj));
					break;
				default:
					break;
				}
			}
		}

		public ArrayList<User> getUserList() {
			return userList;
		}

		/*******************************************************
		 * 数据刷新与显示
		 ******************************************************/

		/**
		 * 第一次显示列表
		 */
		public void firstRefreshClubList() {
			// Until the first page arrives, an empty placeholder adapter lets the list show its
			// loading state.
			if (userAdpater != null) {
				plvUser.setAdapter(userAdpater);
			} else {
				plvUser.setAdapter(new ListViewAdapter<String>(new ArrayList()));
			}
			plvUser.loading();
			refresh();
		}

		/**
		 * 下拉刷新
		 */
		public void refresh() {
			refreshClubList(ACTION_FIRST_PAGE);
		}

		/**
		 * 下拉刷新完毕
		 */
		public void refreshComplete() {
			plvUser.onRefreshComplete();
		}

		/**
		 * 加载更多
		 */
		public void loadMore() {
			// 获取数据失败后，先添加底部
			if (isGetMoreFail)
				plvUser.addFoot();
			// Uses the current pagen, which handleMemberList already advanced past the last page
			// received.
			refreshClubList(ACTION_NEXT_PAGE);
		}

		/**
		 * 刷新或加载列表
		 * 
		 * @param actionType
		 *            下拉刷新，或加载更多
		 */
		void refreshClubList(int actionType) {

			// Only a first-page action resets paging; a next-page action keeps pagen. Each call
			// starts a new thread, and run() reads pagen on that thread.
			if (actionType == ACTION_FIRST_PAGE) {
				pagen = 1;
			}

			Thread thread = new Thread(ClubMemberList.this);
			thread.start();
		}

		/**
		 * 处理抓取数据后Json数据
		 * 
		 * @param result
		 *            JSONObject数据
		 */
		void handleJsonResult(JSONObject result) {
			// Expects "result" == 1 and a "data" value holding an array of objects, each with
			// userId, actorName, join_day and headimg. Any missing key throws a JSONException, so
			// the whole page is discarded and the catch branch runs.
			ArrayList<User> userlist;
			JSONObject jsonObject = null;
			try {
				if (result.getInt("result") == 1) {

					String dataString = result.getString("data");
					jsonArray = new JSONArray(dataString);
					userlist = new ArrayList<User>();
					for (int i = 0; i < jsonArray.length(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);
						User u = new User();
						u.userId = jsonObject.getString("userId");
						u.actorName = jsonObject.getString("actorName");
						u.joinTime = jsonObject.getString("join_day");
						u.icon = jsonObject.getString("headimg");
						userlist.add(u);
					}

					handleMemberList(userlist);

				} else {
					// A server-side refusal is recorded as a SERVER error and its exception_desc
					// is shown; unlike a parse failure, it leaves isGetMoreFail unchanged.
					mWSError = new WSError(result.getString("exception_desc"),
							WSError.SERVER);

					refreshComplete();
					// 显示错误信息
					showTipDialog(
							getString(R.string.SC_TIP),
							result.getString("exception_desc"));
				}
			} catch (JSONException e) {
				// A malformed reply is recorded in mWSError and shown in a tip dialog.
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
				// Marking the failure makes the next loadMore re-add the footer.
				isGetMoreFail = true;
				refreshComplete();
				showTipDialog(getString(R.string.SC_TIP), "获取数据或者网络连接失败");
			}
		}

		/**
		 * 处理列表
		 * 
		 * @param memberList
		 *            处理获取的数据到列表中
		 */
		void handleMemberList(ArrayList<User> memberList) {

			// 添加与移除点击查看更多
			if (memberList != null && memberList.size() < pagesize)
				plvUser.addEndFoot();
			else {
				// A full page may have more behind it, so the "more" footer replaces the end
				// footer. With 50 items the list keeps paging; with 37, or 0, it shows the end
				// footer.
				plvUser.removeEndFoot();
				plvUser.addFoot();
			}

			// Page 1 replaces the list contents, while later pages are appended, skipping any item
			// that contains() reports as already held.
			if (pagen == 1) {
				refreshComplete();
				// The list is cleared and refilled in place rather than replaced, since userList
				// is the object given to the adapter in initAdapter.
				userList.clear();
				for (User c : memberList) {
					userList.add(c);
				}
			} else {
				Log.e("", "oplain.userlist.nextpage.count="
						+ memberList.size());
				for (User c : memberList) {
					if (!userList.contains(c)) {
						userList.add(c);
					}
				}
			}
			// Advanced only after a page is accepted: after the first page pagen is 2, so the next
			// scroll-end asks for page 2.
			pagen++;
			// The real adapter is created on the first successful page and takes the place of the
			// placeholder; after that, only a change notification is needed.
			if (userAdpater == null) {
				initAdapter();
				plvUser.setAdapter(userAdpater);
			} else {
				userAdpater.notifyDataSetChanged();
			}
		}

		/**
		 * 初始化列表
		 */
		void initAdapter() {
			// The row renderer reuses convertView when it can and always reads the current
			// userList by position.
			userAdpater = new ListViewAdapter<User>(userList);
			// 设置GetView事件处理器
			userAdpater.setGetViewListener(new ListViewAdapter.GetViewListener() {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					ViewHolder viewHolder;
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(
								R.layout.zmit_layout_member_item, null);
						viewHolder.icon = (ImageView) convertView
								.findViewById(R.id.mit_my_friend_icon);
						viewHolder.userId = (TextView) convertView
								.findViewById(R.id.mit_my_friend_name);
						viewHolder.actorName = (TextView) convertView
								.findViewById(R.id.mit_zhiwu);

						viewHolder.joinTime = (TextView) convertView
								.findViewById(R.id.mit_time);
						viewHolder.mit_userinfo = (LinearLayout) convertView
								.findViewById(R.id.mit_userinfo);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}

					User user = userList.get(position);
					// An empty icon URL shows the default image directly; otherwise the downloader
					// loads the URL, with the same image as its fallback.
					if(user.icon.length()>0)
						AppApplication.imageDownloader.download(
								user.icon, viewHolder.icon, R.drawable.user_iamge);
					else
					viewHolder.icon.setImageResource(R.drawable.user_iamge);
					
					viewHolder.userId.setText(user.userId);
					viewHolder.actorName.setText(user.actorName);
					// Shows only the text before the first space of join_day; a value with no
					// space is shown whole.
					viewHolder.joinTime.setText("加入时间：" + user.joinTime.split(" ")[0]);

					// Opens the member's profile, passing the userId under both "username" and
					// "userName". A click that follows a drag is ignored, and isClick is reset to
					// true after every click.
					viewHolder.mit_userinfo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (isClick) {
								int pos = position;
								Intent person = new Intent();
								person.putExtra("username",userHandler.getUserList().get(pos).userId);
								person.putExtra("name", bundle.getString("titlebar"));
								person.putExtra("userName", userHandler.getUserList().get(pos).userId);
								person.putExtra("userIconUrl", "");
								person.putExtra("num_userid", "x");
								person.setClass(ClubMemberList.this,FriendsInfoActivity.class);
								StaticString.myStartActivity(person,ClubMemberList.this, false);
							}
							
							isClick = true;
						}
					});
					
					// Records where the press started. On release it compares the end position
					// with the start; for example, down at (100, 200) and up at (100, 215) gives
					// dy = 15, so the click is suppressed. Returning false lets the click event
					// still fire.
					viewHolder.mit_userinfo.setOnTouchListener(new OnTouchListener() {
						
						float downX;
						float downY;
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								downX = event.getX();
								downY = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								float endX = event.getX() - downX;
								float endY = event.getY() - downY;
								// A movement of more than 10 px in any direction counts as a
								// drag.
								if (Math.abs(endX) > 10 || Math.abs(endY) > 10) {
									isClick = false;
								}
								break;
							default:
								break;
							}
							return false;
						}
					});

					return convertView;
				}
			});

		}
	}

	/**
	 * One flag shared by every row; a drag sets it to false and the next click restores it.
	 */
	private boolean isClick = true;
	
	/**
	 * 提示框
	 * 
	 * @param title
	 *            :提示框Title
	 * @param message
	 *            :提示框Message
	 */
	private void showTipDialog(String title, String message) {
		// Simple notice dialog; its OK button has an empty handler, so pressing it only dismisses
		// the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Routes a tap by view id. btnBack finishes the activity, then each to* helper is tried in
	 * turn, and each one acts only on its own two ids.
	 */
	public void myClick(View src) throws JSONException, ParseException,
			IOException {
		switch (src.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}

		toForum(src);
		toDiscuss(src);
		toNews(src);
		toYimin(src);
		toMain(src);
		toClub(src);
	}

	/*******************************************************************
	 * 跳转
	 ******************************************************************/

	private void toMain(View src) {
		switch (src.getId()) {
		case R.id.main_space:
			// 主页
			Intent main_space = new Intent();
			main_space.setClass(ClubMemberList.this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(ClubMemberList.this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
			// 首页
			break;
		default:
			break;
		}
	}

	/**
	 * Both immigration ids open YiminMain with the same clear-top flag.
	 */
	private void toYimin(View src) {
		switch (src.getId()) {
		case R.id.yimin_space:
			// 移民
			Intent yimin_space = new Intent();
			yimin_space.setClass(ClubMemberList.this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			// 移民
			Intent yimin = new Intent();
			yimin.setClass(ClubMemberList.this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		default:
			break;
		}
	}

	/**
	 * Both club ids return to ClubIndex, clearing the activities above an existing instance.
	 */
	private void toClub(View src) {
		switch (src.getId()) {
		case R.id.club:
			// 俱乐部
			Intent club = new Intent();
			club.setClass(ClubMemberList.this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;
		case R.id.club_space:
			// 俱乐部
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(ClubMemberList.this, ClubIndex.class);
			startActivity(club_space);
			break;
		default:
			break;
		}
	}

	/**
	 * Both news ids open NewsIndex with the clear-top flag.
	 */
	private void toNews(View src) {
		switch (src.getId()) {
		case R.id.news_space:
			// 新闻
			Intent news_space = new Intent();
			news_space.setClass(ClubMemberList.this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			// 新闻
			Intent news = new Intent();
			news.setClass(ClubMemberList.this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		default:
			break;
		}
	}

	/**
	 * Both discussion ids open DiscussIndex with the clear-top flag.
	 */
	private void toDiscuss(View src) {
		switch (src.getId()) {
		case R.id.discuss:
			// 闲聊区
			Intent discuss = new Intent();
			// 指定intent要启动的类
			discuss.setClass(ClubMemberList.this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
			break;
		case R.id.discuss_space:
			// 闲聊区
			Intent discuss_space = new Intent();
			discuss_space.setClass(ClubMemberList.this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);

			break;
		default:
			break;
		}
	}

	/**
	 * Both forum ids open ForumIndex with the clear-top flag.
	 */
	private void toForum(View src) {
		switch (src.getId()) {
		case R.id.forum_space:
			// 论坛
			Intent forum_space = new Intent();
			forum_space.setClass(ClubMemberList.this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;
		case R.id.forum:
			// 论坛
			Intent forum = new Intent();
			forum.setClass(ClubMemberList.this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;
		default:
			break;
		}

	}

}
