/*
 * Shows discussion sections as an expandable list: each group pairs a section name with the names
 * of its first boards, and each child is one hot article. Tapping a child or a section opens the
 * matching screen. A background load calls getdata, getGroupData and getChildData in that order,
 * because each step reads what the one before it stored. It publishes the results into static
 * StaticString fields, which outlive this activity, and stamps them with a load time. Worker
 * threads report back through handler, which updates views on the main thread and clears mWSError
 * after showing its tip. A pull-down header, driven by a touch state machine, starts the same
 * reload.
 */
package com.talmeria.discuss;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.talmeria.comm.ArticleList;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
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
 * Serves as its own Runnable for the full list load and as the list's scroll listener, so one
 * instance holds both the list data and the pull-header state.
 */
public class DiscussIndex extends ExpandableListActivity implements Runnable,
		AbsListView.OnScrollListener {

	/**
	 * Rebuilt for each group inside getChildData; between loads it holds the rows of the last
	 * group fetched.
	 */
	private List<Map<String, String>> child = null;
	private DiscussAdapter discussAdapter = null;
	private ExpandableListView list = null;
	/**
	 * Every network request in this class goes through this proxy; its calls throw WSError on
	 * failure.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	private LinearLayout linearlayout = null;
	/**
	 * Filled by onChildClick with one board id per hot article of the tapped group, in child
	 * order, then handed to ShowContent.
	 */
	private ArrayList<Integer> board_id = null;
	private ArrayList<Integer> group_id = null;
	/**
	 * Scratch array reassigned by getdata, getChildData, JumpActivity2 and onChildClick; it
	 * carries no meaning from one call to the next.
	 */
	private JSONArray jsonArray = null;
	/**
	 * One JSONArray of boards per section, indexed by section position; it is set by getdata and
	 * mirrored in StaticString.discuss_boardjsonarray.
	 */
	private ArrayList<JSONArray> boardjsonarray = null;
	private Button flushButton = null;
	private Button mRefresh;
	private ProgressDialog progressDialog;
	private DisplayMetrics dm = null;
	/**
	 * Error from the most recent background step; workers test it for null to choose success or
	 * failure, and handler resets it to null after showing its tip.
	 */
	private WSError mWSError = null;
	/**
	 * Section chosen by the last JumpActivity2 call, read later by that call's worker thread.
	 */
	private int tempPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.discussmain);
		// setInit finds the list and shows the progress dialog, so the dialog is up whichever
		// branch below runs.
		setInit();
		long time = System.currentTimeMillis();
		long timepre = StaticString.getDiscisstime();
		// Tells the first onResume after creation to skip its own cache check, since the branch
		// below has already decided whether to load.
		isoncreate = true;
		Log.v("aa", "" + this.getTaskId());
		// 缓存数据不全或超过30分钟时重新加载
		if (StaticString.discuss_groups == null
				|| StaticString.discuss_childs == null
				|| StaticString.discuss_childs.size() < 1
				|| StaticString.discuss_data == null
				|| time - timepre >= 1800000L) {
			// A missing cache, or one at least 1800000 ms (30 minutes) old, triggers a fresh load
			// off the UI thread through run(); the result comes back through handler.
			Thread thread = new Thread(this);
			thread.start();
		} else {
			// The cached lists are still fresh, so the adapter is built from them directly with no
			// network request, and the dialog is dismissed.
			setListExpan();
		}
	}

	/**
	 * 按分组和子项位置取出版面信息并跳转
	 */
	private void gotoArticleList(int groupPosition, int childPosition) {
		// Parses the group's stored JSON string, takes the child's boardID and BoardsName, and
		// starts this same activity class with them; a JSONException is only logged and nothing is
		// opened.
		try {
			JSONArray jsonArray = new JSONArray(
					StaticString.data.get(groupPosition));
			JSONObject jsonObject = (JSONObject) jsonArray.get(childPosition);

			int board_board_id = Integer.parseInt(jsonObject.getString("boardID"));
			String titleBar = jsonObject.getString("BoardsName");

			Intent hotArticle = new Intent();
			hotArticle.putExtra("boardID", board_board_id);
			hotArticle.putExtra("titlebar", titleBar);
			hotArticle.putExtra("name", "首页");
			hotArticle.setClass(DiscussIndex.this, DiscussIndex.class);
			StaticString.myStartActivity(hotArticle,this,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void setInit() {
		dm = new DisplayMetrics();
		// The screen metrics are handed to every DiscussAdapter built later.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		list = (ExpandableListView) findViewById(android.R.id.list);
		// init uses list, so it must run after list is found; it adds the pull header before any
		// adapter is set.
		init(DiscussIndex.this);
		mRefresh = (Button) findViewById(R.id.refresh);
		TextView tView = (TextView) findViewById(R.id.titleMain);
		linearlayout = (LinearLayout) findViewById(R.id.discuss_space);
		tView.setText(getString(R.string.discussT));
		linearlayout.setBackgroundResource(R.drawable.tab_select);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.ProgressDialog_title));
		progressDialog.setMessage(getString(R.string.ProgressDialog_message));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The retry button is shown only after a failed load; pressing it hides the button again
		// and reruns the full load in run().
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				mRefresh.setVisibility(View.GONE);
				Thread thread = new Thread(DiscussIndex.this);
				thread.start();
			}

		});
	}

	private void setListExpan() {
		discussAdapter = new DiscussAdapter(DiscussIndex.this,
				StaticString.discuss_groups, StaticString.discuss_childs, dm);
		// Gives the adapter a back reference to this activity.
		discussAdapter.discussIndex = this;
		progressDialog.dismiss();
		setListAdapter(discussAdapter);

		// 设置二级数据展开
		int groupCount = discussAdapter.getGroupCount();
		// Every group is expanded, but only when at least one child list exists.
		if (StaticString.discuss_childs.size() > 0) {
			for (int i = 0; i < groupCount; i++) {
				list.expandGroup(i);// 伸展二级数据
			}
		}

	}

	/**
	 * Passes the same view to every helper in turn; toButton acts only on R.id.login, and the rest
	 * hand the view to StaticString, so one tap can match at most the helpers that recognise its
	 * id.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toButton(target);
		toForum(target);
		toMain(target);
		toNews(target);
		toYimin(target);
		toClub(target);
	}

	private void toButton(View target) {
		switch (target.getId()) {
		case R.id.login:
			// Finishes this instance and clears the three cached lists, so the new instance's
			// onCreate finds no cache and reloads from the network.
			finish();
			Intent Discuss = new Intent();
			Discuss.setClass(this, DiscussIndex.class);
			Discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StaticString.discuss_groups = null;
			StaticString.discuss_childs = null;
			StaticString.discuss_data = null;
			StaticString.myStartActivity(Discuss,this,false);

			break;

		}

	}

	private void toYimin(View target) {
		StaticString.myStartToYimin(target, this);
	}

	private void toClub(View target) {
		StaticString.myStartToClub(target, this);
	}

	private void toNews(View target) {
		StaticString.myStartToNews(target, this);
	}

	private void toMain(View target) {
		StaticString.myStartToMain(target, this);
	}

	private void toForum(View target) {
		StaticString.myStartToForum(target, this);
	}

	/**
	 * 一级列表跳转到二级列表
	 * 
	 * @param position
	 */
	public void JumpActivity1(int position) {
		// Example: position 3 sends sectionId 3 with title boardSection1[3]; position 11 sends
		// sectionId 12. Position must be 0 to 11, the bounds of boardSection1.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// position为11的分区对应的boardId为12
		if (position == 11) {
			bundle.putInt("sectionId", position + 1);
		} else {
			bundle.putInt("sectionId", position);
		}
		bundle.putString("nextTitle", boardSection1[position]);
		intent.putExtra("name", "论坛集粹");
		intent.setClass(DiscussIndex.this, BoardSectionListNew.class);
		intent.putExtras(bundle);
		StaticString.myStartActivity(intent,this,false);
	}

	public void JumpActivity3(final int position, final int number) {
		// The worker thread reads position rather than tempPosition, so a later call does not
		// change which section's boards are read or opened.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// These defaults are used only on the error path, where no activity is opened.
				int board_idnext = 0;
				int group_flag = 0;
				String titleBar = "";
				try {

					// Prefers the board arrays already cached in StaticString; only when both are
					// null does it fetch them over the network on this worker thread.
					if (boardjsonarray == null) {
						boardjsonarray = StaticString.discuss_boardjsonarray;
					}
					if (boardjsonarray == null) {
						getdata();
					}
					// position picks the section and number picks the board within it; an
					// out-of-range index throws JSONException and ends in the DETAIL_TIPS toast.
					JSONArray jsonarray = new JSONArray(
							boardjsonarray.get(position)
									.toString());
					JSONObject result = new JSONObject(jsonarray.get(number)
							.toString());

					board_idnext = Integer.parseInt(result.getString("boardID"));
					group_flag = Integer.parseInt(result.getString("groupFlag"));
					titleBar = result.getString("ChineseName");
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					// Every WSError is rewrapped with the PARSE code here, so its original code is
					// not passed on.
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				}
				if (mWSError == null) {
					gotoNextActivity(position, group_flag, board_idnext, titleBar);
				} else {
					handler.sendEmptyMessage(DETAIL_TIPS);
				}
			}
		}).start();
	}

	public void JumpActivity2(final int position) {

		// The dialog is shown on the calling thread before the worker starts; the worker dismisses
		// it on success, and handler closes it on failure.
		progressDialog.show();
		// Stored in a field that the worker reads after it starts, not copied into it.
		tempPosition = position;

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject result = null;
				int board_idnext = 0;
				int group_flag = 0;
				String titleBar = "";
				try {
					// Uses the same remap as JumpActivity1: position 11 requests section 12, and
					// any other position requests itself.
					if (tempPosition == 11) {
						result = logicProxy.requestGetBoardsBySection(
								tempPosition + 1, 0, 0);
					} else {
						result = logicProxy.requestGetBoardsBySection(
								tempPosition, 0, 0);
					}
					String dataString = result.getString("data");
					jsonArray = new JSONArray(dataString);

					// Only the first board of the section is opened; an empty array throws
					// JSONException and ends in the DETAIL_TIPS toast.
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					board_idnext = Integer.parseInt(jsonObject
							.getString("boardID"));
					group_flag = Integer.parseInt(jsonObject
							.getString("groupFlag"));
					titleBar = jsonObject.getString("ChineseName");
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), WSError.PARSE);
				} catch (WSError e) {
					e.printStackTrace();
					// Unlike JumpActivity3, the WSError is kept as thrown, so its own code reaches
					// the toast.
					mWSError = e;
				}
				if (mWSError == null) {

					progressDialog.dismiss();
					gotoNextActivity(tempPosition, group_flag, board_idnext, titleBar);
				} else {
					handler.sendEmptyMessage(DETAIL_TIPS);
				}
			}
		}).start();

	}

	private void gotoNextActivity(int section, int group_flag, int board_idnext,
			String titleBar) {
		// A groupFlag of 1 opens the section's board list with section 11 sent as 12; any other
		// value opens the board's article list with posting enabled. Example: section 11 with flag
		// 1 sends sectionId 12 together with the board id.
		if (group_flag == 1) {
			Intent boardnext = new Intent();
			boardnext.putExtra("sectionId", section == 11 ? 12 : section);
			boardnext.putExtra("boardId", board_idnext);
			boardnext.putExtra("nextTitle", titleBar);
			boardnext.putExtra("name", "论坛集粹");
			boardnext.setClass(this, BoardSectionListNew.class);
			StaticString.myStartActivity(boardnext,this,false);
		} else {
			Intent articleList = new Intent();
			articleList.putExtra("boardID", board_idnext);
			articleList.putExtra("titlebar", titleBar);
			articleList.putExtra("postAticleFlag", true);
			articleList.putExtra("name", "论坛集粹");
			articleList.setClass(this, ArticleList.class);
			StaticString.myStartActivity(articleList,this,false);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			// Rebuilt from the tapped group's cached JSON string on each click, so the lists match
			// the data currently shown.
			board_id = new ArrayList<Integer>();
			group_id = new ArrayList<Integer>();
			jsonArray = new JSONArray(StaticString.discuss_data
					.get(groupPosition));
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(j);
				// Entries are added in array order, which keeps board_id and group_id
				// index-aligned with the group's children; that is why childPosition can index
				// them.
				board_id.add(jsonObject.getInt("boardID"));
				group_id.add(jsonObject.getInt("groupID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing failed, in which case ShowContent receives whatever entries were
		// added before the exception.
		gotoShowContent(childPosition);
		// Returning false leaves the click marked as not handled.
		return false;
	}

	private void gotoShowContent(int childPosition) {
		Intent showContent = new Intent();
		showContent.putIntegerArrayListExtra("boardID", board_id);
		showContent.putIntegerArrayListExtra("groupID", group_id);
		showContent.putExtra("position", childPosition);
		showContent.putExtra("name", "论坛集粹");
		showContent.setClass(this, ShowContent.class);
		StaticString.myStartActivity(showContent,this,false);
	}

	/**
	 * Built fresh on each load and then published to the matching StaticString fields.
	 */
	private ArrayList<Map<String, String>> ssDiscuss_groups;
	private ArrayList<List<Map<String, String>>> ssDiscuss_childs;
	private ArrayList<String> ssDiscuss_data;
	// 列表数据加载完成
	private final static int LIST_READY = 0;
	// 跳转失败时提示错误
	private final static int DETAIL_TIPS = 3;
	// 首次加载失败
	private final int DONE_AGAIN = 1;
	/**
	 * Second line of each group, built by getdata from each section's first board names; it stays
	 * null until getdata succeeds.
	 */
	private String[] boardSection3;

	/**
	 * The twelve section titles; an index here is the section position used by JumpActivity1 and
	 * getGroupData.
	 */
	private String[] boardSection1 = { "新闻中心", "海外生活", "华人世界", "体育健身", "娱乐休闲",
			"情感杂想", "文学艺术", "校友联谊", "乡里乡情", "电脑网络", "学术学科", "本站系统" };
	private String[] boardSection2 = { "海外新闻", "移民讨论区", "美国", "羽毛球", "星座物语",
			"红茶馆＆网友俱乐部", "艺术殿堂", "中国科学院", "皖风微韵", "家有苹果", "会计审计", "本站十周年纪念" };

	private void getGroupData() {
		// Pairs boardSection1[i] with boardSection3[i], so getdata must already have run, and
		// boardSection3 needs at least as many entries as boardSection1.
		ssDiscuss_groups = new ArrayList<Map<String, String>>();
		for (int i = 0; i < boardSection1.length; i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("group1", boardSection1[i]);
			group.put("group2", boardSection3[i]);
			ssDiscuss_groups.add(group);
		}
		StaticString.discuss_groups = ssDiscuss_groups;
	}

	private void getChildData() throws WSError {
		ssDiscuss_childs = new ArrayList<List<Map<String, String>>>();
		ssDiscuss_data = new ArrayList<String>();
		// Iterates the groups just published by getGroupData, making one request per group.
		for (int j = 0; j < StaticString.discuss_groups.size(); j++) {
			// Example: j = 0 requests 1, j = 10 requests 11, and j = 11 is remapped to 12 and so
			// requests 13.
			int position = j;
			// 下标为11的分区按12取数据
			if (position == 11) {
				position = 12;
			}
			child = new ArrayList<Map<String, String>>();
			JSONObject result = null;
			try {
				result = logicProxy.requestSectionHotArticles("0402",
						position + 1);
				jsonArray = new JSONArray(result.getString("data"));

				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> childData = new HashMap<String, String>();
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					// The detail line shows the board name, then a tab, then the author.
					String text_info = "版面：" + jsonObject.getString("BoardsName")
							+ "\t作者：" + jsonObject.getString("author");
					// Children are numbered from 1 in the server's order, for example "1."
					// followed by the first title.
					String title = (i + 1) + "." + jsonObject.getString("title");
					childData.put("child", title);
					childData.put("text_info", text_info);
					child.add(childData);
				}
				// The child list and the raw data string are added together, one pair per group,
				// so both lists stay index-aligned with the groups.
				ssDiscuss_childs.add(child);
				ssDiscuss_data.add(result.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				// One failed group aborts the whole load; the StaticString child list, data list
				// and load time are left as they were.
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				throw e;
			}

		}
		StaticString.discuss_childs = ssDiscuss_childs;
		StaticString.discuss_data = ssDiscuss_data;
		// This time drives the 30-minute freshness check in onCreate and onResume.
		StaticString.setDiscisstime(System.currentTimeMillis());
	}

	// 取各分区的版面列表，并拼出每个分区前两个版面的名称
	private void getdata() throws WSError {
		JSONObject result = null;
		try {
			// A single request returns an array with one inner array of boards per section.
			result = logicProxy.requestdata("0400");
			jsonArray = new JSONArray(result.getString("data"));
			ArrayList<JSONArray> boards = new ArrayList<JSONArray>();
			String[] names = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each section's element is parsed again from its string form into its own
				// JSONArray.
				JSONArray arr = new JSONArray(jsonArray.get(i).toString());
				Log.e("", "datadatadata  " + arr.toString());
				boards.add(arr);
				String str = null;
				// This joins the first two board names of each section, for example "A,B"; a
				// section with one board shows that board's name alone.
				for (int j = 0; j < 2 && j < arr.length(); j++) {
					Log.e("", "datadatadata  " + arr.get(j).toString());
					if (str == null) {
						str = new JSONObject(arr.get(j).toString())
								.getString("ChineseName");
					} else {
						str = str
								+ ","
								+ new JSONObject(arr.get(j).toString())
										.getString("ChineseName");
					}
				}
				// A section with no boards leaves its name entry null.
				names[i] = str;
			}
			boardjsonarray = boards;
			boardSection3 = names;
			StaticString.discuss_boardjsonarray = boardjsonarray;
		} catch (WSError e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WSError(e.getMessage(), WSError.PARSE);
		}
		// boardSection3 is a field. The lists are replaced only after every section has loaded;
		// any failure above is reported and the earlier lists and names stay as they were.
		if (boardSection3 == null) {
			throw new WSError("当前网络连接异常，请稍后重试。", WSError.NETWORK);
		}
		Log.e("", "datadatadata   " + boardSection3.toString());
	}

	@Override
	public void run() {
		try {
			// The order matters: getGroupData reads boardSection3 from getdata, and getChildData
			// iterates the groups that getGroupData publishes.
			getdata();
			getGroupData();
			getChildData();

		} catch (WSError e) {
			mWSError = e;
		}

		if (mWSError == null) {
			// On success setListData posts LIST_READY; on failure DONE_AGAIN shows the retry
			// button, or resets the pull header if a pull refresh is running.
			setListData();
		} else {
			handler.sendEmptyMessage(DONE_AGAIN);
		}

	}

	private void setListData() {
		// The new adapter is handed to the list only in LIST_READY on the main thread; with an
		// empty child list nothing is posted.
		if (StaticString.discuss_childs.size() > 0) {
			discussAdapter = new DiscussAdapter(DiscussIndex.this,
					StaticString.discuss_groups, StaticString.discuss_childs,
					dm);
			discussAdapter.discussIndex = this;
			handler.sendEmptyMessage(LIST_READY);
		}
	}

	// 刷新完成
	private final static int shuaxin = 6;
	// 刷新失败
	private final static int msg_error = 5;
	private boolean isoncreate = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resume after onCreate skips this work, because onCreate has already loaded or
		// used the cache.
		if (isoncreate) {
			Log.e("", "isoncreate  onresume create");
		} else {
			long time = System.currentTimeMillis();
			long timepre = StaticString.getDiscisstime();
			// Uses the same freshness rule as onCreate: a complete cache less than 30 minutes old
			// is kept.
			if (StaticString.discuss_groups != null
					&& StaticString.discuss_childs != null
					&& StaticString.discuss_childs.size() > 0
					&& StaticString.discuss_data != null
					&& time - timepre < 1800000L) {
				Log.e("", "isoncreate  onresume < 1");
			} else {
				// A visible retry button means the last load failed, so this reruns run() and
				// reports through LIST_READY or DONE_AGAIN.
				if (mRefresh.isShown()) {
					Log.e("", "isoncreate  onresume create faild");
					progressDialog.show();
					mRefresh.setVisibility(View.GONE);
					Thread thread = new Thread(this);
					thread.start();
				} else {
					Log.e("", "isoncreate  onresume refresh");
					progressDialog.show();
					// Otherwise the current list stays on screen while the data reloads, and the
					// result is reported through shuaxin or msg_error.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								getdata();
								getGroupData();
								getChildData();
							} catch (WSError e) {
								mWSError = e;
							}
							if (mWSError == null) {
								setListData();
								handler.sendEmptyMessage(shuaxin);
							} else {
								handler.sendEmptyMessage(msg_error);
							}
						}
					}).start();
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag makes every later resume check whether the cache has gone stale.
		isoncreate = false;
		MobclickAgent.onPause(this);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity starts finishing are dropped.
			if (!isFinishing()) {
				switch (msg.what) {
				case DETAIL_TIPS:
					Toast.makeText(DiscussIndex.this,
							mWSError.getTip(DiscussIndex.this),
							Toast.LENGTH_LONG).show();
					StaticString.closeDialog(progressDialog);
					// Resetting the error lets the next worker's null test report success.
					mWSError = null;
					break;
				case DONE_AGAIN:
					StaticString.closeDialog(progressDialog);
					// Without a pull refresh running, the retry button is shown; with one running,
					// only the header is reset, since onRefresh handles retries while the button
					// is hidden.
					if (!isDownRefreshing) {
						mRefresh.setVisibility(View.VISIBLE);
						Toast.makeText(DiscussIndex.this,
								mWSError.getTip(DiscussIndex.this),
								Toast.LENGTH_LONG).show();
					} else {
						onRefreshComplete();
						Toast.makeText(DiscussIndex.this,
								mWSError.getTip(DiscussIndex.this),
								Toast.LENGTH_LONG).show();
					}
					mWSError = null;
					break;
				// setListData has already posted LIST_READY from the same worker, so the list
				// holds the new adapter before this message notifies it.
				case shuaxin:
					if (progressDialog != null && progressDialog.isShowing()) {
						StaticString.closeDialog(progressDialog);
					}

					mRefresh.setVisibility(View.GONE);
					discussAdapter.notifyDataSetChanged();
					onRefreshComplete();
					break;
				case msg_error:
					if (progressDialog != null && progressDialog.isShowing()) {
						StaticString.closeDialog(progressDialog);
					}
					// Only WSError.NO_DATA refreshes the adapter before the toast.
					if (mWSError.getCode() == WSError.NO_DATA) {
						discussAdapter.notifyDataSetChanged();
					}
					Toast.makeText(DiscussIndex.this,
							mWSError.getTip(DiscussIndex.this),
							Toast.LENGTH_LONG).show();
					mWSError = null;
					onRefreshComplete();
					break;
				case LIST_READY:
					StaticString.closeDialog(progressDialog);
					if (StaticString.discuss_childs.size() > 0) {
						// Installs the adapter most recently built by setListData and expands
						// every group.
						setListAdapter(discussAdapter);
						// 设置二级数据展开
						int groupCount = discussAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							list.expandGroup(i);// 伸展二级数据
						}
					}
					mRefresh.setVisibility(View.GONE);
					// Also resets the pull header after a first load, where it simply stays
					// hidden.
					onRefreshComplete();
					break;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen instead of finishing, so this activity stays in its
		// task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	private static final String TAG = "listview";
	/**
	 * States of the pull header: DONE means hidden, PULL_To_REFRESH means partly pulled,
	 * RELEASE_To_REFRESH means pulled far enough, and REFRESHING means loading. No shown code sets
	 * LOADING.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	/**
	 * Added as the list's first row and hidden by a top padding equal to minus its height.
	 */
	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;

	private int headContentWidth;
	private int headContentHeight;

	/**
	 * Y position where the current pull began, in the list's coordinates.
	 */
	private int startY;
	/**
	 * Set by onScroll; a pull is recorded only while the first visible row is 0, the header row.
	 */
	private int firstItemIndex;

	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH so that a return to PULL_To_REFRESH plays the reverse
	 * arrow animation.
	 */
	private boolean isBack;

	private PullListView.OnRefreshListener refreshListener;

	/**
	 * True while a pull refresh runs; it stops touch handling and scroll-end loads until
	 * onRefreshComplete clears it.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set by startScrollEndRefresh and cleared only through setUpRefreshing.
	 */
	private boolean isUpRefreshing = false;

	private OnScrollEndListener onScrollEndListener;

	public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Callback fired by startScrollEndRefresh when the list reaches its last row.
	 */
	public interface OnScrollEndListener {
		void onScrollEnd();
	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	private void init(Context context) {
		list.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head,
				null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before layout so that its height is known for the padding
		// arithmetic in onTouchEvent.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		list.addHeaderView(headView, null, false);
		list.setOnScrollListener(this);
		// Forwards the list's touches to this activity's onTouchEvent; the list also handles an
		// event only when that method returns false.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

		// Flips the arrow from 0 to -180 degrees about its centre in 250 ms; fillAfter keeps it at
		// the final angle.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// Turns the arrow back to 0 degrees in 200 ms when a pull falls back below the release
		// distance.
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;

	}

	/**
	 * Shows the spinner and blocks pull handling until onRefreshComplete clears the flag.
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
		if (onScrollEndListener != null) {
			// Fires only when a listener is set, neither kind of refresh is running, and the last
			// row, counting the header, is visible.
			if (!isUpRefreshing && !isDownRefreshing
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				startScrollEndRefresh();
			}

		}
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isDownRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is recorded only once per gesture, and only at the top of the
				// list.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;

			case MotionEvent.ACTION_UP:

				// On release, a partial pull hides the header again, while a pull past the
				// threshold switches to REFRESHING and starts onRefresh.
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

				// Resets the gesture so that the next touch records a new start point.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// A gesture that began below the top can still start a pull once the list has
				// scrolled up to the header.
				if (!isRecored && firstItemIndex == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}

				// The state checks run one after another, so a single move can change the state
				// and then pad the header for that new state.
				if (state != REFRESHING && isRecored && state != LOADING) {

					// 可以松手去刷新了
					if (state == RELEASE_To_REFRESH) {

						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if (((tempY - startY) / RATIO < headContentHeight)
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
						// Any downward drag from DONE starts a pull, and the padding step below
						// runs in the same pass.
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					// 更新headView的size
					if (state == PULL_To_REFRESH) {
						// Example: with a header 60 px tall and RATIO 3, a 90 px drag gives
						// padding -60 + 30 = -30, showing half the header; a drag of 180 px
						// reaches RELEASE_To_REFRESH.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0,
								(tempY - startY) / RATIO - headContentHeight,
								0, 0);
					}

				}

				break;
			}
		}

		return super.onTouchEvent(event);
	}

	// 当状态改变时候，调用该方法，以更新界面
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

			// Zero padding shows the whole header while loading.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case DONE:

			// Four extra pixels beyond the header height keep it fully hidden.
			headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		// Stamps the header with the local time at which the refresh finished.
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		// Clearing the flag re-enables pull handling in onTouchEvent and scroll-end loads.
		isDownRefreshing = false;
	}

	private void onRefresh() {
		// Set before the branch so that touches are ignored while the reload starts.
		isDownRefreshing = true;
		// With the retry button visible, a pull only clears the flag and resets the header;
		// loading is left to the button.
		if (mRefresh.isShown()) {
			isDownRefreshing = false;
			state = DONE;
			changeHeaderViewByState();
			Log.e("", "discussshuaxin  ");
		} else {
			// Runs the same three-step reload as onResume and reports through shuaxin or
			// msg_error.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getdata();
						getGroupData();
						getChildData();
					} catch (WSError e) {
						mWSError = e;
					}
					if (mWSError == null) {
						setListData();
						handler.sendEmptyMessage(shuaxin);
					} else {
						handler.sendEmptyMessage(msg_error);
					}
				}
			}).start();
		}
	}

	// “估计”headView的width以及height
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A header inflated with a null parent has no layout params, so it is measured as full
		// width with wrap-content height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width does not constrain the
		// header's content.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; otherwise UNSPECIFIED lets the header
		// report its natural height.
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
	 * Because isUpRefreshing is cleared only here, the scroll-end listener has to call this with
	 * false once its load ends, or no further scroll-end loads start.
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
