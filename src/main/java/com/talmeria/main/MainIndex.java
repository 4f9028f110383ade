/*
 * Shows the app's home screen: an expandable list of five content groups fetched from the server,
 * with a header of online counts, a contact footer and a pull-down header that reloads the data.
 * Loading runs on worker threads (MainRunnable, the pull refresh, the resume reload, single-group
 * flushData and club lookups). These fill the shared lists in StaticString and then post a
 * numbered message to handler, whose switch closes dialogs, shows toasts and updates the adapter
 * on the UI thread. Cached lists are reused without a fetch while StaticString's main time is
 * under 30 minutes old. Errors pass from worker to handler through mWSError; the touch, scroll and
 * state fields drive the pull header.
 */
package com.talmeria.main;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.ConnectionChangeReceiver;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.JiayeIndex;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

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
 * Acts as its own scroll listener, so onScroll can track whether the top of the list is visible
 * and onScrollStateChanged can detect when the bottom is reached.
 */
public class MainIndex extends ExpandableListActivity implements AbsListView.OnScrollListener {

	/**
	 * Scratch field that getChildData and getOneOfChilds overwrite for each row while building its
	 * numbered, trimmed label.
	 */
	private String title = null;
	/**
	 * Filled by gotoShowContent with the boardID and groupID of every item in the clicked group,
	 * in list order, and passed whole to ShowContent together with the clicked position.
	 */
	private ArrayList<Integer> board_id = null;
	private ArrayList<Integer> group_id = null;
	private LinearLayout linearlayout = null;
	/**
	 * Reused by several methods, some on worker threads, to hold parsed group data; each use
	 * parses afresh before reading it.
	 */
	private JSONArray jsonArray = null;
	private Button jiaye = null;
	/**
	 * Issues the server requests for group data, online counts and club detail.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	/**
	 * Built fresh by getChildData and copied to StaticString only after every group parses: ssData
	 * holds each group's raw JSON array text, ssChilds its display rows keyed "child", ssGroups
	 * the group titles keyed "group".
	 */
	private List<Map<String, String>> child = null;
	private ArrayList<String> ssData = null;
	private ArrayList<List<Map<String, String>>> ssChilds = null;
	private ArrayList<Map<String, String>> ssGroups = null;
	private MainAdapter mainAdapter = null;
	private ExpandableListView list = null;
	public Context mContext = null;
	private DisplayMetrics displayMetrics = null;
	/**
	 * Carries a failure from a worker thread to handler, which clears it after showing its tip in
	 * cases 0, LOADING and 8; the null tests before posting success depend on that reset.
	 */
	private WSError mWSError = null;
	/**
	 * onPause clears it, so onResume skips the reload only on the resume that directly follows
	 * onCreate.
	 */
	private boolean isoncreate = true;// 记录是否为初次显示

	/**
	 * DONE is also the resting value of state; LOADING doubles as handler message code 4 and as a
	 * state value that touch handling treats like REFRESHING.
	 */
	private static final int DONE = 3;
	private static final int LOADING = 4;

	/**
	 * Holds the views of the header or footer built last; setListFoot and both header builders
	 * each replace it with a new instance, and handler case 6 writes the online counts through its
	 * text views.
	 */
	public static class ViewHolder {
		public Button button;
		public TextView textView2;
		public TextView textView1;
	}

	private ProgressDialog progressDialog;

	private ViewHolder holder;
	private LayoutInflater inflater1;

	/**
	 * 上拉箭头的转折180度动画
	 */
	private RotateAnimation animation;

	/**
	 * 上拉的箭头
	 */
	private ImageView arrowImageView;

	/**
	 * 刷新进度的bar，用ProgressBar
	 */
	private ProgressBar progressBar;

	/**
	 * 上拉的文字说明
	 */
	private TextView tipsTextview;

	/**
	 * 上拉的时间显示
	 */
	private TextView lastUpdatedTextView;

	private static final String TAG = "listview";

	/**
	 * 记录上拉刷新listview的当前的状态
	 */
	private int state;

	/**
	 * 返回动画
	 */
	private RotateAnimation reverseAnimation;

	/**
	 * 是否记录下位置
	 */
	private boolean isRecored;
	/**
	 * Measured in init; the height sets the hidden top padding and the scaled pull distance needed
	 * to arm a refresh.
	 */
	private int headContentWidth;

	private int headContentHeight;

	/**
	 * Finger Y where the current pull started; drag distances are measured from here.
	 */
	private int startY;

	/**
	 * First visible position reported by onScroll; 0 means the pull header row is at the top,
	 * which is required before a pull is tracked.
	 */
	private int firstItemIndex;

	private LayoutInflater inflater;
	/**
	 * 刷新监听器
	 */
	private PullListView.OnRefreshListener refreshListener;
	/**
	 * 是否由松开刷新状态返回
	 */
	private boolean isBack;

	/**
	 * 刷新按钮
	 */
	private Button mRefresh;

	private ConnectionChangeReceiver mConnectionChangeReceiver;

	// listview的头layout
	private LinearLayout headView;
	/**
	 * Pull header states; state starts and ends at DONE. onTouchEvent changes it, and
	 * changeHeaderViewByState redraws the header for the new value.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;

	/**
	 * Finger travel is divided by this before it moves the header, so a header 60 px tall needs a
	 * drag of 180 px to reach RELEASE_To_REFRESH.
	 */
	private final static int RATIO = 3;

	/**
	 * Callback fired when a scroll stops with the last item visible; it is not fired again until
	 * setUpRefreshing(false) is called.
	 */
	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	private OnScrollEndListener onScrollEndListener;

