/*
 * Shows news groups as an expandable list whose children are numbered headline titles fetched
 * through LogicProxy, and opens NewsContent when a headline is tapped. Loaded groups, children,
 * raw JSON and request keys are cached in StaticString fields with a timestamp, and reused while
 * the data is under 30 minutes old. Worker threads fetch groups first and then children, publish
 * everything at once, and post a message code to the handler, which updates the adapter, closes
 * the progress dialog and resets the pull header on the UI thread. Touch events on the list drive
 * a pull-down header through the DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING states,
 * and releasing far enough starts a reload.
 */
package com.talmeria.news;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.JiayeIndex;
import com.talmeria.main.LoginActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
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
 * The activity is its own Runnable: run() is the full reload used at first start, by the refresh
 * button and by onResume after a failed load.
 */
public class NewsIndex extends ExpandableListActivity implements Runnable,
		AbsListView.OnScrollListener {
	private JSONArray jsonArrayGroup = null;
	private ExpandableListView list = null;
	/**
	 * Scratch array reused by getOneOfChilds, getChildData and onChildClick; it is written from
	 * worker threads and from the UI thread.
	 */
	private JSONArray jsonArray = null;
	private LinearLayout linearlayout = null;
	/**
	 * lcNews serves the group list request and lc serves the per-group headline requests.
	 */
	private LogicProxy lcNews = new LogicProxy();
	private LogicProxy lc = new LogicProxy();
	private List<Map<String, String>> child = null;
	private ArrayList<Integer> board_id = null;
	private ArrayList<Integer> group_id = null;
	/**
	 * Null until setListData builds it; handler cases 2 and 6 reuse it by swapping in the cached
	 * lists.
	 */
	private NewsAdapter adapter = null;
	private Button jiaye = null;
	/**
	 * Shown before each load and closed by the handler.
	 */
	private ProgressDialog d;
	private DisplayMetrics dm = null;
	/**
	 * Set by worker threads when a load fails; handler cases 3 and 5 show its tip and reset it to
	 * null.
	 */
	private WSError mWSError = null;
	/**
	 * True from onCreate until the first onPause, so the onResume that follows onCreate does not
	 * start a second load.
	 */
	private boolean isoncreate = true;
	/**
	 * True while a pull-down refresh runs; onTouchEvent ignores gestures until onRefreshComplete
	 * clears it.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set by startScrollEndRefresh and cleared only through setUpRefreshing; while set, no further
	 * scroll-end callback fires.
	 */
	private boolean isUpRefreshing = false;
	private Button mRefresh;

	/**
	 * Staging lists filled by getGroupData and getChildData and copied to StaticString only after
	 * every group has loaded, so a failure part way through leaves the previous cache in place.
	 */
	private ArrayList<Map<String, String>> ssNews_groups;
	private ArrayList<List<Map<String, String>>> ssNews_childs;
	/**
	 * Raw JSON text of each group's headline array, by group index; onChildClick later reads the
	 * IDs from it.
	 */
	private ArrayList<String> ssNews_data;
	private ArrayList<String> ssNew_reqtype;
	/**
	 * Listview is pulling down to refresh
	 */
	private static final int PULL_To_REFRESH = 1;
	/**
	 * The listview is released to refresh
	 */
	private static final int RELEASE_To_REFRESH = 0;
	/**
	 * The listview is refreshing
	 */
	private static final int REFRESHING = 2;
	/**
	 * Done of refresh
	 */
	private static final int DONE = 3;
	/**
	 * Listview is loading
	 */
	private static final int LOADING = 4;

	/**
	 * Finger travel is divided by this to move the header, so a 300px drag moves it 100px.
	 */
	private static final int RATIO = 3;

	// log tag
	private static final String TAG = "listview";

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;

	private TextView lastUpdatedTextView;

	private ImageView arrowImageView;

	private ProgressBar progressBar;

	// anim to rotate a arrow
	private RotateAnimation animation;

	private RotateAnimation reverseAnimation;

	// whether startY has been recorded for the current touch
	private boolean isRecored;

	private int headContentWidth;

	/**
	 * Measured header height: the header is hidden by this much negative top padding, and it is
	 * also the pull distance (after RATIO) needed to reach RELEASE_To_REFRESH.
	 */
	private int headContentHeight;

	/**
	 * Y of the touch where the drag began; recorded only while the first list item is showing.
	 */
	private int startY;

	/**
	 * Kept current by onScroll; a pull can start only when it is 0.
	 */
	private int firstItemIndex;

	/**
	 * One of the state constants above; init starts it at DONE.
	 */
	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH so the next PULL_To_REFRESH plays the reverse arrow
	 * animation.
	 */
	private boolean isBack;

	private PullListView.OnRefreshListener refreshListener;

	/**
	 * Null unless set through setOnScrollEndListener; onScrollStateChanged checks it before use.
	 */
	private OnScrollEndListener onScrollEndListener;

	/**
	 * current online number.
	 */
	private int onLineNum;
	/**
	 * online friend number.
	 */
	private int onLineFriend;

	/**
	 * Runs on the main thread. Codes: 1 full build done, 2 one group reloaded, 3 full load failed,
	 * 5 refresh or group reload failed, 6 refresh succeeded. It returns early for a finishing
	 * activity so its views are not touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (NewsIndex.this.isFinishing())
				return;
			switch (msg.what) {
			case 1:
				StaticString.closeDialog(d);
				// Every group is expanded after the adapter is set, so all headlines are visible
				// at once.
				NewsIndex.this.setListAdapter(adapter);
				mRefresh.setVisibility(View.GONE);
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					list.expandGroup(i);
				}
				NewsIndex.this.onRefreshComplete();
				break;
			case 2:
				StaticString.closeDialog(d);
				// getOneOfChilds replaced one entry inside the StaticString lists, so the adapter
				// is pointed at them again before the redraw.
				adapter.groups = StaticString.news_groups;
				adapter.childs = StaticString.news_childs;
				adapter.notifyDataSetChanged();
				mRefresh.setVisibility(View.GONE);
				NewsIndex.this.onRefreshComplete();
				break;
			case 3:
				d.dismiss();
				// After a failed first load the refresh button is shown for a manual retry; a
				// failed pull-down refresh only resets the header.
				if (!isDownRefreshing) {
					mRefresh.setVisibility(View.VISIBLE);
				} else {
					NewsIndex.this.onRefreshComplete();
				}
				Toast.makeText(NewsIndex.this,
						mWSError.getTip(NewsIndex.this), Toast.LENGTH_LONG)
						.show();
				mWSError = null;
				NewsIndex.this.onRefreshComplete();
				break;
			case 5:
				if (d != null && d.isShowing()) {
					StaticString.closeDialog(d);
				}
				// The adapter is redrawn only for the NO_DATA code; other failures just show the
				// tip.
				if (mWSError.getCode() == WSError.NO_DATA) {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(NewsIndex.this,
						mWSError.getTip(NewsIndex.this), Toast.LENGTH_LONG)
						.show();
				mWSError = null;
				NewsIndex.this.onRefreshComplete();
				break;
			case 6:
				if (d != null && d.isShowing()) {
					StaticString.closeDialog(d);
				}
				mRefresh.setVisibility(View.GONE);
				// adapter is null when no earlier load produced an adapter, so a full one is built.
				// Otherwise the existing adapter is notified.
				if (adapter == null)
					setListData();
				else {
					adapter.groups = StaticString.news_groups;
					adapter.childs = StaticString.news_childs;
					adapter.notifyDataSetChanged();
				}
				NewsIndex.this.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The load is repeated when any cached list is null or the cache is at least 1,800,000 ms
		// old; for example, data fetched 29 minutes earlier is shown straight from the cache via
		// setListData, which posts message 1.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsindex);
		setInit();
		isoncreate = true;
		long time = System.currentTimeMillis();
		long timepre = StaticString.getNewstime();
		if (StaticString.news_childs == null
				|| StaticString.news_groups == null
				|| StaticString.news_data == null || time - timepre >= 30 * 60 * 1000) {
			d.show();
			Log.e("", "huilai le oncreat 数据还在nwes 刷新了数据");
			Thread thread = new Thread(this);
			thread.start();
		} else {
			Log.e("", "huilai le oncreat 数据还在nwes 没有刷新数据");
			setListData();
		}
	}

	private void setInit() {
		// Binds the views, labels the login button by whether the user name ends with "guest",
		// builds the progress dialog and wires the refresh button.
		TextView tView = (TextView) findViewById(R.id.titleMain);
		linearlayout = (LinearLayout) findViewById(R.id.news_space);
		tView.setText("新闻");
		mRefresh = (Button) findViewById(R.id.refresh);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		linearlayout.setBackgroundResource(R.drawable.tab_select);
		jiaye = (Button) findViewById(R.id.login);
		jiaye.setText("登录");
		if (!StaticString.appData.getUserName().endsWith("guest")) {
			jiaye.setText("家页");
		}
		list = (ExpandableListView) findViewById(android.R.id.list);
		// init needs the list found above, because it adds the pull header to that list.
		init(this);
		d = new ProgressDialog(this);
		d.setTitle(getString(R.string.ProgressDialog_title));
		d.setMessage(getString(R.string.ProgressDialog_message));
		d.setCanceledOnTouchOutside(false);
		if (StaticString.news_childs == null
				|| StaticString.news_groups == null
				|| StaticString.news_data == null) {
			Log.e("", "huilai le oncreat 数据不在了news");
			d.show();
		} else {
			Log.e("", "huilai le oncreat 数据还在news");
		}
		Log.e("", "huilai le oncreat");
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRefresh.setVisibility(View.GONE);
				if (d == null) {
					d = new ProgressDialog(NewsIndex.this);
					d.setTitle(getString(R.string.ProgressDialog_title));
					d.setMessage(getString(R.string.ProgressDialog_message));
					d.setCanceledOnTouchOutside(false);
				}
				// A new load starts only if the dialog is not already showing, so repeated clicks
				// do not start parallel loads.
				if (!d.isShowing()) {
					d.show();
					Thread thread = new Thread(NewsIndex.this);
					thread.start();
				}
			}
		});

	}

	/**
	 * Click handler for the navigation views: the view goes to each helper in turn; toButton acts
	 * only on the login id, and the others pass the view to StaticString.
	 */
	public void myClick(View v) throws JSONException, ParseException,
			IOException {
		toButton(v);
		toForum(v);
		toDiscuss(v);
		toMain(v);
		toYimin(v);
		toClub(v);
	}

	/**
	 * Guests go to LoginActivity; a signed-in user goes to JiayeIndex.
	 */
	private void toButton(View v) {
		switch (v.getId()) {
		case R.id.login:
			if (StaticString.appData.getUserName().endsWith("guest")) {
				Intent login = new Intent();
				login.setClass(NewsIndex.this, LoginActivity.class);
				StaticString.myStartActivity(login, NewsIndex.this, false);
			} else {
				Intent jiaye = new Intent();
				jiaye.setClass(NewsIndex.this, JiayeIndex.class);
				StaticString.myStartActivity(jiaye, NewsIndex.this, false);
			}
			break;
		default:
			break;
		}
	}

	private void toYimin(View v) {
		StaticString.myStartToYimin(v, NewsIndex.this);
	}

	private void toClub(View v) {
		StaticString.myStartToClub(v, NewsIndex.this);
	}

	private void toMain(View v) {
		StaticString.myStartToMain(v, NewsIndex.this);
	}

	private void toDiscuss(View v) {
		StaticString.myStartToDiscuss(v, NewsIndex.this);
	}

	private void toForum(View v) {
		StaticString.myStartToForum(v, NewsIndex.this);
	}

	/**
	 * Full load on a worker thread. Groups must load first, because getChildData walks the group
	 * and request type lists that getGroupData builds. On success setListData
	 * posts message 1; on failure message 3 is posted.
	 */
	public void run() {
		try {
			getGroupData();
			getChildData();
		} catch (WSError e) {
			mWSError = e;
		}
		if (mWSError == null) {
			setListData();
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Reloads the headlines of one group, where position indexes StaticString.newReqType; success
	 * posts 2 and failure posts 5. A fresh dialog is built for each call.
	 */
	public void flushData(final int position) {
		d = new ProgressDialog(this);
		d.setTitle(getString(R.string.ProgressDialog_title));
		d.setMessage(getString(R.string.ProgressDialog_message));
		d.setCanceledOnTouchOutside(false);
		d.show();
		new Thread() {
			@Override
			public void run() {
				try {
					getOneOfChilds(position);
				} catch (WSError e) {
					mWSError = e;
				}
				if (mWSError == null) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/**
	 * Needs the StaticString lists to be filled already. Titles are numbered from 1, so the third
	 * item becomes "3." plus its title. An empty result throws NO_DATA before the cache is
	 * touched, so the old headlines remain.
	 */
	private void getOneOfChilds(int position) throws WSError {
		try {
			child = new ArrayList<Map<String, String>>();
			JSONObject result = lc.requestNewsSub(StaticString.newReqType
					.get(position));
			// The response's "data" field holds the headline array as JSON text.
			jsonArray = new JSONArray(result.getString("data"));
			for (int j = 0; j < jsonArray.length(); j++) {
				Map<String, String> childData = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) jsonArray.get(j);
				String title = (j + 1) + "." + jsonObject.getString("title");
				title = setStringLength(title);
				childData.put("child", title);
				child.add(childData);
			}
			if (child.size() == 0) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			StaticString.news_childs.set(position, child);
			StaticString.news_data.set(position, result.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Sends one request per group, in group order, so index i of ssNews_data and ssNews_childs
	 * matches group i. Any failure rethrows before the publish step and the timestamp update, so
	 * the cache and its age stay as they were.
	 */
	private void getChildData() throws WSError {
		ssNews_childs = new ArrayList<List<Map<String, String>>>();
		try {
			ssNews_data = new ArrayList<String>();
			for (int i = 0; i < ssNews_groups.size(); i++) {
				child = new ArrayList<Map<String, String>>();
				JSONObject result = lc.requestNewsSub(ssNew_reqtype
						.get(i));
				ssNews_data.add(result.getString("data"));

				jsonArray = new JSONArray(ssNews_data.get(i));

				for (int j = 0; j < jsonArray.length(); j++) {
					Map<String, String> childData = new HashMap<String, String>();
					JSONObject jsonObject = (JSONObject) jsonArray.get(j);
					String title = (j + 1) + "." + jsonObject.getString("title");
					title = setStringLength(title);
					childData.put("child", title);
					child.add(childData);
				}
				ssNews_childs.add(child);
			}
			// All four lists are published together, keeping their indexes aligned for the
			// adapter, onChildClick and getOneOfChilds.
			StaticString.newReqType = ssNew_reqtype;
			StaticString.news_groups = ssNews_groups;
			StaticString.news_data = ssNews_data;
			StaticString.news_childs = ssNews_childs;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		}
		StaticString.setNewstime(System.currentTimeMillis());
	}

	/**
	 * Titles and reqType values are appended in step, so newReqType.get(i) is the request key for
	 * group i. The group titled "海外" is shown as "国际". Both lists are published by getChildData,
	 * together with the children, once every group has loaded.
	 */
	private void getGroupData() throws WSError {
		ssNews_groups = new ArrayList<Map<String, String>>();
		ssNew_reqtype = new ArrayList<String>();
		String dataString;
		try {
			dataString = lcNews.requestNewsGroup().getString("data");

			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				Map<String, String> group = new HashMap<String, String>();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				if (jsonObject.getString("title").equals("海外")) {
					group.put("group", "国际");
				} else {
					group.put("group", jsonObject.getString("title"));
				}
				ssNew_reqtype.add(jsonObject.getString("reqType"));
				ssNews_groups.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Called from the run() worker, from onCreate and from handler case 6. It builds the adapter
	 * only when the group and child lists are the same size; otherwise it raises a DATA error and
	 * posts 3.
	 */
	private void setListData() {
		Log.e("", "newschildscontent groupssize "
				+ StaticString.news_groups.size() + "  childssize  "
				+ StaticString.news_childs.size());
		if (StaticString.news_groups.size() == StaticString.news_childs.size()) {
			adapter = new NewsAdapter(this, StaticString.news_groups,
					StaticString.news_childs, dm);
			adapter.newsIndex = this;
			handler.sendEmptyMessage(1);
		} else {
			mWSError = new WSError("数据错误，请重试", WSError.DATA);
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Fits a title to the screen width minus 10px, measured with an 18px text paint. A title that
	 * is too wide loses one character at a time from the end, with an ellipsis added, until it
	 * fits; on a 480px screen the limit is 470px. If even one character plus the ellipsis is too
	 * wide, that string is returned.
	 */
	private String setStringLength(String title) {
		Paint paint = new Paint();
		paint.setTextSize(18f);
		float strWidth = paint.measureText(title);
		float scr = dm.widthPixels - 10;
		if (strWidth < scr) {
			return title;
		} else {
			int lenth = title.length();
			for (int i = lenth - 1; i > 0; i--) {
				title = title.substring(0, i) + "…";
				if (paint.measureText(title) < scr) {
					return title;
				}
			}
			return title;
		}
	}

	/**
	 * Rebuilds the boardID and groupID lists for every headline of the clicked group from its raw
	 * JSON, so NewsContent gets the whole group with position selecting one item. On a JSON error
	 * the lists hold only the entries parsed before it.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			board_id = new ArrayList<Integer>();
			group_id = new ArrayList<Integer>();
			jsonArray = new JSONArray(StaticString.news_data.get(groupPosition));
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(j);
				board_id.add(jsonObject.getInt("boardID"));
				group_id.add(jsonObject.getInt("groupID"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent newsContent = new Intent();
		newsContent.putIntegerArrayListExtra("boardID", board_id);
		newsContent.putIntegerArrayListExtra("groupID", group_id);
		newsContent.putExtra("position", childPosition);
		newsContent.putExtra("center", true);
		newsContent.putExtra("name", "新闻");
		newsContent.setClass(NewsIndex.this, NewsContent.class);
		StaticString.myStartActivity(newsContent, NewsIndex.this, false);
		return false;
	}

	@Override
	public void onResume() {
		Log.e("", "huilai le onresume news");
		super.onResume();
		MobclickAgent.onResume(this);
		if (isoncreate) {
			Log.e("", "isoncreate  onresume create");
		} else {
			// Same 30-minute rule as onCreate, checked on every resume after the first pause.
			long time = System.currentTimeMillis();
			long timepre = StaticString.getNewstime();
			if (StaticString.news_childs == null
					|| StaticString.news_groups == null
					|| StaticString.news_data == null
					|| time - timepre >= 30 * 60 * 1000) {
				// A visible refresh button means an earlier load failed, so the full run()
				// rebuilds the adapter; otherwise the refresh thread posts 6 or 5 and reuses the
				// existing adapter.
				if (mRefresh.isShown()) {
					Log.e("", "isoncreate  onresume create faild");
					d.show();
					Thread thread = new Thread(NewsIndex.this);
					thread.start();
				} else {
					Log.e("", "isoncreate  onresume refresh");
					d.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								getGroupData();
								getChildData();
								handler.sendEmptyMessage(6);
							} catch (WSError e) {
								mWSError = e;
								handler.sendEmptyMessage(5);
							}

						}
					}).start();
				}
			} else {
				Log.e("", "isoncreate  onresume < 1");
			}
		}
	}

	@Override
	public void onPause() {
		Log.e("", "huilai le onpause news");
		super.onPause();
		MobclickAgent.onPause(this);
		// Later resumes now check whether the cache is stale.
		isoncreate = false;
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	/**
	 * Inflates and measures the pull header, hides it with negative top padding equal to its
	 * height and adds it as a non-selectable header. List touches are routed into onTouchEvent.
	 * The arrow turns to -180 degrees in 250ms when release becomes possible and back in 200ms.
	 */
	private void init(Context context) {
		list.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head,
				null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// With a 60px header the padding is -60, so the header sits fully above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		list.addHeaderView(headView, null,false);
		list.setOnScrollListener(this);

		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					return onTouchEvent(event);
			}
		});

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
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
	 * Puts the header into the refreshing state without a gesture and blocks touch handling until
	 * onRefreshComplete.
	 */
	public void loading() {
		state = REFRESHING;
		changeHeaderViewByState();
		isDownRefreshing = true;
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	/**
	 * Fires the scroll-end callback when the last visible position is the final item and no
	 * refresh of either kind is running.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (onScrollEndListener != null && !isUpRefreshing
				&& !isDownRefreshing) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				startScrollEndRefresh();
			}
		}
	}

	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

	/**
	 * While a pull-down refresh runs, gestures are passed straight to super. Moving from DONE to
	 * RELEASE_To_REFRESH needs (tempY - startY) / RATIO >= headContentHeight; with a 60px header
	 * that is a 180px drag.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isDownRefreshing) {
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;

			// Lifting the finger in PULL_To_REFRESH cancels the pull, while in RELEASE_To_REFRESH
			// it starts onRefresh. Either way the recorded start is cleared for the next gesture.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {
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
				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Covers a drag that began before the first item came into view: the start point
				// is taken at the first move seen while at the top.
				if (!isRecored && firstItemIndex == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored && state != LOADING) {

					// 可以松手去刷新了
					if (state == RELEASE_To_REFRESH) {

						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							// The drag fell back under the threshold but still points down, so the
							// arrow turns back.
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
						// 往下拉了，或者还没有上推到屏幕顶部掩盖head的地步
						else {
							// 不用进行特别的操作，只用更新paddingTop的值就行了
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
						// From DONE, any downward movement starts a pull.
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						// The top padding grows with the drag; with a 60px header a 90px drag
						// gives -60 + 30 = -30, so half the header shows.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						// Past the threshold the padding goes above zero; a 240px drag with a 60px
						// header gives 80 - 60 = 20px of gap above the header.
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}

				}
				break;
			}
		}

		// The event is then handed to the framework for its normal handling.
		return super.onTouchEvent(event);
	}

	// updates the header view to match the current state
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText("松开刷新");

			break;

		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// coming back from release-to-refresh: turn the arrow back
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

			// Zero padding shows the whole header while loading.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");

			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Hides the header plus 4 extra pixels.
			headView.setPadding(0, -1 * headContentHeight-4, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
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
		// Returns the header to DONE, stamps the last-updated time, and clears isDownRefreshing so
		// pull gestures work again.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	private void onRefresh() {
		isDownRefreshing = true;
		// While the refresh button is visible the pull is cancelled at once, so a retry has to
		// come from that button.
		if(mRefresh.isShown()){
			state = DONE;
			changeHeaderViewByState();
			isDownRefreshing = false;
		}else{
		// The reload posts 6 on success and 5 on failure; both handler cases end with
		// onRefreshComplete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getGroupData();
					getChildData();
					handler.sendEmptyMessage(6);
				} catch (WSError e) {
					mWSError = e;
					handler.sendEmptyMessage(5);
				}

			}
		}).start();
		}
		
	}

	// measures the header view before it is laid out
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// An inflated header with no parent has no layout params, so full width and wrapped height
		// are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Both the parent size and the padding are zero, so the width spec comes from p.width
		// alone.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; otherwise the header is measured
		// UNSPECIFIED and reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec
					.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Passing false lets the next scroll to the end fire onScrollEnd again.
	 */
	public void setUpRefreshing(boolean isUpRefreshing){
		this.isUpRefreshing = isUpRefreshing;
	}
	
	public boolean isDownRefreshing() {
		return isDownRefreshing;
	}

	public void setDownRefreshing(boolean isDownRefreshing) {
		this.isDownRefreshing = isDownRefreshing;
	}
}
