/*
 * Shows the logged-in user's home page as an expandable list, fills it from network requests, and
 * sends each child click to the matching screen. Loading runs on worker threads. run() or the
 * pull-refresh worker rebuilds groups and childs, calls getChildData for the first five groups and
 * setEmailGroup for the mail group, then posts a message code to handler, which updates the list
 * and dialogs on the main thread. Errors travel through the shared mWSError field: workers set it,
 * and handler case 1 shows its tip and clears it. A header above the list follows a small state
 * machine in onTouchEvent and changeHeaderViewByState, and onRefreshComplete returns it to DONE.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.club.ClubIndex;
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.main.MainIndex;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Runnable, the activity is the body of the initial load and of every retry thread. As a
 * scroll listener, it records the first visible item for the pull header and detects the end of
 * the list for scroll-end loading.
 */
public class JiayeIndex extends ExpandableListActivity implements Runnable,
		AbsListView.OnScrollListener {
	private Button logOut = null;
	/**
	 * First object of the logout response's data array, kept so a failure can read faileDesc from
	 * it.
	 */
	private JSONObject logoutData = null;
	/**
	 * Failure text from the server; dialog 0 shows it as its message.
	 */
	private String faillogOut = null;
	private LogicProxy logout = null;
	private String username = null;
	/**
	 * One map per group under key "group". Its position matches the same index in childs and, for
	 * the first six groups, in data.
	 */
	private List<Map<String, String>> groups = null;
	private List<Map<String, String>> child = null;
	/**
	 * Child rows per group. Each row map holds "child" and, for clubs and friends, a second line
	 * under "child2".
	 */
	private List<List<Map<String, String>>> childs = null;
	private JiayeAdapter adapter = null;
	/**
	 * Raw JSON array strings, one per group, read again in onChildClick to find the clicked
	 * entry's ids.
	 */
	private ArrayList<String> data = null;
	private ExpandableListView listView = null;
	/**
	 * Reassigned to a new instance inside gotoClubHome's worker before each club request.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	private ArrayList<Integer> board_id = null;
	private ArrayList<Integer> group_id = null;
	private ArrayList<Integer> article_id = null;
	private JSONArray jsonArray = null;
	/**
	 * Written by worker threads and read by the handler. A non-null value makes run, setListData
	 * and onRefresh post code 1 instead of their success code.
	 */
	private WSError mWSError = null;
	/**
	 * True from the start of a pull refresh until onRefreshComplete. While true, onTouchEvent
	 * ignores gestures and scroll-end loading is held back.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set when scroll-end loading starts; only setUpRefreshing clears it.
	 */
	private boolean isUpRefreshing = false;
	private boolean deleteOk;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when workers
	 * post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity has started finishing are dropped, so no
			// toast or dialog is shown on a closing screen.
			if (!isFinishing()) {
				switch (msg.what) {
				case 1: {
					StaticString.closeDialog(loadingDialog);
					// A failed club detail request also comes here, so its progress dialog goes too.
					dismissProgress();
					// During a pull refresh the header is reset so a new pull offers the retry, and
					// the refresh button is shown only for the initial load.
					if (!isDownRefreshing) {
						mRefresh.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
					}
					Toast.makeText(JiayeIndex.this,
							mWSError.getTip(JiayeIndex.this), Toast.LENGTH_LONG)
							.show();
					mWSError = null;
				}
					break;
				// Initial load succeeded: the adapter built on the worker is attached and every
				// group is expanded, so all rows show without tapping.
				case 0:
					StaticString.closeDialog(loadingDialog);
					setListAdapter(adapter);
					int groupCount = adapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						listView.expandGroup(i);
					}
					onRefreshComplete();
					break;
				// Logout was refused by the server; dialog 0 shows faillogOut.
				case 2:
					StaticString.closeDialog(loadingDialog);
					showDialog(0);
					break;
				// Logout failed on parse or network error; dialog 1 shows the network message.
				case 3:
					StaticString.closeDialog(loadingDialog);
					showDialog(1);
					break;
				case 5:
					Toast.makeText(JiayeIndex.this, R.string.back_ok,
							Toast.LENGTH_LONG).show();
					break;
				// Pull refresh succeeded: onRefresh already gave the adapter its new lists, so
				// only a redraw and a header reset remain.
				case 7:

					adapter.notifyDataSetChanged();
					onRefreshComplete();
					break;
				// 进入club 
				case 6:
					// gotoClubHome's worker leaves msg.arg2 at its default of 0. The progress
					// dialog from showProgress closes before any result screen or tip appears.
					dismissProgress();
					handleClubPermisonJsonResult((JSONObject) msg.obj, msg.arg2);
					break;
				default:
					break;
				}
			}
		};

		// Runs on the main thread with the club detail response. Its "result" field picks the
		// outcome: 1 opens ClubHome, 6 and any other code show a tip.
		void handleClubPermisonJsonResult(JSONObject result, int pos) {
			try {
				if (result.getInt("result") == 1) {

					Intent clubHome = new Intent();
					String dataString = result.getString("data");
					// The data field is itself a JSON array string, and only its first object
					// describes the club.
					JSONObject jsonObject = (JSONObject) new JSONArray(
							dataString).get(0);
					Club club = new Club();
					club.setId(jsonObject.getString("CLUB_ID"));
					club.setCnName(jsonObject.getString("CLUB_CNAME"));
					club.setEName(jsonObject.getString("CLUB_NAME"));
					club.setCreateId(jsonObject.getString("CLUB_OWNER"));
					club.setLogo(jsonObject.getString("CLUB_IMG"));
					club.setDescrpiton(jsonObject.getString("CLUB_DESC"));
					club.setMemberCount(jsonObject
							.getString("CLUB_MEMBER_TOTAL"));
					club.setArticleCount(jsonObject.getString("CLUB_TOTAL"));
					club.setUserType(jsonObject.getString("MEMBER_TYPE"));
					club.setCreateTime(jsonObject.getString("CLUB_CREATETIME"));
					club.setJoinType(jsonObject.getString("CLUB_JOINWAY"));
					club.setCategory(jsonObject.getString("CLUB_GROUP"));
					club.setPostLimit(jsonObject.getString("CLUB_POST"));
					club.setThemeCount(jsonObject.getString("THEME_COUNT"));

					// Club is passed as an extra object. The title bar shows the club's Chinese
					// name.
					clubHome.putExtra("club", club);
					clubHome.putExtra("name", "我的俱乐部");
					clubHome.putExtra("titlebar", club.getCnName());
					clubHome.putExtra("postAticleFlag", true);
					clubHome.setClass(JiayeIndex.this, ClubHome.class);
					JiayeIndex.this.startActivity(clubHome);
				} else if (result.getInt("result") == 6) {

					// Result 6 means a join request is still waiting, so the club is not opened.
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.wait_join_in_club));

				} else {

					// Any other result code shows the server's exception_desc text.
					showTipDialog(getString(R.string.SC_TIP),
							result.getString("exception_desc"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// This code runs inside the handler, so it posts code 1 to itself, which shows the
				// tip from mWSError and then clears it.
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
				sendEmptyMessage(1);
			}
		}
	};
	private PullListView.OnRefreshListener refreshListener;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;
	/**
	 * Y of the first touch recorded in the current gesture. Every drag distance is tempY minus
	 * this.
	 */
	private int startY;
	private ImageView arrowImageView;
	private ProgressDialog mProgressDialog;
	private TextView title;

	/**
	 * Group titles in display order. run and onRefresh take only the first five; the mail group's
	 * title is set in setEmailGroup.
	 */
	private String[] boardSection = { "我的文章", "我的讨论区", "我的俱乐部", "我的好友",
			"我的黑名单", "个人信息" };

	/**
	 * Request codes aligned with boardSection. Index 5 is the mail-count request sent by
	 * setEmailGroup.
	 */
	private String[] reqType = { "0801", "0802", "11131", "0803", "0804",
			"0901" };
	private static final String TAG = "listview";
	// 实际的padding的距离与界面上偏移距离的比例
	private static final int RATIO = 3;
	private LinearLayout headView;

	/**
	 * Header states. A growing drag moves DONE to PULL_To_REFRESH and then to RELEASE_To_REFRESH;
	 * release gives REFRESHING, and onRefreshComplete sets DONE again.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private SharedPreferences Sp;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentWidth;
	/**
	 * Measured once in init. The header is hidden by a top padding of minus this height.
	 */
	private int headContentHeight;
	private int state;

	/**
	 * True only after a drag has reached RELEASE_To_REFRESH, so a later drop back to
	 * PULL_To_REFRESH plays the reverse arrow animation.
	 */
	private boolean isBack;

	/**
	 * Optional. With no listener set, onScrollStateChanged does nothing.
	 */
	private OnScrollEndListener onScrollEndListener;

	private LayoutInflater inflater;
	/**
	 * Indexed by mail child position. Positions 0 to 3 show a count from the mail response, and
	 * position 4 opens EmailBox instead of EmailList.
	 */
	public static final String[] emailTitle = { "新邮件", "收件箱", "发件箱", "垃圾箱",
			"邮件夹管理" };
	/**
	 * Parallel to emailTitle; each value is passed as the "type" extra for the same position.
	 */
	public static final String[] emailType = { "new", "receive", "send",
			"deleted", "custom" };
	/**
	 * Indexed by a club row's memberType value, so that value must be 0 to 4. Index 3 is also used
	 * whenever isMaster is "Y".
	 */
	public static final String[] memberType = { "未加入", "准成员", "正式成员", "版主",
			"创建者" };
	private Button mRefresh;
	/**
	 * Updated on every scroll; a pull can start only while this is 0, meaning the list is at its
	 * top.
	 */
	private int firstItemIndex;
	/**
	 * Shown in setInit and again for retries and logout. Handler codes 0, 1, 2 and 3 close it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Holds the footer's button, set in setListFoot.
	 */
	public static class ViewHolder {
		public Button button;

	}

	private ViewHolder holder;

	/**
	 * The first load starts on a worker right after setInit has shown loadingDialog. A deleteok
	 * extra, which onActivityResult passes when it restarts this screen, shows the deletion notice
	 * first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jiaye_index);
		Sp = JiayeIndex.this.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		this.setInit();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deleteOk = bundle.getBoolean("deleteok");
			if (deleteOk) {
				showDialogdelete();
			}
		}
		Thread thread = new Thread(this);
		thread.start();
	}

	private void showDialogdelete() {
		new AlertDialog.Builder(this)
				.setTitle(" 删除")
				.setMessage("文章删除成功")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}

						}).show();

	}

	/**
	 * Keeps a deleteok flag reported by a child screen. When StaticString.flush_flag is set, the
	 * screen is restarted with that flag, and the flag is then cleared so the restart happens only
	 * once per set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((data != null) && data.getBooleanExtra("deleteok", false)) {
			deleteOk = data.getBooleanExtra("deleteok", false);

		}
		if (StaticString.flush_flag) {
			Intent intent = new Intent();
			intent.putExtra("deleteok", deleteOk);
			intent.setClass(this, JiayeIndex.class);
			StaticString.myStartActivity(intent, this, true);
		}
		StaticString.flush_flag = false;
	}

	/**
	 * 
	 * 初始化界面
	 */
	private void setInit() {
		title = (TextView) findViewById(R.id.titleContent);
		username = StaticString.appData.getUserName();
		logOut = (Button) findViewById(R.id.buttonComm);
		logOut.setBackgroundResource(R.drawable.common_titlebar_common_btn_normal);

		listView = (ExpandableListView) findViewById(android.R.id.list);

		// Must run before any adapter is attached: init adds the pull header with addHeaderView,
		// which older ListView versions accept only before an adapter is set.
		init(this);

		mRefresh = (Button) findViewById(R.id.refresh);

		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText("首页");
		// Both title-button touch listeners return false, so the touch is not consumed and normal
		// click handling still runs; they only swap the pressed and normal backgrounds.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				ImageView im1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView im2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					im1.setBackgroundResource(R.drawable.back_btn_normal_select);
					im2.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					im1.setBackgroundResource(R.drawable.back_btn_normal);
					im2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});

		// The title uses the user name saved in the "login" preferences, or a plain title when
		// none is stored.
		String userName = Sp.getString("username", null);
		if (userName != null) {
			try {
				this.title.setText(userName + " 的家页");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			this.title.setText("家页");
		}

		this.logOut.setVisibility(View.VISIBLE);
		this.logOut.setText("退出");
		this.logOut.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logOut.setBackgroundResource(R.drawable.common_titlebar_common_btn_normal_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					logOut.setBackgroundResource(R.drawable.common_titlebar_common_btn_normal);
				}
				return false;
			}
		});

		this.logout = new LogicProxy();
		this.data = new ArrayList<String>();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(getString(R.string.ProgressDialog_title));
		loadingDialog.setMessage(getString(R.string.ProgressDialog_message));
		loadingDialog.show();
		// The refresh button is made visible only after a failed initial load. It hides itself,
		// shows the loading dialog and runs the whole load again on a new thread.
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mRefresh.setVisibility(View.GONE);
				loadingDialog.show();
				Thread thread = new Thread(JiayeIndex.this);
				thread.start();
			}
		});
	}

	/**
	 * Dialog 0 shows the server's failure text and dialog 1 a network error. Both have an OK
	 * button that only closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case 0:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.title);
			builder.setTitle("登出失败");
			builder.setMessage(this.faillogOut);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.title);
			builder.setTitle("登出失败");
			builder.setMessage(R.string.net_bad);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * 登出询问建
	 */
	private void logOut() {
		AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
		LogOut.setIcon(R.drawable.title);
		LogOut.setTitle("登出");
		LogOut.setMessage("您确定要退出登录吗");
		LogOut.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LogOut.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout request runs off the main thread; clearLoginData reports back
						// through handler codes.
						loadingDialog.show();
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								clearLoginData();
							}
						});
						thread.start();
					}
				});
		LogOut.show();
	}

	/**
	 * 三种结果：成功、登出失败、通讯错误
	 */
	private void clearLoginData() {
		// Success requires a logoutResult of "1" in the first object of the response's data array.
		// Login data in appData is then cleared and the activity finishes. Any other value sends
		// code 2 with faileDesc, and a JSON or WSError failure sends code 3.
		try {
			String data = this.logout.getLogoutData().getString("data");
			this.logoutData = new JSONArray(data).getJSONObject(0);
			if (this.logoutData.has("logoutResult")
					&& this.logoutData.getString("logoutResult").equals("1")) {
				loadingDialog.dismiss();
				handler.sendEmptyMessage(4);
				StaticString.appData.clear();
				JiayeIndex.this.finish();

			} else {
				this.faillogOut = this.logoutData.getString("faileDesc");
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(3);
		} catch (WSError e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * 点击事件分发
	 * 
	 * @param target
	 * @throws JSONException
	 * @throws IOException
	 * @throws ParseException
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		// Every helper gets the same view. Each one acts only on the ids in its own cases and
		// ignores all others.
		toButton(target);
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
	}

	private void toButton(View target) {
		switch (target.getId()) {
		// Same id as the footer button from setListFoot. It opens Person for the logged-in user.
		case com.facebook.R.id.button:
			Intent myinfo = new Intent();
			myinfo.setClass(this, Person.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", "家页");
			bundle.putString("username", username);
			myinfo.putExtras(bundle);
			StaticString.myStartActivity(myinfo, this, false);
			break;
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.buttonComm:
			logOut();
			break;
		}

	}

	private void toMain(View target) {
		switch (target.getId()) {
		// Both ids open MainIndex. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
		// existing MainIndex in the task instead of stacking another copy; the other toX helpers
		// follow the same pattern.
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(index);
			break;
		}

	}

	private void toYimin(View target) {
		switch (target.getId()) {
		// Both ids lead to YiminMain.
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(yimin);
			break;
		}
	}

	private void toClub(View target) {
		switch (target.getId()) {
		// Both ids lead to ClubIndex.
		case R.id.club:
			Intent club = new Intent();
			club.setClass(this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(club);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			club_space.setClass(this, ClubIndex.class);
			this.startActivity(club_space);
			break;
		}

	}

	private void toNews(View target) {

		switch (target.getId()) {
		// Both ids lead to NewsIndex.
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(news_space);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(news);
			break;
		}
	}

	private void toDiscuss(View target) {
		switch (target.getId()) {
		// Both ids lead to DiscussIndex.
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(discuss_space);
			break;
		}

	}

	private void toForum(View target) {
		switch (target.getId()) {
		// Both ids lead to ForumIndex.
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(forum_space);
			break;
		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(forum);

			break;
		}
	}

	/**
	 * 对子组件的点击事件进行处理
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.e("", "clild  groupPostition" + groupPosition
				+ " childposition " + childPosition + "id" + id);
		// Group 0 holds articles, 1 discussion boards, 2 clubs, and 3 and 4 user lists that open
		// Person. Group 5 is mail, whose rows come from the fixed emailTitle array, so its raw
		// data is not parsed.
		try {
			if (groupPosition != 5) {
				jsonArray = new JSONArray(data.get(groupPosition));
			}
			if (groupPosition == 0) {
				gotoShowContent(childPosition, jsonArray);
			} else if (groupPosition == 1) {
				gotoArticleList(childPosition, jsonArray);
			} else if (groupPosition == 5) {
				if (childPosition == 4) {
					Log.e("", "email box jinru");
					gotoEmailBox(childPosition);
				} else {
					gotoEmailList(childPosition);
				}
			} else if (groupPosition == 2) {
				Log.d("", "" + childPosition);
				gotoClubHome(childPosition, jsonArray);
			} else {
				gotoPersonInfo(childPosition, jsonArray);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returning false leaves the click unhandled, so the list keeps its default child-click
		// behaviour.
		return false;
	}

	/**
	 * Used for mail positions 0 to 3.
	 */
	private void gotoEmailList(int childPosition) {
		Intent intent = new Intent(this, EmailList.class);
		intent.putExtra("title", emailTitle[childPosition]);
		intent.putExtra("type", emailType[childPosition]);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Used only for mail position 4.
	 */
	private void gotoEmailBox(int childPosition) {
		Intent intent = new Intent(this, EmailBox.class);
		intent.putExtra("title", emailTitle[childPosition]);
		intent.putExtra("type", emailType[childPosition]);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * Falls back to an empty user name when the entry has no user_id.
	 */
	private void gotoPersonInfo(int childPosition, JSONArray jsonArray) {
		String username = "";
		try {
			username = ((JSONObject) jsonArray.get(childPosition))
					.getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(this, Person.class);
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("name", "家页");
		intent.putExtras(bundle);
		StaticString.myStartActivity(intent, this, false);
	}

	/**
	 * boardID arrives as a string and is parsed to int. If the JSON lookup fails, the board id
	 * stays 0 and the title stays null.
	 */
	private void gotoArticleList(int childPosition, JSONArray jsonArray) {
		int board_board_id = 0;
		String titleBar = null;
		try {
			JSONObject jsonObject = (JSONObject) jsonArray.get(childPosition);
			board_board_id = Integer.parseInt(jsonObject.getString("boardID"));
			titleBar = jsonObject.getString("ChineseName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent hotArticle = new Intent();
		hotArticle.putExtra("boardID", board_board_id);
		hotArticle.putExtra("titlebar", titleBar);
		hotArticle.putExtra("name", "家页");
		hotArticle.putExtra("postAticleFlag", true);
		hotArticle.setClass(this, ArticleList.class);
		StaticString.myStartActivity(hotArticle, this, false);
	}

	/**
	 * Passes the ids of every article in the group as three parallel lists, plus the clicked
	 * position, so ShowContent can move between them.
	 */
	private void gotoShowContent(int childPosition, JSONArray jsonArray) {
		board_id = new ArrayList<Integer>();
		article_id = new ArrayList<Integer>();
		group_id = new ArrayList<Integer>();
		for (int j = 0; j < jsonArray.length(); j++) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(j);
				board_id.add(jsonObject.getInt("boardId"));
				article_id.add(jsonObject.getInt("articleId"));
				group_id.add(jsonObject.getInt("groupId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent showContent = new Intent();
		showContent.putIntegerArrayListExtra("boardID", board_id);
		showContent.putIntegerArrayListExtra("articleID", article_id);
		showContent.putIntegerArrayListExtra("groupID", group_id);
		// article_flag is false when the clicked entry's articleId equals its groupId, and true
		// otherwise.
		if (article_id.get(childPosition).intValue() == group_id.get(childPosition).intValue()) {
			showContent.putExtra("article_flag", false);
			Log.e("fdf", "========");
		} else {
			showContent.putExtra("article_flag", true);
		}
		showContent.putExtra("position", childPosition);
		showContent.putExtra("name", "家页");
		showContent.setClass(this, ShowContent.class);

		// Request code 3: onActivityResult may restart this screen when ShowContent returns.
		startActivityForResult(showContent, 3);

	}

	/**
	 * Shows a progress dialog, then looks up the club on a worker. The result goes to handler code
	 * 6, and any failure goes to code 1, which also closes the progress dialog.
	 */
	private void gotoClubHome(final int childPosition, final JSONArray jsonArray) {
		showProgress(R.string.loading);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject result;
				try {
					logicProxy = new LogicProxy();
					JSONObject jsonObject = (JSONObject) jsonArray
							.get(childPosition);
					// The club is looked up by its clubName field only.
					result = logicProxy.requestClubDetail("",
							jsonObject.getString("clubName"),
							0);
					Message msg = new Message();
					msg.what = 6;
					msg.obj = result;
					handler.sendMessage(msg);

				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				}
				// Any exception above skips the success message and leaves mWSError set, so code 1
				// is posted instead.
				if (mWSError != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

		});
		thread.start();
	}

	/**
	 * ListView点击
	 * 
	 * @param position
	 */
	public void JumpActivity(int position) {
		// Positions 0 to 4 map to article, board, club, friend and blacklist screens; the two
		// friend screens differ only in the "item" extra, 4 or 5.
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, MyArticle.class);
			break;
		case 1:
			intent.setClass(this, com.talmeria.main.zmit2.jiaye.MycollectionTaolunArea.class);
			break;
		case 2:
			intent.setClass(this, MyClub.class);
			break;
		case 3:
			intent.setClass(this, com.talmeria.main.zmit2.home.ZmitMyFriend.class).putExtra("item", 4);
			break;
		case 4:
			intent.setClass(this, com.talmeria.main.zmit2.home.ZmitMyFriend.class).putExtra("item", 5);
			break;
		}
		// Position 0 waits for a result with request code 5. Position 5 launches nothing.
		if (position == 0) {
			startActivityForResult(intent, 5);
		} else if (position != 5) {
			StaticString.myStartActivity(intent, this, false);
		}
	}

	/**
	 * Runs on a worker thread, started from onCreate and from the refresh button. It always starts
	 * from new groups and childs lists, so a retry does not add rows to an earlier attempt.
	 */
	@Override
	public void run() {
		childs = new ArrayList<List<Map<String, String>>>();
		groups = new ArrayList<Map<String, String>>();
		// 设置父组据
		for (int i = 0; i < 5; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("group", boardSection[i]);
			groups.add(group);

		}
		try {

			// Any WSError from the five requests stops the load before the mail group is
			// requested.
			this.getChildData();
		} catch (WSError e) {
			mWSError = e;

		}
		if (mWSError == null) {
			// The footer is added once, before the adapter is set in the handler: a retry after a
			// failed mail count finds it on the list already.
			if (listView.getFooterViewsCount() == 0) {
				this.setListFoot();
			}
			this.setListData();
		} else {
			// Code 1 shows the error and, since no pull refresh is running, the refresh button.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 下载文章数据
	 * 
	 * @throws WSError
	 */
	private void getChildData() throws WSError {
		// Each load gathers the raw strings in a new list that replaces data only once all groups
		// have parsed, so a failed load leaves the strings of the rows still shown.
		ArrayList<String> loaded = new ArrayList<String>();

		// Any single failed group aborts the whole load.
		try {

			// groups裏面有五個， childs里面也該有五個，且一一對應
			for (int j = 0; j < groups.size(); j++) {
				// A new child list per group, so each entry in childs belongs to exactly one
				// group.
				child = new ArrayList<Map<String, String>>();

				Log.e("", "request  + result " + reqType[j]);
				// One request per group, with that group's code from reqType.
				JSONObject result = this.logicProxy.requestJiayeComm(reqType[j],
						0, 10, 1);
				Log.e("", "request  + result " + reqType[j] + " /////" + result);
				String dataStr = result.getString("data");
				System.out.println(dataStr);
				// A literal "null" data string becomes an empty array, so that group shows no rows
				// instead of failing to parse.
				if ("null".equals(dataStr)) {
					dataStr = "[]";
				}
				JSONArray jsonArray = new JSONArray(dataStr);

				loaded.add(dataStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> childData = new HashMap<String, String>();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// Rows are numbered from 1: the first article titled "x" becomes "1.x".
					if (j == 0) {
						String title = (i + 1) + "."
								+ jsonObject.getString("title");
						String boardName = jsonObject
								.optString("cha_boardName");
						// optString returns "" for a missing key, so the plain boardName is used
						// whenever cha_boardName is absent or empty.
						if (boardName.length() == 0) {
							boardName = jsonObject.optString("boardName");
						}
						String postTime = jsonObject.optString("postTime");
						childData.put("child", title);
						childData.put("boardName", boardName);
						childData.put("postTime", postTime);

					} else if (j == 1) {
						String title = (i + 1) + "."
								+ jsonObject.optString("ChineseName") + "("
								+ jsonObject.optString("EnglishName") + ")";
						childData.put("child", title);
					} else if (j == 2) {
						String club_name = (i + 1) + "."
								+ jsonObject.optString("clubCnName") + "("
								+ jsonObject.optString("clubName") + ")";
						// optInt gives 0 when the key is missing, which maps to memberType[0].
						int member_type = jsonObject.optInt("memberType");
						childData.put("child", club_name);
						if ("Y".equals(jsonObject.optString("isMaster"))) {
							childData.put("child2", memberType[3]);
						} else {
							childData.put("child2", memberType[member_type]);
						}

					} else if (j == 3) {
						String user_id = (i + 1) + "."
								+ jsonObject.optString("user_id");
						// The friend's status is shown as the second line of the row.
						String user_status = jsonObject.optString("user_status");
						childData.put("child", user_id);
						childData.put("child2", user_status);
					} else if (j == 4) {
						String title = (i + 1) + "."
								+ jsonObject.optString("user_id");
						childData.put("child", title);
					}

					// 加入children发
					child.add(childData);
				}
				// 加入發
				childs.add(child);
			}
			if (childs == null || childs.size() == 0) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			data = loaded;
		} catch (ParseException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 构建适配器
	 */
	private void setListData() {
		try {
			// The mail request runs here, still on the worker thread, after the five groups have
			// loaded.
			setEmailGroup();
		} catch (WSError e1) {
			mWSError = e1;

		}
		if (mWSError == null) {
			// The adapter is created on the worker but attached to the list only by handler code
			// 0.
			adapter = new JiayeAdapter(this, groups, childs);
			adapter.jiayeIndex = this;

			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Inflates the footer layout and keeps its button in holder. The button's background is
	 * removed so it shows no default button look.
	 */
	private void setListFoot() {
		holder = new ViewHolder();
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.jiaye_foot, null);
		holder.button = (Button) view.findViewById(com.facebook.R.id.button);
		holder.button.setBackgroundResource(0);
		listView.addFooterView(view);
	}

	private void setEmailGroup() throws WSError {

		// 添加email子group
		Map<String, String> mapEmail = new HashMap<String, String>();
		mapEmail.put("group", "我的邮箱");
		// The mail group is added to groups before its request is sent.
		groups.add(mapEmail);
		// 添加email子child
		ArrayList<Map<String, String>> childEmail = new ArrayList<Map<String, String>>();
		// Holds the counts for the first four mail rows, in emailTitle order.
		String[] arrNum = new String[4];
		try {
			JSONObject result = this.logicProxy.requestJiayeComm(reqType[5], 0,
					10, 1);
			Log.e("", "request  + result " + reqType[5] + " /////" + result);
			String dataStr = result.getString("data");
			System.out.println(dataStr);
			if ("null".equals(dataStr)) {
				dataStr = "[]";
			}
			JSONArray jsonArray = new JSONArray(dataStr);
			// After getChildData has stored five strings, this raw mail response becomes data's
			// sixth entry.
			data.add(dataStr);
			// The mail response must hold at least four objects with a mailnum. Fewer raise
			// JSONException, which surfaces as WSError.PARSE.
			for (int i = 0; i < 4; i++) {

				// Each count is read as the string under "mailnum" in objects 0 to 3.
				String emailnum = ((JSONObject) jsonArray.get(i))
						.getString("mailnum");
				arrNum[i] = emailnum;
			}
			if (childs == null || childs.size() == 0) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		}

		// The first four rows show a count, for example i = 1 with a count of "3" gives "2.收件箱 ( 3
		// ) ". The fifth row, "5.邮件夹管理", has no count.
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 4) {
				map.put("child", (i + 1) + "." + emailTitle[i] + " ( "
						+ arrNum[i] + " ) ");
			} else {
				map.put("child", (i + 1) + "." + emailTitle[i]);
			}
			childEmail.add(map);
			childs.add(childEmail);
		}
		data.add(null);
	}

	/**
	 * Replaces mProgressDialog with a new dialog showing the given string resource.
	 */
	private void showProgress(int tipsId) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getResources().getString(tipsId));
		mProgressDialog.show();
	}

	/**
	 * Closes the dialog if it is showing and clears the field in every case, so a second call does
	 * nothing.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is refresh and id 1 is write mail; onOptionsItemSelected switches on these
		// ids.
		menu.addSubMenu(0, 0, 0, "刷新").setIcon(android.R.drawable.ic_menu_revert);
		menu.addSubMenu(0, 1, 0, "写邮件").setIcon(
				android.R.drawable.ic_dialog_email);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Refresh restarts this whole screen instead of using the pull-refresh path.
		case 0:
			intent = new Intent(this, JiayeIndex.class);
			StaticString.myStartActivity(intent, this, true);
			break;
		case 1:
			intent = new Intent(this, PostEmail.class);
			StaticString.myStartActivity(intent, this, false);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	/**
	 * Prepares the pull header. It is measured by hand, hidden by a negative top padding, added as
	 * a non-selectable header, and fed the list's touches through onTouchEvent.
	 */
	private void init(Context context) {

		listView.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(
				R.layout.pulllistview_head, null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured by hand to learn its natural
		// height.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// A top padding of minus the full height moves the header out of view above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:"
				+ headContentHeight);
		listView.addHeaderView(headView, null, false);
		listView.setOnScrollListener(this);
		// The list's touches go to this activity's onTouchEvent first. When that returns false,
		// the list still handles the touch itself and keeps scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

		// The arrow turns to -180 degrees over 250 ms when a release would refresh, and turns back
		// over 200 ms. fillAfter keeps the final angle after each animation ends.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;

	}

	private ProgressBar progressBar;

	/**
	 * Puts the header into the refreshing look and blocks pull gestures until onRefreshComplete.
	 */
	public void loading() {
		state = REFRESHING;
		changeHeaderViewByState();
		isDownRefreshing = true;

	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisiableItem, int arg2,
			int arg3) {
		// Only the first visible position is kept; a pull may start only when it is 0.
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollEndListener != null) {
			if (!isUpRefreshing && !isDownRefreshing) {
				// A scroll that ends with the last item visible starts scroll-end loading, unless
				// either refresh is still running.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					startScrollEndRefresh();
				}
			}
		}
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		// Blocks further scroll-end loading until the listener calls setUpRefreshing(false).
		onScrollEndListener.onScrollEnd();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDownRefreshing) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is recorded on down only when the list is at its top; otherwise the first
				// move made at the top records it.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;

			case MotionEvent.ACTION_UP:

				// On release, only PULL_To_REFRESH and RELEASE_To_REFRESH change anything: the
				// first hides the header and the second starts a refresh.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
						// 什么都不做
					}
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();

						Log.v(TAG, "由下拉刷新状态，到done状态");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();

						Log.v(TAG, "由松开刷新状态，到done状态");
					}
				}

				// Resetting these lets the next gesture record a new startY.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}

				// With headContentHeight 60, startY 100 and tempY 160 give 60 / 3 = 20 < 60, so
				// DONE becomes PULL_To_REFRESH with padding -60 + 20 = -40. At tempY 300, integer
				// 200 / 3 = 66 >= 60 moves to RELEASE_To_REFRESH with padding 66 - 60 = 6.
				if (state != REFRESHING && isRecored && state != LOADING) {

					if (state == RELEASE_To_REFRESH) {

						// 往上推了，推到了屏幕足够掩盖head的程度，但还没有全部掩盖
						if ((tempY - startY) / RATIO < headContentHeight
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();

							Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
						}
						// 一下子推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();

							Log.v(TAG, "由松开刷新状态转变到done状态");
						}
					}
					// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
					if (state == PULL_To_REFRESH) {

						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();

							Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
						}
						// 上推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();

							Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}

					// done状态下
					if (state == DONE) {
						// DONE moves to PULL_To_REFRESH only on a downward drag. The padding block
						// below then sizes the header in the same event.
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						headView.setPadding(
								0,
								(-1 * headContentHeight + (tempY - startY)
										/ RATIO), 0, 0);

					}

					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}

				}
				break;
			}
		}
		// The activity's own result is returned to the list's touch listener.
		return super.onTouchEvent(event);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		// Each state sets the visibility of the arrow, progress bar and texts; REFRESHING and DONE
		// also set the header's padding.
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			// clearAnimation first, so a running reverse turn does not fight the new one.
			arrowImageView.startAnimation(animation);

			tipsTextview.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);

				tipsTextview.setText("下拉刷新");
			} else {
				tipsTextview.setText("下拉刷新");
			}
			break;

		case REFRESHING:

			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Four pixels more than the header height, so no edge of it stays visible.
			headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Restores the arrow image after REFRESHING had hidden it.
			arrowImageView.setImageResource(R.drawable.goicon);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		// Stamps the time of the last completed load or refresh, success or not, on the header.
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	private void onRefresh() {
		// Set before the worker runs, so touches are ignored and a failure resets the header.
		isDownRefreshing = true;
		// Reloads every group on a worker thread, following the same steps as run() but keeping
		// the existing adapter and footer.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// New lists replace the old ones before the requests, so a reload never adds to
				// the rows already built.
				childs = new ArrayList<List<Map<String, String>>>();
				groups = new ArrayList<Map<String, String>>();
				// 设置父组据
				for (int i = 0; i < 5; i++) {
					Map<String, String> group = new HashMap<String, String>();
					group.put("group", boardSection[i]);
					groups.add(group);

				}
				try {
					JiayeIndex.this.getChildData();
					JiayeIndex.this.setEmailGroup();
				} catch (WSError e) {
					mWSError = e;

				}
				Log.e("", "childs    " + childs.toString());
				if (mWSError == null) {
					// The adapter gets the new lists on the worker. Handler code 7 then redraws
					// the list and resets the header.
					adapter.setDataList(groups, childs);
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	private void measureView(View child) {
		// A header without layout params is measured as full width with content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly. Otherwise the height is left UNSPECIFIED, so
		// the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Implemented by whoever loads more rows when the list is scrolled to its end.
	 */
	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	/**
	 * Called by the scroll-end listener when its load is done, so a later scroll to the end can
	 * start another one.
	 */
	public void setUpRefreshing(boolean isUpRefreshing) {
		this.isUpRefreshing = isUpRefreshing;
	}

	public boolean isDownRefreshing() {
		return isDownRefreshing;
	}

	public void setDownRefreshing(boolean isDownRefreshing) {
		this.isDownRefreshing = isDownRefreshing;
	}
}