	/**
	 * Order matters: initConfig and setInit must run before either branch, because setInit creates
	 * progressDialog and the pull header that both branches use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

		setContentView(R.layout.main);

		// 提交友盟错误分析
		MobclickAgent.onError(this);
		// 更新检测
		UmengUpdateAgent.update(this);

		initConfig();
		setInit();
		// Reuses the shared lists only if all three exist, data is non-empty and the last
		// successful load was under 1800000 ms ago; a load 29 minutes old is reused, one 30
		// minutes old is fetched again.
		long time = System.currentTimeMillis();
		long timepre = StaticString.getMaintime();
		if (StaticString.groups != null && StaticString.childs != null
				&& StaticString.data != null && StaticString.data.size() > 0
				&& time - timepre < 1800000) {
			// Builds the footer and header on this thread from the cached online counts, with no
			// request.
			setListExpan1();
		} else {
			// Covers the stale-cache case, where setInit did not show the dialog; MainRunnable
			// does the full fetch off the UI thread and reports through handler.
			progressDialog.show();
			Thread thread = new Thread(new MainRunnable());
			thread.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Marks every later onResume as a return to this screen, so it may reload stale data.
		isoncreate = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the user to the home screen instead of finishing, so this activity and its loaded list
	 * stay alive behind it.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * Builds the list from cached StaticString data on the UI thread. The footer goes in before
	 * setListHeader1 because each builder replaces holder, and handler case 6 later needs the
	 * header's text views. A size mismatch between groups and childs is reported through LOADING
	 * with a data error.
	 */
	private void setListExpan1() {
		try {
			setListFoot();
			setListHeader1();
		} catch (WSError e) {
			mWSError = e;
		}
		if (mWSError == null) {
			Log.e("", "newschildscontent groupssize " + StaticString.groups.size()
					+ " childssize    " + StaticString.childs.size());
			if (StaticString.groups.size() == StaticString.childs.size()) {
				mainAdapter = new MainAdapter(MainIndex.this, StaticString.groups,
						StaticString.childs);
				mainAdapter.mainIndex = MainIndex.this;
				handler.sendEmptyMessage(1);
			} else {
				mWSError = new WSError("数据错误，请重试", WSError.DATA);
				handler.sendEmptyMessage(4);
			}
		} else {
			handler.sendEmptyMessage(4);
		}
	}
	/**
	 * Like setListExpan1, but setListHeader fetches the online counts from the server, so it
	 * blocks on the network where it runs; it adds no footer and does not compare group and child
	 * counts.
	 */
	private void setListExpan() {
		try {
			setListHeader();
		} catch (WSError e) {
			mWSError = e;
		}
		if (mWSError == null) {
			mainAdapter = new MainAdapter(MainIndex.this, StaticString.groups,
					StaticString.childs);
			mainAdapter.mainIndex = MainIndex.this;
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, small enough for int arithmetic
	 * before it is widened to long.
	 */
	private final long AUTO_DEL_CACHE_TIME = 3 * 24 * 60 * 60 * 1000;
	/**
	 * isDownRefreshing is true while a pull refresh runs (set by onRefresh or loading, cleared by
	 * onRefreshComplete); while it is set, onTouchEvent ignores pulls and the handler's empty and
	 * error cases finish the pull instead of showing the refresh button. isUpRefreshing blocks
	 * repeated scroll-end callbacks.
	 */
	private boolean isDownRefreshing = false;
	private boolean isUpRefreshing = false;

	/**
	 * Must run after setContentView, since it looks up the layout's views, and before any load,
	 * since it fills displayMetrics, which setStringLength reads, and creates progressDialog.
	 */
	private void setInit() {
		((TextView) this.findViewById(R.id.titleMain)).setText("示例社区");
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The 10 px taken off here is the same margin that setStringLength subtracts.
		StaticString.dmWidth = displayMetrics.widthPixels - 10;
		linearlayout = (LinearLayout) this.findViewById(R.id.main_space);
		list = (ExpandableListView) this.findViewById(android.R.id.list);
		// init adds the pull header first, so it comes before the online-count header that
		// MainRunnable checks for.
		init(this);

		jiaye = ((Button) findViewById(R.id.login));
		mRefresh = ((Button) findViewById(R.id.refresh));

		linearlayout.setBackgroundResource(R.drawable.tab_select);
		jiaye.setVisibility(View.VISIBLE);
		// 初始化是否有重新登录的账号
		jiaye.setText("登录");
		StaticString.appData.getUserName();
		// A user name ending in "guest" means no one is logged in; otherwise toButton opens
		// JiayeIndex instead of LoginActivity, and the label changes to match.
		if (!StaticString.appData.getUserName().endsWith("guest")) {
			jiaye.setText("家页");
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(this.getString(R.string.ProgressDialog_title));
		progressDialog.setMessage(this
				.getString(R.string.ProgressDialog_message));
		progressDialog.setCanceledOnTouchOutside(false);
		// Covers the case with no shared data; onCreate shows the dialog itself when shared data
		// exists but is stale.
		if (StaticString.groups == null || StaticString.childs == null
				|| StaticString.data == null || StaticString.data.size() <= 0)
			progressDialog.show();

		Log.e("", "huilai le ");
		// The refresh button is visible only after a failed load. A tap hides it and starts a new
		// MainRunnable, unless the dialog is already showing, so this button cannot start a second
		// load while one is in progress.
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MainIndex.this);
					progressDialog.setTitle(MainIndex.this.getString(R.string.ProgressDialog_title));
					progressDialog.setMessage(MainIndex.this
							.getString(R.string.ProgressDialog_message));
					progressDialog.setCanceledOnTouchOutside(false);
				}
				if (!progressDialog.isShowing()){
					progressDialog.show();
					mRefresh.setVisibility(View.GONE);
					Thread thread = new Thread(new MainRunnable());
					thread.start();
				}
			}
		});
	}

	/**
	 * Click target named in the layout: it passes the view to each handler in turn, and each
	 * checks the view's id itself; toButton handles the contact and login buttons and ignores any
	 * other id.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toClub(target);
	}

	/**
	 * Updates the login button text and may clear caches in the background. Except on the first
	 * resume after onCreate, it reloads data that is missing or at least 30 minutes old.
	 */
	@Override
	public void onResume() {
		Log.e("", "huilai le onresume");
		super.onResume();
		MobclickAgent.onResume(this);
		if (!StaticString.appData.getUserName().endsWith("guest")) {
			jiaye.setText("家页");
		} else {
			jiaye.setText("登录");
		}
		// Cleans at most once per AUTO_DEL_CACHE_TIME. The timestamp is stored before deleting, so
		// the first run (stored value 0) cleans, and the next clean waits three days.
		new Thread() {
			@Override
			public void run() {
				SharedPreferences mPreferences = PreferenceManager
						.getDefaultSharedPreferences(MainIndex.this);
				long lastCleanCacheTime = mPreferences.getLong(
						"lastCleanCacheTime", 0);
				if (System.currentTimeMillis() - lastCleanCacheTime > AUTO_DEL_CACHE_TIME) {
					Log.d(TAG, "auto delete cache");
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putLong("lastCleanCacheTime",
							System.currentTimeMillis()).commit();
					// 删除缓存
					SystemUtil.delChatExceptCache();
				}
			}
		}.start();
		
		if(isoncreate)
		{
			Log.e("", "isoncreate  onresume create");
		}
		else{
		
		long time = System.currentTimeMillis();
		long timepre = StaticString.getMaintime();
		if (StaticString.groups != null && StaticString.childs != null
				&& StaticString.data != null && StaticString.data.size() > 0
				&& time - timepre < 1800000) {
			Log.e("", "isoncreate  onresume < 1");
		} else{
			// A visible refresh button means the first load failed, and the adapter or headers may
			// not exist yet, so the full MainRunnable runs. Otherwise only data and counts are
			// reloaded, and handler case 6 updates the existing adapter and header.
			if (mRefresh.getVisibility() == View.VISIBLE) {
				Log.e("", "isoncreate  onresume create faild");
				progressDialog.show();
				Thread thread = new Thread(new MainRunnable());
				thread.start();
			}else
			{
				Log.e("", "isoncreate  onresume refresh");
				progressDialog.show();
				// Errors here go to case 0, which only shows the tip; unlike LOADING, it leaves
				// the refresh button hidden and the pull header alone.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							getGroupData();
							getChildData();
							getListHeaderData();
						} catch (WSError e) {
							mWSError = e;
						}
						if (mWSError != null) {
							handler.sendEmptyMessage(0);
						} else if (StaticString.childs.size() == 0) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(6);
						}
					}
				}).start();
			}
		}
		}
	}

	/**
	 * Opens ContactUs for the footer button. The login button opens LoginActivity for a guest and
	 * JiayeIndex otherwise, both with the same "name" extra.
	 */
	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.button:
			Intent contact = new Intent();
			contact.setClass(MainIndex.this, ContactUs.class);
			StaticString.myStartActivity(contact, this, false);
			break;
		case R.id.login:
			if (StaticString.appData.getUserName().endsWith("guest")) {
				Intent login = new Intent();
				login.putExtra("name", "示例社区");
				login.setClass(MainIndex.this, LoginActivity.class);
				StaticString.myStartActivity(login, this, false);
			} else {
				Intent jiaye = new Intent();
				jiaye.putExtra("name", "示例社区");
				jiaye.setClass(MainIndex.this, JiayeIndex.class);
				StaticString.myStartActivity(jiaye, this, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the clicked view and this activity to the matching StaticString helper; the methods
	 * below do the same for their own helpers.
	 */
	private void toYimin(View target) {
		StaticString.myStartToYimin(target, this);
	}
	private void toClub(View target) {
		StaticString.myStartToClub(target, this);
	}
	private void toNews(View target) {
		StaticString.myStartToNews(target, this);
	}

	private void toDiscuss(View target) {
		StaticString.myStartToDiscuss(target, this);
	}

	private void toForum(View target) {
		StaticString.myStartToForum(target, this);
	}

	/**
	 * The group position picks the destination: 1 (hot boards) opens ArticleList, 2 (hot clubs)
	 * first looks the club up on a worker thread, and 0, 3 and 4 open ShowContent. Returning false
	 * leaves the list's default click handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			final int groupPosition, final int childPosition, long id) {
		if (groupPosition == 1) {
			gotoArticleList(groupPosition, childPosition);
		} else if (groupPosition == 2) {
			gotoClubHome(groupPosition, childPosition);
		} else {
			gotoShowContent(groupPosition, childPosition);
		}
		return false;
	}

	/**
	 * Reads the clicked club's club_name from the group's raw JSON and requests its detail off the
	 * UI thread. Success posts the response as message 7 for handleClubPermisonJsonResult; a
	 * parse, JSON or request failure stores mWSError and posts 8. arg2 is not set, so the handler
	 * passes 0 as pos.
	 */
	private void gotoClubHome(final int groupPosition, final int childPosition) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					MainIndex.this.jsonArray = new JSONArray(
							StaticString.data.get(groupPosition));
					JSONObject jsonObject = (JSONObject) MainIndex.this.jsonArray
							.get(childPosition);

					JSONObject result = MainIndex.this.logicProxy
							.requestClubDetail("", jsonObject
									.getString("club_name"), 0);
					Message msg = new Message();
					msg.what = 7;
					msg.obj = result;
					handler.sendMessage(msg);
					// Returning here skips the error branch below, which tests the shared
					// mWSError.
					return;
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
				if (mWSError != null) {
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Passes the ids of every item in the group, not just the clicked one, with childPosition as
	 * the starting index. If parsing fails partway, the lists hold the ids read so far and the
	 * activity still starts.
	 */
	private void gotoShowContent(int groupPosition, int childPosition) {

		try {
			board_id = new ArrayList<Integer>();
			group_id = new ArrayList<Integer>();
			jsonArray = new JSONArray(StaticString.data.get(groupPosition));
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(j);
				board_id.add(jsonObject.getInt("boardID"));
				group_id.add(jsonObject.getInt("groupID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent showContent = new Intent();
		showContent.putIntegerArrayListExtra("boardID", board_id);
		showContent.putIntegerArrayListExtra("groupID", group_id);
		showContent.putExtra("position", childPosition);
		showContent.putExtra("name", "首页");
		showContent.setClass(MainIndex.this, ShowContent.class);
		StaticString.myStartActivity(showContent, MainIndex.this, false);

	}

	/**
	 * Reads boardID through getString and Integer.parseInt, and the board name as the title bar;
	 * on a JSON error it logs, and no activity starts.
	 */
	private void gotoArticleList(int groupPosition, int childPosition) {

		try {
			JSONArray jsonArray = new JSONArray(
					StaticString.data.get(groupPosition));
			JSONObject jsonObject = (JSONObject) jsonArray.get(childPosition);
			int board_board_id = Integer.parseInt(jsonObject
					.getString("boardID"));
			String titleBar = jsonObject.getString("BoardsName");
			Intent hotArticle = new Intent();
			hotArticle.putExtra("boardID", board_board_id);
			hotArticle.putExtra("titlebar", titleBar);
			hotArticle.putExtra("name", "首页");
			hotArticle.setClass(MainIndex.this, ArticleList.class);
			StaticString.myStartActivity(hotArticle, MainIndex.this, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parallel arrays indexed by group position: getChildData sends reqType[j] for group
	 * groupName[j], and onChildClick and getOneOfChilds rely on the same order (1 hot boards, 2
	 * hot clubs).
	 */
	private final String[] reqType = new String[] { "0101", "0104", "0106",
			"0102", "0103" };
	private final String[] groupName = new String[] { "置顶文章",
			"当前热门版面", "当前热门俱乐部", "十大热门话题", "十大推荐文章" };

	/**
	 * Does a full load on the calling thread, from group titles through adapter creation, and
	 * drops any WSError without reporting it. Unlike MainRunnable, it adds the footer and header
	 * without first checking whether they exist.
	 */
	public void run() {
		try {
			getGroupData();
			getChildData();
			setListFoot();
			setListHeader();
			setListData();
		} catch (WSError e) {

		}
	}

	/**
	 * Replaces StaticString.groups with five fresh maps of the fixed names and makes no request.
	 * It must run before getChildData, which loops over StaticString.groups.
	 */
	private void getGroupData() throws WSError {
		ssGroups = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 5; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("group", groupName[i]);
			ssGroups.add(group);
		}
		StaticString.groups = ssGroups;
	}

	/**
	 * Sends one request per group, in group order, and builds both the raw data list and the
	 * display rows. StaticString.data and childs are replaced only after every group parses, so a
	 * failure leaves the previous lists in place, though groups has already been replaced.
	 */
	private void getChildData() throws WSError {
		ssData = new ArrayList<String>();
		ssChilds = new ArrayList<List<Map<String, String>>>();
		try {
			for (int j = 0; j < StaticString.groups.size(); j++) {
				child = new ArrayList<Map<String, String>>();
				JSONObject result = logicProxy.requestComm(reqType[j]);
				Log.e("", "request  + result " + reqType[j] + " /////" + result);
				// Keeps the raw array text, so click handlers can later re-parse the item at a
				// row's position.
				ssData.add(result.getString("data"));
				jsonArray = new JSONArray(ssData.get(j));

				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> childData = new HashMap<String, String>();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// The label depends on the group: board name with online count for group 1,
					// club_cname for group 2, title otherwise. For example, board "Abc" with 12
					// online as the third item becomes "3.Abc(12)" before trimming.
					if (j == 1) {
						title = jsonObject.getString("BoardsName") + "("
								+ jsonObject.getString("currentOnline") + ")";
					} else if (j == 2) {
						title = jsonObject.getString("club_cname");
					} else {
						title = jsonObject.getString("title");
					}
					title = i + 1 + "." + title;
					title = setStringLength(title);
					childData.put("child", title);
					child.add(childData);
				}
				ssChilds.add(child);
			}
			StaticString.data = ssData;
			StaticString.childs = ssChilds;
		} catch (ParseException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	/**
	 * Fits a label to the screen width minus 10 px, measured at text size 18. It drops one
	 * character at a time from the end, adds an ellipsis and returns the first version narrower
	 * than the limit. On a 480 px screen the limit is 470, so a 500 px label of 40 characters is
	 * tried at 39, 38 and so on. If nothing fits, the one-character version is returned.
	 */
	private String setStringLength(String title) {
		Paint paint = new Paint();
		paint.setTextSize(18);
		float strWidth = paint.measureText(title);
		float scr = displayMetrics.widthPixels - 10;
		if (strWidth >= scr) {
			int lenth = title.length();
			for (int k = lenth - 1; k > 0; k--) {
				title = title.substring(0, k) + "…";
				if (paint.measureText(title) < scr) {
					return title;
				}
			}
		}
		return title;
	}

	/**
	 * Reloads one group on a worker thread and swaps it into the shared lists in place. It
	 * replaces progressDialog with a new dialog, then posts 2 to redraw, 5 when the group came
	 * back empty, or 0 on failure; the success test relies on handler having cleared any earlier
	 * error.
	 */
	public void flushData(final int position) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(this.getString(R.string.ProgressDialog_title));
		progressDialog.setMessage(this
				.getString(R.string.ProgressDialog_message));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					getOneOfChilds(position);
				} catch (WSError e) {
					mWSError = e;
				}
				if (mWSError == null) {
					// The adapter gets the same list objects that getOneOfChilds changed by set,
					// so notifyDataSetChanged in case 2 or 5 shows the new rows.
					mainAdapter.groups = StaticString.groups;
					mainAdapter.childs = StaticString.childs;
					if (StaticString.childs.get(position).size() == 0) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the UI thread, so messages posted from workers run there.
	 * Codes: 0 error tip, 1 first display, 2 single-group redraw, 3 no data, 4 (LOADING) load
	 * error, 5 single group empty, 6 refreshed data and counts, 7 club detail, 8 club lookup
	 * error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores messages that arrive once the activity is finishing, so no dialog or adapter
			// on a closing screen is touched.
			if (!isFinishing()) {
				switch (msg.what) {
				case 0:
					// 数据异常
					StaticString.closeDialog(progressDialog);
					Toast.makeText(MainIndex.this, mWSError.getTip(MainIndex.this),
							Toast.LENGTH_LONG).show();
					mWSError = null;
					break;

				case 1:
					// 显示 :
					StaticString.closeDialog(progressDialog);
					setListAdapter(mainAdapter);

					// Expands every group. Hiding the refresh button and storing the load time
					// starts the 30-minute reuse window checked in onCreate and onResume.
					int groupCount = mainAdapter.getGroupCount();
					if (StaticString.childs.size() > 0) {
						for (int i = 0; i < groupCount; i++)
							list.expandGroup(i);
					}
					mRefresh.setVisibility(View.GONE);
					StaticString.setMaintime(System.currentTimeMillis());
					
					// Also resets the pull header when this load came from a pull.
					onRefreshComplete();
					break;

				case 2:
					// 刷新最新的部分
					StaticString.closeDialog(progressDialog);
					mainAdapter.notifyDataSetChanged();
					break;

				case 3:
					// 显示服务器端 数据为空 ：
					StaticString.closeDialog(progressDialog);
					Toast.makeText(MainIndex.this, R.string.no_data,
							Toast.LENGTH_LONG).show();
					// During a pull refresh, the pull is finished instead of the refresh button
					// being shown, since onRefresh treats a visible button as a failed first load.
					if(!isDownRefreshing)
					mRefresh.setVisibility(View.VISIBLE);
					else
						onRefreshComplete();
					break;

				case LOADING:
					// 显示异常日志
					StaticString.closeDialog(progressDialog);
					Toast.makeText(MainIndex.this, mWSError.getTip(MainIndex.this),
							Toast.LENGTH_LONG).show();
					if(!isDownRefreshing)
					mRefresh.setVisibility(View.VISIBLE);
					else
						onRefreshComplete();
					mWSError = null;
					break;

				case 5:
					// 刷新最新 数据为空
					StaticString.closeDialog(progressDialog);
					Toast.makeText(MainIndex.this, R.string.no_data,
							Toast.LENGTH_LONG).show();
					mainAdapter.notifyDataSetChanged();
					break;
				case 6:
					if (progressDialog != null && progressDialog.isShowing()) {
						StaticString.closeDialog(progressDialog);
					}
					mRefresh.setVisibility(View.GONE);
					// holder must be the header's holder here; the footer's holder has no text
					// views.
					holder.textView1.setText("在线用户(" + StaticString.onLineNum + ")");
					String str = "示例约会(" + StaticString.onLineFriend + ")";
					// Each span covers the whole string: the click span opens the link, with
					// yellow text and a transparent background.
					SpannableString ss = new SpannableString(str);
					ClickableSpan mClickableSpan = new NoLineClickSpan(
							"http://www.friends.example");
					ss.setSpan(mClickableSpan, 0, str.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,
							str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					ss.setSpan(new BackgroundColorSpan(0x00000000), 0,
							str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.textView2.setText(ss);
					holder.textView2.setMovementMethod(LinkMovementMethod
							.getInstance());
					mainAdapter.groups = StaticString.groups;
					mainAdapter.childs = StaticString.childs;
					mainAdapter.notifyDataSetChanged();

					StaticString.setMaintime(System.currentTimeMillis());
					
					onRefreshComplete();
					break;
				case 7:
					handleClubPermisonJsonResult((JSONObject) msg.obj, msg.arg2);
					break;
				case 8:
					StaticString.closeDialog(progressDialog);
					if(!isDownRefreshing)
						mRefresh.setVisibility(View.VISIBLE);
					Toast.makeText(MainIndex.this, mWSError.getTip(MainIndex.this),
							Toast.LENGTH_LONG).show();
					mWSError = null;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Result 1 grants access: the first item of the data array becomes a Club, which is passed to
	 * ClubHome. Result 6 shows the wait_join_in_club tip; any other code shows the server's
	 * exception_desc. A missing key or a malformed array shows a parse tip as a toast.
	 */
	void handleClubPermisonJsonResult(JSONObject result, int pos) {
		try {
			if (result.getInt("result") == 1) {
				Intent clubHome = new Intent();
				String dataString = result.getString("data");
				JSONObject jsonObject = (JSONObject) new JSONArray(dataString)
						.get(0);
				Club club = new Club();
				club.setId(jsonObject.getString("CLUB_ID"));
				club.setCnName(jsonObject.getString("CLUB_CNAME"));
				club.setEName(jsonObject.getString("CLUB_NAME"));
				club.setCreateId(jsonObject.getString("CLUB_OWNER"));
				club.setLogo(jsonObject.getString("CLUB_IMG"));
				club.setDescrpiton(jsonObject.getString("CLUB_DESC"));
				club.setMemberCount(jsonObject.getString("CLUB_MEMBER_TOTAL"));
				club.setArticleCount(jsonObject.getString("CLUB_TOTAL"));
				club.setUserType(jsonObject.getString("MEMBER_TYPE"));
				club.setCreateTime(jsonObject.getString("CLUB_CREATETIME"));
				club.setJoinType(jsonObject.getString("CLUB_JOINWAY"));
				club.setCategory(jsonObject.getString("CLUB_GROUP"));
				club.setPostLimit(jsonObject.getString("CLUB_POST"));
				club.setThemeCount(jsonObject.getString("THEME_COUNT"));
				clubHome.putExtra("club", club);
				clubHome.putExtra("name", "当前热门俱乐部");

				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(MainIndex.this, ClubHome.class);
				// Started with startActivity directly, unlike the other navigation here, which
				// goes through StaticString.myStartActivity.
				MainIndex.this.startActivity(clubHome);
			} else if (result.getInt("result") == 6) {
				showTipDialog(getString(R.string.SC_TIP),
						getString(R.string.wait_join_in_club));
			} else {
				showTipDialog(getString(R.string.SC_TIP),
						result.getString("exception_desc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MainIndex.this, new WSError(e.getMessage(), WSError.PARSE).getTip(MainIndex.this),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The OK listener is empty; pressing the button still dismisses the dialog, as AlertDialog
	 * buttons do by default.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/**
	 * Refetches one group and replaces its rows and raw data by index, so StaticString.childs and
	 * data must already hold an entry at position. Group 1 rows use board name and count; any
	 * other position uses the title key.
	 */
	private void getOneOfChilds(int position) throws WSError {
		try {
			child = new ArrayList<Map<String, String>>();
			JSONObject result = logicProxy.requestComm(reqType[position]);
			jsonArray = new JSONArray(result.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> childData = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				if (position == 1) {
					title = jsonObject.getString("BoardsName") + "("
							+ jsonObject.getString("currentOnline") + ")";
				} else {
					title = jsonObject.getString("title");
				}
				title = i + 1 + "." + title;
				title = setStringLength(title);
				childData.put("child", title);
				child.add(childData);
			}
			StaticString.childs.set(position, child);
			StaticString.data.set(position, result.getString("data"));
		} catch (ParseException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			throw e;
		}
	}

	/**
	 * Runs on the worker thread after a full load. An empty child list posts 3, and a group/child
	 * count mismatch posts LOADING with a data error; otherwise a new adapter over the shared
	 * lists is built here and handed to the UI thread by message 1.
	 */
	private void setListData() {
		if (StaticString.childs.size() == 0) {
			handler.sendEmptyMessage(3);
		} else {
			Log.e("", "newschildscontent groupssize " + StaticString.groups.size()
					+ " childssize    " + StaticString.childs.size());
			if (StaticString.groups.size() == StaticString.childs.size()) {
				mainAdapter = new MainAdapter(MainIndex.this, StaticString.groups,
						StaticString.childs);
				mainAdapter.mainIndex = MainIndex.this;
				handler.sendEmptyMessage(1);
			} else {
				mWSError = new WSError("数据异常，请重试。", WSError.DATA);
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Stores the counts from the first element of the response's data array in StaticString;
	 * handler case 6 or setListHeader1 displays them later. A missing key or an empty array
	 * becomes a parse WSError.
	 */
	private void getListHeaderData() throws WSError {
		try {
			JSONObject result = logicProxy.getOnlineNum();
			Log.e("", "onlinenumber " + result.toString());
			result = result.getJSONArray("data").getJSONObject(0);
			Log.e("", "onlinenumber " + result.toString());
			StaticString.onLineNum = result.getInt("onlineNum");
			StaticString.onLineFriend = result.getInt("jyNum");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
	}

	/**
	 * Builds the online-count header from the counts last stored in StaticString, with no request,
	 * so it can run on the UI thread. Tapping the user count opens OnlineUser; the second line is
	 * a yellow link with no underline.
	 */
	private void setListHeader1() throws WSError {
		holder = new ViewHolder();
		inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater1.inflate(R.layout.main_head, null);
		holder.textView1 = (TextView) view.findViewById(R.id.bbs_online);
		holder.textView2 = (TextView) view.findViewById(R.id.jy_online);
		holder.textView1.setTextColor(Color.YELLOW);
		holder.textView1.setText("在线用户(" + StaticString.onLineNum
				+ ")");
		String str = "示例约会(" + StaticString.onLineFriend
				+ ")";
		SpannableString ss = new SpannableString(str);
		ClickableSpan clickSpan = new NoLineClickSpan(
				"http://www.friends.example");

		ss.setSpan(clickSpan, 0, str.length(),
				SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,
				str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new BackgroundColorSpan(0x00000000), 0, str.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.textView2.setText(ss);
		holder.textView2.setMovementMethod(LinkMovementMethod.getInstance());
		holder.textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contact = new Intent();
				contact.setClass(MainIndex.this, OnlineUser.class);
				StaticString.myStartActivity(contact, MainIndex.this, false);
			}
		});

		list.addHeaderView(view);
	}
	/**
	 * Same header as setListHeader1, but it fetches the counts first and stores them in
	 * StaticString. Only the click span styles the second line here, and its updateDrawState
	 * paints the text yellow.
	 */
	private void setListHeader() throws WSError {
		holder = new ViewHolder();
		inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater1.inflate(R.layout.main_head, null);
		holder.textView1 = (TextView) view.findViewById(R.id.bbs_online);
		holder.textView2 = (TextView) view.findViewById(R.id.jy_online);
		try {
			JSONObject result = logicProxy.getOnlineNum().getJSONArray("data")
					.getJSONObject(0);
			holder.textView1.setTextColor(Color.YELLOW);
			holder.textView1.setText("在线用户(" + result.getInt("onlineNum")
					+ ")");
			StaticString.onLineNum = result
					.getInt("onlineNum");
			String str = "示例约会(" + result.getInt("jyNum") + ")";
			StaticString.onLineFriend = result.getInt("jyNum");
			SpannableString ss = new SpannableString(str);
			ClickableSpan clickSpan = new NoLineClickSpan(
					"http://www.friends.example");
			
			ss.setSpan(clickSpan, 0, str.length(),
					SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.textView2.setText(ss);
			holder.textView2.setMovementMethod(LinkMovementMethod.getInstance());
			holder.textView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent contact = new Intent();
					contact.setClass(MainIndex.this, OnlineUser.class);
					StaticString.myStartActivity(contact, MainIndex.this, false);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		// Reached only if the counts parsed, so a failed fetch adds no header, and a later
		// MainRunnable can add it.
		list.addHeaderView(view);
	}

	/**
	 * Adds the contact footer; its button has id R.id.button, which toButton sends to ContactUs.
	 * It replaces holder, so it must run before a header builder.
	 */
	private void setListFoot() {
		holder = new ViewHolder();
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.jiaye_foot, null);
		holder.button = (Button) view.findViewById(R.id.button);
		// Resource 0 removes the button's background drawable.
		holder.button.setBackgroundResource(0);
		holder.button.setText("联系我们");
		list.addFooterView(view);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item id 0 opens Preferences; every item is also passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			StaticString.myStartActivity(new Intent(this, Preferences.class),
					this, false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies saved preferences into StaticString.config, with defaults on first launch: no
	 * remembered password, no auto login, text size "15" and download mode "0".
	 */
	private void initConfig() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		StaticString.config
				.setRememberPassword(sp.getBoolean("remember_password", false));
		StaticString.config.setAutoLogin(sp.getBoolean("auto_login", false));
		// 字体大小
		StaticString.config.setTextSize(sp.getString("text_size", "15"));
		StaticString.config.setLoadImageType(sp.getString("down_pic", "0"));
	}
	

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}
	/**
	 * Sets up the pull header: measures it, hides it with a negative top padding equal to its
	 * height, and adds it as a non-selectable header. The list's touches go to this activity's
	 * onTouchEvent, where the pull gesture is tracked.
	 */
	private void init(Context context) {
		
		    list.setCacheColorHint(context.getResources().getColor(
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

		    measureView(headView);

		    headContentHeight = headView.getMeasuredHeight();
		    headContentWidth = headView.getMeasuredWidth();

		    headView.setPadding(0, -1 * headContentHeight, 0, 0);
		    headView.invalidate();

		    Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		    list.addHeaderView(headView, null, false);
		    list.setOnScrollListener(this);
		    list.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The returned value decides whether the list also consumes the event;
					// Activity.onTouchEvent normally returns false, so the list still scrolls.
					return onTouchEvent(event);
				}
			});
		    // Turns the arrow by -180 degrees about its centre in 250 ms and keeps the end angle;
		    // reverseAnimation turns it back in 200 ms.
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

	    /**
	     * Shows the header in its refreshing form and marks a pull refresh as running, without
	     * starting any load; onRefreshComplete undoes both.
	     */
	    public void loading() {
	        state = REFRESHING;
	        changeHeaderViewByState();
	        isDownRefreshing = true;
	    }


	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the headers and the footer, so this fires when the last row, the
		// footer, is visible as scrolling stops.
		if (onScrollEndListener != null && !isUpRefreshing && !isDownRefreshing) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				startScrollEndRefresh();
			}
		}
	}
	
	public void startScrollEndRefresh() {
		// Set before calling out, so further scroll-state changes cannot fire the listener again
		// until setUpRefreshing(false).
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

    /**
     * Drives the pull-header state machine from list touches. DOWN, or the first MOVE at the top
     * of the list, records startY; MOVE compares the drag, divided by RATIO, with the header
     * height; UP either drops back to DONE or starts a refresh. While a pull refresh runs, events
     * go straight to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
    	if(isDownRefreshing )
    	{
    		return super.onTouchEvent(event);
    	}else{
        switch(event.getAction()){
        	case MotionEvent.ACTION_DOWN:
        		if(firstItemIndex == 0 && !isRecored){
                    isRecored = true;
                    startY = (int)event.getY();
                    Log.v(TAG, "在down时候记录当前位置‘");
        		}
        		break;
        	case MotionEvent.ACTION_UP:
        		
        		// Only an armed header starts a refresh on release; a partial pull just hides the
        		// header again.
        		if(state != REFRESHING && state != LOADING){
        			if(state == DONE){
        				
        			}
        			if(state == PULL_To_REFRESH){
        				state = DONE;
            		    changeHeaderViewByState();
            		    
                        Log.v(TAG, "由下拉刷新状态，到done状态");
        			}
        			if(state == RELEASE_To_REFRESH){
        				state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
            		    
                        Log.v(TAG, "由松开刷新状态，到done状态");
        			}
        		}
        		
                isRecored = false;
                isBack = false;
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		int tempY = (int)event.getY();
        		
        		// A drag that begins lower in the list starts tracking once the top row is
        		// reached, taking that point as startY.
        		if(!isRecored && firstItemIndex == 0){
        			Log.v(TAG, "在move时候记录下位置");
        			
            		isRecored = true;
            		startY = tempY;
        		}
        		// The state blocks run in order on each move, so one move can go from DONE to
        		// PULL_To_REFRESH. With a 60 px header, a 90 px drag gives padding -60 + 30 = -30,
        		// and a drag of 180 px or more arms RELEASE_To_REFRESH on the next move.
        		if(state != REFRESHING && isRecored && state != LOADING){
        			
        			// 可以松手去刷新了
        			if(state == RELEASE_To_REFRESH){
        				
        				
        				// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
        				if((tempY - startY)/RATIO < headContentHeight && (tempY - startY) > 0){
	        				state = PULL_To_REFRESH;
	        				changeHeaderViewByState();
	        				
	        				Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
        				}
        				// 一下子推到顶了
        				else if(tempY - startY <= 0){
	        				state = DONE;
	        				changeHeaderViewByState();
	        				
	        				Log.v(TAG, "由松开刷新状态转变到done状态");
        				}
        			}
        			// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
        			if(state == PULL_To_REFRESH){
        				
        				// 下拉到可以进入RELEASE_TO_REFRESH的状态
        				if((tempY - startY)/RATIO >= headContentHeight){
        					state = RELEASE_To_REFRESH;
        					// isBack makes the next fall back to PULL_To_REFRESH play the reverse
        					// arrow animation.
        					isBack = true;
        					changeHeaderViewByState();
        					
        					Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
        				}
        				// 上推到顶了
        				else if(tempY - startY <= 0){
        					state = DONE;
        					changeHeaderViewByState();
        					
        					Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
        				}
        			}
        			
        			// done状态下
        			if(state == DONE){
        				if(tempY - startY > 0){
        					state = PULL_To_REFRESH;
        					changeHeaderViewByState();
        				}
        			}
        			
        			// 更新headView的size
        			if(state == PULL_To_REFRESH){
        				// Padding rises from -headContentHeight towards 0 as the drag lengthens,
        				// revealing the header gradually.
        				headView.setPadding(0, -1 * headContentHeight + (tempY - startY)/RATIO, 0, 0);

        			}
        			
        			// 更新headView的paddingTop
        			if(state == RELEASE_To_REFRESH){
        				// Past the threshold the padding is zero or more, so the header moves down
        				// with extra space above it.
        				headView.setPadding(0, (tempY - startY)/RATIO - headContentHeight, 0, 0);
        			}
        			
        		}
        		
        		break;
        }
        
        return super.onTouchEvent(event);
    	}
    }

    // 当状态改变时候，调用该方法，以更新界面
    private void changeHeaderViewByState() {
        // DONE hides the header 4 px beyond its height, and REFRESHING sets padding 0 so it stays
        // fully shown while loading; the pull states leave the padding to onTouchEvent.
        switch (state) {
        case RELEASE_To_REFRESH:
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextview.setVisibility(View.VISIBLE);
            lastUpdatedTextView.setVisibility(View.VISIBLE);

            arrowImageView.clearAnimation();
            // The rotation keeps its end angle, so the arrow stays turned until PULL_To_REFRESH or
            // DONE clears it.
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

            headView.setPadding(0, 0, 0, 0);

            progressBar.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextview.setText("正在刷新...");
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            break;
        case DONE:
            headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

            progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            // DONE resets the arrow image but not its visibility, which REFRESHING set to GONE;
            // PULL_To_REFRESH makes it visible again.
            arrowImageView.setImageResource(R.drawable.goicon);
            tipsTextview.setText("下拉刷新");
            lastUpdatedTextView.setVisibility(View.VISIBLE);
            break;
        }
    }

    public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Called from handler case 1, case 6 and the empty and error cases during a pull. It hides the
     * header, stamps the last update time in the device locale and allows new pulls.
     */
    public void onRefreshComplete() {
        state = DONE;
        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        changeHeaderViewByState();
        isDownRefreshing =false;
    }

    private void onRefresh() {
    	isDownRefreshing =true;
        // A visible refresh button means the first load failed. In that case a pull starts no
        // background reload and only resets the header and clears the flag.
        if (mRefresh.isShown()) {
        	isDownRefreshing =false;
        	state = DONE;
        	changeHeaderViewByState();
        } else {
            // Same reload as the resume path, but errors post LOADING, which ends the pull through
            // onRefreshComplete; success posts 6.
            new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					getGroupData();
    					getChildData();
    					getListHeaderData();
    				} catch (WSError e) {
    					mWSError = e;
    				}
    				if (mWSError != null) {
    					handler.sendEmptyMessage(4);
    				} else if (StaticString.childs.size() == 0) {
    					handler.sendEmptyMessage(3);
    				} else {
    					handler.sendEmptyMessage(6);
    				}
    			}
    		}).start();
        }
    }

    // “估计”headView的width以及height
    private void measureView(View child) {
        // Measures the header before layout, so init can read its height. A view inflated with a
        // null parent has no layout params, so fill-parent width and wrap-content height are
        // assumed. A positive layout height is used exactly; otherwise the height is
        // unconstrained, so the view reports its natural size.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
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
     * Must be called with false once the scroll-end load finishes, or onScrollStateChanged will
     * not fire the callback again.
     */
    public void setUpRefreshing(boolean isUpRefreshing) {
        this.isUpRefreshing = isUpRefreshing;
    }

    public boolean isDownRefreshing() {
        return isDownRefreshing;
    }

    /**
     * Setting true makes onTouchEvent ignore pulls until it is cleared here or by
     * onRefreshComplete.
     */
    public void setDownRefreshing(boolean isDownRefreshing) {
        this.isDownRefreshing = isDownRefreshing;
    }

	/**
	 * Link span drawn yellow with no underline. A click opens the stored text as a URI with
	 * ACTION_VIEW and tags the intent with this app's package name as the browser application id.
	 */
	public class NoLineClickSpan extends ClickableSpan {
		String text;

		public NoLineClickSpan(String text) {
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.YELLOW);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Uri uri = Uri.parse(text);
			Context context = widget.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID,
					context.getPackageName());
			context.startActivity(intent);
		}
	}

	/**
	 * Full load on a worker thread, used for the first load and for retries. It fetches groups and
	 * children, adds the footer and header only when missing, then lets setListData post the
	 * outcome. An error in any step posts LOADING, which shows the refresh button again unless a
	 * pull is running.
	 */
	private class MainRunnable implements Runnable {

		@Override
		public void run() {
			try {
				getGroupData();
				getChildData();
				// The footer comes before the header for the same reason: holder must end up with
				// the header's text views. A retry adds neither again once it is on the list, as
				// the list may then hold its adapter and only the UI thread may change it.
				if (list.getFooterViewsCount() == 0) {
					setListFoot();
				}
				// The pull header from init is the first header, the online counts the second.
				if (list.getHeaderViewsCount() == 1) {
					setListHeader();
				}
			} catch (WSError e) {
				mWSError = e;
			}
			if (mWSError == null) {
				setListData();
			} else {
				handler.sendEmptyMessage(LOADING);
			}
		}

	}
}
