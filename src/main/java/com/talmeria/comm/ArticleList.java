/*
 * Shows one board's articles in pages of 100, fetched by a background AsyncTask through
 * LogicProxy. The page buttons and a pull-down header refresh the list, a header row shows board
 * name, moderators, online count and article total, and the screen links to the app's other
 * sections. onCreate reads the extras, finds views (which installs the pull header) and starts
 * ProcessDataInBack. Its doInBackground fills the shared title, info, author and id fields, and
 * its onPostExecute turns them into the adapter and page label. A failed load restores the
 * previous page. The post button checks permission on a worker thread and reports to mHandler,
 * which shows dialogs or opens the post screen.
 */
package com.talmeria.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.club.ClubIndex;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.Person;
import com.talmeria.main.MainIndex;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;
import com.talmeria.yimin.YiminContent;
import com.talmeria.yimin.YiminMain;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being its own scroll listener keeps firstItemIndex current, and the touch handler starts a pull
 * only while that index is 0, that is, with the list at its top.
 */
public class ArticleList extends ListActivity implements AbsListView.OnScrollListener {

	/**
	 * Board and group ids of each loaded row, in row order; onListItemClick passes both lists plus
	 * the row's offset so the next screen can find the tapped article.
	 */
	private ArrayList<Integer> board_id = null;
	private ArrayList<Integer> group_id = null;

	private int boardId;

	/**
	 * Pull-header state, one of RELEASE_To_REFRESH, PULL_To_REFRESH, REFRESHING, DONE or LOADING;
	 * init starts it at DONE.
	 */
	private int state;

	/**
	 * True once the current touch sequence has recorded startY with the list at its top; ACTION_UP
	 * clears it.
	 */
	private boolean isRecored;

	/**
	 * Y of the touch where the current pull began; the pull distance is tempY - startY.
	 */
	private int startY;

	private int firstItemIndex;

	/**
	 * Finger movement is divided by this before it moves the header, so a 150 px drag moves the
	 * header 50 px.
	 */
	private static final int RATIO = 3;
	private static final int RELEASE_To_REFRESH = 0;

	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private static final int LOADING = 4;

	private static final String TAG = "listview";
	/**
	 * 1-based page shown, 100 articles each; pageTotal stays -1 until a load has parsed the
	 * article count.
	 */
	private int currentPage = 1;
	private int pageTotal = -1;
	private String title = null;
	private int totalArticle;
	private int onlineNum;
	private TextView preView = null;
	private TextView showPage = null;
	private TextView nextView = null;
	private TextView firstPage = null;
	private TextView lastPage = null;
	private Button postAticle = null;
	private Intent intent = null;
	private Bundle bundle = null;
	private JSONArray jsonArray = null;
	private LinkedList<String> article_title = null;
	private LinkedList<String> article_info = null;
	private LinkedList<String> author = null;

	private ProcessDataInBack doBack = null;
	/**
	 * Used by the background tasks and by gotoPost, which replaces it with a new instance before
	 * each permission request.
	 */
	private LogicProxy lc = new LogicProxy();

	private String boardName = null;
	private String boardAuthor = null;
	/**
	 * Refusal text from the post-permission reply, shown by handler message 8.
	 */
	private String failesc = null;
	private ViewHolder holder = null;
	/**
	 * Stays false until a page button or pull refresh is used; while false, a successful load also
	 * adds the board-info header, so only loads started by onCreate or the retry button add it.
	 */
	private boolean flag = false;
	private PageButton pageButton = new PageButton();
	private ListView listView = null;
	private DisplayMetrics dm = null;
	/**
	 * Error left by the last background step, null meaning success; onPostExecute and gotoPost set
	 * it back to null after reading it.
	 */
	private WSError mWSError = null;
	/**
	 * Page shown before the last page change, put back into currentPage when that load fails.
	 */
	private int preCurrentPage = 1;
	/**
	 * True while a pull-refresh load runs: its task skips the progress dialog and ends through
	 * onRefreshComplete, and onTouchEvent hands touches straight to the superclass meanwhile.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set by startScrollEndRefresh to stop further scroll-end calls until setUpRefreshing(false)
	 * clears it.
	 */
	private boolean isUpRefreshing = false;

	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private int headContentWidth;
	/**
	 * Measured before layout in init; the header is hidden by a top padding of minus this height.
	 */
	private int headContentHeight;

	/**
	 * Set when the pull passes the release threshold, so that falling back to PULL_To_REFRESH
	 * plays the reverse arrow rotation once.
	 */
	private boolean isBack;

	private LayoutInflater inflater;

	private LinearLayout headView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Set only through setOnScrollEndListener; while null, onScrollStateChanged does nothing.
	 */
	private OnScrollEndListener onScrollEndListener;

	private PullListView.OnRefreshListener refreshListener;

	private Button mRefresh;

	public void onCreate(Bundle savedInstanceState) {

		// getBundleDate must run before findViews and the first task, since bundle, boardId and dm
		// are read by both.
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.listarticlemore);

		// 获取传递过来的参数
		getBundleDate();

		findViews();

		/* 设置标题 */
		TextView tView = (TextView) findViewById(R.id.titleContent);
		// The titlebar extra also becomes the name extra of every screen this one opens.
		tView.setText(bundle.getString("titlebar"));

		doBack = new ProcessDataInBack(this);
		// Loads page 1 off the UI thread; results are applied in onPostExecute.
		doBack.execute(currentPage);
		// deleteok is set when onActivityResult restarts this screen after a deletion, so the new
		// instance confirms it.
		if (bundle.getBoolean("deleteok")) {
			showDialogdelete();
		}
		// Receives the results of gotoPost, which runs on a worker thread, and shows dialogs on
		// the UI thread: 9 opens the post screen, 8 shows failesc, 0 reports a load failure and
		// closes the screen on OK, 1 refreshes the page buttons. Nothing is done once the activity
		// is finishing.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isFinishing()) {
					switch (msg.what) {
					case 0: {
						new AlertDialog.Builder(ArticleList.this)
								.setTitle("错误")
								.setMessage("获取列表或者网络连接失败")
								.setPositiveButton(
										ArticleList.this.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					}
						break;
					case 1:
						pageButton.Button_select(currentPage, pageTotal,
								preView, nextView, firstPage, lastPage);
						break;
					case 8: {
						new AlertDialog.Builder(ArticleList.this)
								.setIcon(R.drawable.title)
								.setTitle("发文")
								.setMessage(failesc)
								.setPositiveButton(
										ArticleList.this.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
						break;
					case 9: {
						// Request code 1 brings the post screen's result back to onActivityResult,
						// which may restart this list.
						StaticString.POST_FLAG = 1;
						Intent postArticle = new Intent();
						// The post screen takes a list of board ids, so the single boardId is
						// wrapped in one.
						ArrayList<Integer> postBoard = new ArrayList<Integer>();
						postBoard.add(boardId);
						postArticle.putExtra("boardID", postBoard);
						postArticle.putExtra("name",
								bundle.getString("titlebar"));
						postArticle.setClass(ArticleList.this,
								com.talmeria.club.ClubPostArticle.class);
						startActivityForResult(postArticle, 1);
					}
						break;
					}
				}
			}
		};
	}

	private Handler mHandler;

	/* 删除成功提示 */
	private void showDialogdelete() {
		new AlertDialog.Builder(this).setTitle("删除")
				.setMessage("删除成功")
				.setPositiveButton(this.getString(R.string.ok),

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).show();
	}

	/** 获取传送过来的参数 */
	private void getBundleDate() {
		// dm holds the screen metrics that setContentTitle uses to wrap moderator names and the
		// adapter receives.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		postAticle = (Button) findViewById(R.id.buttonComm);
		StaticString.POST_FLAG = 1;
		intent = getIntent();
		bundle = intent.getExtras();
		Log.e("","article flag"+bundle.containsKey("postAticleFlag guest  == "+StaticString.appData.getUserName()));
		// The post button becomes visible only when the caller passed postAticleFlag and the user
		// name does not end with guest; otherwise the layout's visibility stands.
		if (bundle.containsKey("postAticleFlag")&&!StaticString.appData.getUserName().endsWith("guest")) {
			postAticle.setVisibility(View.VISIBLE);
		}
		// getInt yields 0 when the boardID extra is absent.
		boardId = bundle.getInt("boardID");
	}

	// 数据分页
	private void pageNum() {

		// Requests the first 100 articles only to read articleCount and derive pageTotal by
		// rounding up; errors are printed and pageTotal is left as it was.
		try {
			articleTotal = lc.requestArticleListByBoard(boardId, 1, 100, 1)
					.getInt("articleCount");
			if (articleTotal % 100 == 0) {
				pageTotal = articleTotal / 100;
			} else {
				pageTotal = (articleTotal / 100) + 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();

		} catch (WSError e) {
			e.printStackTrace();

		}
	}

	private int articleTotal;

	// listview button finds
	private void findViews() {

		preView = (TextView) findViewById(R.id.tPrePage); // 上一页button
		showPage = (TextView) findViewById(R.id.tShowPage); // 第几页button
		nextView = (TextView) findViewById(R.id.tNextPage); // 下一页button
		firstPage = (TextView) findViewById(R.id.tFirstPage); // 第一页button
		lastPage = (TextView) findViewById(R.id.tlastPage); // 最后一页button
		listView = (ListView) findViewById(android.R.id.list);

		// init needs listView, so it runs after the lookups; its pull header becomes the list's
		// first header.
		init(this);

		mRefresh = (Button) findViewById(R.id.refresh);
		// onPostExecute shows this retry button only when a load fails before any adapter was set;
		// tapping hides it and reloads the current page.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRefresh.setVisibility(View.GONE);
				doBack = new ProcessDataInBack(ArticleList.this);
				doBack.execute(currentPage);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning child, the post screen (code 1) or the content screen (code 3), restarts
		// this screen only when StaticString.flush_flag is set; the new instance gets this one's
		// extras plus deleteok so it can confirm a deletion.
		Boolean deleteOk = false;
		if (data != null) {
			deleteOk = data.getBooleanExtra("deleteok", false);
		}
		if (StaticString.flush_flag == true) {
			// 刷新列表
			Intent intent = new Intent();
			intent.setClass(ArticleList.this, ArticleList.class);
			intent.putExtra("deleteok", deleteOk);
			intent.putExtra("boardID", bundle.getInt("boardID"));
			intent.putExtra("name", bundle.getString("name"));
			intent.putExtra("titlebar", bundle.getString("titlebar"));
			intent.putExtra("postAticleFlag", bundle.containsKey("postAticleFlag"));
			intent.putExtra("isLawBoard", bundle.getBoolean("isLawBoard"));
			StaticString.myStartActivity(intent, this, true);
			// Cleared after use, so later results restart the list only if the flag is set again.
			StaticString.flush_flag = false;
		}

	}

	/** button点击事件 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {

		// Click handler for every button in the layout: each helper acts only on the ids it
		// switches on, so calling all of them routes any id to at most the helpers that know it.
		gotoButton(target);
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		toClub(target);
	}

	private void toMain(View target) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainIndex in the task forward and finishes
		// the activities above it, this one included; the section helpers below work the same way
		// for their own screens.
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(ArticleList.this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(ArticleList.this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
			break;
		}

	}

	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(ArticleList.this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(ArticleList.this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		}

	}

	private void toClub(View target) {
		switch (target.getId()) {
		case R.id.club:
			Intent club = new Intent();
			club.setClass(ArticleList.this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(ArticleList.this, ClubIndex.class);
			startActivity(club_space);
			break;
		}

	}

	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(ArticleList.this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(ArticleList.this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		}

	}

	private void toDiscuss(View target) {
		switch (target.getId()) {
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(ArticleList.this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(ArticleList.this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);
			break;
		}

	}

	private void toForum(View target) {
		switch (target.getId()) {
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(ArticleList.this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;
		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(ArticleList.this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;
		}

	}

	private void gotoButton(View target) {
		// The post button's check runs on a new thread because gotoPost makes a network request;
		// its outcome reaches the UI through mHandler.
		switch (target.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tPrePage: {
			toPrePage();
		}
			break;
		case R.id.tNextPage: {
			toNextPage();
		}
			break;
		case R.id.tFirstPage: {
			toFirstPage();
		}
			break;
		case R.id.tlastPage: {
			toLastPage();
		}
			break;
		case R.id.buttonComm: {
			new Thread(new Runnable() {
				@Override
				public void run() {
					gotoPost();
				}
			}).start();
		}
			break;
		default:
			break;
		}
	}

	private void toLastPage() {
		// Each page move saves the old page in preCurrentPage before changing currentPage, so a
		// failed load can restore it; the buttons are set now and again when the load ends.
		flag = true;
		preCurrentPage = currentPage;
		currentPage = pageTotal;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	private void toFirstPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage = 1;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	private void toThisPage() {
		// Reloads the page already shown; onRefresh uses it for pull-to-refresh.
		flag = true;
		preCurrentPage = currentPage;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	private void toNextPage() {
		flag = true;
		preCurrentPage = currentPage;
		// Unlike toPrePage, which stops at page 1, this increments without comparing to pageTotal.
		currentPage += 1;
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	private void toPrePage() {
		flag = true;
		preCurrentPage = currentPage;
		// On page 1 the page stays 1 but is still reloaded.
		if (currentPage > 1) {
			currentPage -= 1;
		}
		doBack = new ProcessDataInBack(this);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/*
	 * gotoPost 跳转到 发帖
	 * */
	private void gotoPost() {
		// zt stays 0 unless the reply parses. A faileCode of 1 sends message 9 and any other code
		// sends 8 with faildesc; an error sends 7 and clears mWSError.
		int zt = 0;
		lc = new LogicProxy();
		try {
			JSONObject result = lc.getPostArticlePermission(boardId);
			Log.e("", "postarticle 出异常了json 1" + result.toString());
			JSONObject data = result.getJSONObject("data");
			zt = data.getInt("faileCode");
			failesc = data.getString("faildesc");
			Log.e("", "postarticle   " + failesc.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("", "postarticle 出异常了json ");
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			Log.e("", "postarticle  出异常了 wse  ");
			mWSError = e;
		}

		if (mWSError == null) {
			if (zt == 1) {
				Log.e("", "postarticle  zt =1  ");
				mHandler.sendEmptyMessage(9);
			} else {
				mHandler.sendEmptyMessage(8);
				Log.e("", "postarticle  zt != 1  ");
			}
		} else {
			mHandler.sendEmptyMessage(7);
			mWSError = null;
		}
	}

	/*
	 * ItemClick get the position of clicked Item & send other parameters to the
	 * other layout
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.e("", "itemclick  "+position);
		// Positions 0 and 1 are the pull header and the board-info header, so article rows start
		// at 2 and position - 2 indexes board_id and group_id.
		if(position != 1 && position!=0){
			Intent showContent = new Intent();
			showContent.putIntegerArrayListExtra("boardID", board_id);
			showContent.putIntegerArrayListExtra("groupID", group_id);
			showContent.putExtra("position", position - 2);
			showContent.putExtra("name", bundle.getString("titlebar"));
			showContent.putExtra("flag",
					bundle.containsKey("postAticleFlag"));
			showContent.putExtra("isLawBoard", bundle.getBoolean("isLawBoard"));
			// isLawBoard picks YiminContent instead of ShowContent; request code 3 returns through
			// onActivityResult.
			if(bundle.getBoolean("isLawBoard"))
				showContent.setClass(this, YiminContent.class);
			else
				showContent.setClass(this, ShowContent.class);
			startActivityForResult(showContent, 3);
		}
	}

	/**
	 * ProcessDataInBack : handle data in background, for parameter setting
	 * Integer---doInBackground() Integer---onProgressUpdate() Void---onPostExecute()
	 **/
	private class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {
		/**
		 * One task per load. The constructor runs on the UI thread, finds the page buttons again,
		 * starts fresh title and info lists, and creates the progress dialog only when no pull
		 * refresh is running, the same test onPreExecute uses before showing it.
		 */
		private Activity activity = null;
		private Context context = null;
		private ArticleAdapter adapter = null;
		private ProgressDialog pd;

		public ProcessDataInBack(Activity ac) {
			activity = ac;
			postAticle = (Button) findViewById(R.id.buttonComm);
			preView = (TextView) findViewById(R.id.tPrePage); // 上一页button
			showPage = (TextView) findViewById(R.id.tShowPage); // 第几页button
			nextView = (TextView) findViewById(R.id.tNextPage); // 下一页button
			firstPage = (TextView) findViewById(R.id.tFirstPage); // 第一页button
			lastPage = (TextView) findViewById(R.id.tlastPage); // 最后一页button
			postAticle = (Button) findViewById(R.id.buttonComm);

			this.context = activity;

			article_title = new LinkedList<String>();
			article_info = new LinkedList<String>();

			if (!isDownRefreshing) {

				pd = new ProgressDialog(context);
			}

		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Runs off the UI thread and writes into the activity's fields; failures are stored in
			// mWSError rather than thrown, for onPostExecute to report.
			author = new LinkedList<String>();
			// 1-based index of the page's first article: page 3 gives (3 - 1) * 100 + 1 = 201.
			int start_pos = (params[0] - 1) * 100 + 1;
			try {
				ArrayList<Integer> boards = new ArrayList<Integer>();
				ArrayList<Integer> groups = new ArrayList<Integer>();
				JSONObject result = lc.requestArticleListByBoard(boardId,
						start_pos, 100, 1);
				Log.e("", "wenzhangliebiao  "+result.toString());
				totalArticle = result.getInt("articleCount");
				JSONObject board_info = result.getJSONObject("boardInfo");
				String ename = board_info.getString("NAME");
				String cname = board_info.getString("chName");
				// Shown as the Chinese name followed by the English one in parentheses.
				boardName = cname + "(" + ename + ")";
				boardAuthor = board_info.getString("BM");

				// BM holds moderator names separated by spaces; each split piece, including an
				// empty one from a double space, becomes an author entry.
				String[] textStrings = boardAuthor.split(" ");
				for (int i = 0; i < textStrings.length; i++) {
					author.add(textStrings[i]);
				}

				onlineNum = board_info.getInt("CURRENTUSERS");
				String dataString = result.getString("data");
				// The data field is JSON array text inside a string, so it is parsed a second
				// time.
				jsonArray = new JSONArray(dataString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					title = jsonObject.getString("title");
					// The visible number continues across pages. Item i = 0 on page 2 shows as
					// "101.".
					title = (currentPage - 1) * 100 + i + 1 + "." + title;
					String text_info = "(" + jsonObject.getString("replyNum")
							+ "/" + jsonObject.getString("readnum") + ") 作者："
							+ jsonObject.getString("author") + " 发文时间："
							+ DateUtil.ToChatTime2(jsonObject.getString("postTime"));
					boards.add(jsonObject.getInt("boardID"));
					groups.add(jsonObject.getInt("groupID"));
					article_info.add(text_info);
					article_title.add(title);
				}
				// Page count rounds up: 250 articles give 2 + 1 = 3 pages, 200 give 2, 0 give 0.
				articleTotal = result.getInt("articleCount");
				if (articleTotal % 100 == 0) {
					pageTotal = articleTotal / 100;
				} else {
					pageTotal = (articleTotal / 100) + 1;
				}
				// The rows' ids change only with a page that has loaded, as the rows do.
				board_id = boards;
				group_id = groups;

			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (ParseException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			return null;
		}

		private void setContentTitle() {
			// Builds the board-info header with name, clickable moderator names, online count and
			// article total, then adds it below the pull header. Names wrap over the rows layout
			// and layout1 to layout4; rows past the fifth reuse layout4.
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.board_title, null);

			holder.board_title = (TextView) view.findViewById(R.id.title);
			holder.board_name = (TextView) view.findViewById(R.id.board_name);
			holder.board_author = (TextView) view.findViewById(R.id.board_author);
			holder.online_num = (TextView) view.findViewById(R.id.online_num);
			holder.total_article_num = (TextView) view.findViewById(R.id.article_num);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

			holder.board_name.setText(boardName);
			int count = 0, k = 0, flage_loc = 0;

			float density = getResources().getDisplayMetrics().density;

			// A single name goes in at index 1 of layout, after its first child.
			if (author.size() == 1) {
				TextView textView = new TextView(ArticleList.this);
				setLayoutOne(layout, textView, 0, flage_loc);
				LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
			} else {
				String nameString = "";

				// nameString collects the names on the current row; its width with the label, plus
				// 5 px per name already placed, is compared with the screen width less 10. When a
				// name does not fit, the row counters reset and i is decremented so that name is
				// retried on the next row, which starts with an invisible copy of the label so
				// names line up under the visible one.
				for (int i = 0; i < author.size(); i++) {
					nameString += author.get(i) + " \t";

					TextView textView = new TextView(ArticleList.this);
					textView.setTextSize(16);
					textView.setText(author.get(i) + " \t");
					Paint paint = textView.getPaint();
					float strWidth = paint.measureText("版    主" + "："
							+ nameString) + k * 5;
					++k;
					layout.requestLayout();
					Log.e("", "floatwidth " + strWidth + "k  " + k);
					float scr = dm.widthPixels - 10;
					

					Log.e("", "floatwidth " + scr);
					if (strWidth <= scr) {
						setLayoutOne(layout, textView, i, flage_loc);
					} else {

						// 当前行放不下，换到下一行重新排列
						k = 0;
						nameString = "";
						// Index of the first name on the new row; setLayoutOne subtracts it to
						// find the name's place in that row.
						flage_loc = i;
						count += 1;
						--i;
						switch (count) {
						case 1:

							layout = (LinearLayout) view
									.findViewById(R.id.layout1);
							break;
						case 2:

							layout = (LinearLayout) view
									.findViewById(R.id.layout2);
							break;
						case 3:
							layout = (LinearLayout) view
									.findViewById(R.id.layout3);
							break;
						case 4:
							layout = (LinearLayout) view
									.findViewById(R.id.layout4);
						}

						TextView textView1 = new TextView(ArticleList.this);
						textView1.setText("版    主：");

						textView1.setVisibility(View.INVISIBLE);

						textView1.setPadding(5, 0, 0, 0);
						textView1.setTextSize(16);
						LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layout.addView(textView1, 0, layout1);
					}
				}
			}
			holder.online_num.setText("在线人数：" + onlineNum);
			holder.total_article_num.setText("主题总数：" + totalArticle);

			listView.addHeaderView(view);
		}

		private void setLayoutOne(LinearLayout layout, TextView textView, final int i, int flage_loc) {
			// Inserts a blue, clickable name after the row's leading label at i - flage_loc + 1:
			// on a row starting with name 3, name 4 goes to index 2.
			textView.setText(author.get(i) + " \t");
			final String name = author.get(i);
			textView.setTextSize(16);
			textView.setTextColor(Color.BLUE);
			LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if(flage_loc!=0)
				layout.addView(textView, i - flage_loc + 1, layout1);
			else
				layout.addView(textView, i + 1, layout1);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener keeps the name it was created for, so a later load that replaces
					// author does not change or break it.
					toPersonInfo(name);

				}
			});
		}

		private void toPersonInfo(String author_name) {
			// Opens the user's profile, passing the board title along as name.
			Intent intent = new Intent();
			intent.putExtra("name", bundle.getString("titlebar"));
			intent.putExtra("username", author_name);
			intent.setClass(ArticleList.this, Person.class);
			StaticString.myStartActivity(intent, ArticleList.this, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread: success builds a new adapter from the lists, adds the board header
			// on first load and shows e.g. 2/3; failure toasts the error, shows retry if nothing
			// has ever loaded and restores the previous page. In both cases the buttons are
			// updated and the pull header or the dialog is closed.
			super.onPostExecute(result);

			// Skips all view work once the activity is finishing.
			if (!isFinishing()) {
				if (mWSError == null) {
					adapter = new ArticleAdapter(context, article_title,
							article_info, dm);
					// 设置标题
					if (!flag) {
						setContentTitle();
					}

					showPage.setText(currentPage + "/" + pageTotal);
					listView.setAdapter(adapter);

				} else {

					Toast.makeText(ArticleList.this,
							mWSError.getTip(ArticleList.this), Toast.LENGTH_LONG)
							.show();
					mWSError = null;
					if (listView.getAdapter() == null) {

						mRefresh.setVisibility(View.VISIBLE);
					}
					currentPage = preCurrentPage;
				}
				pageButton.Button_select(currentPage, pageTotal, preView,
						nextView, firstPage, lastPage);

				// A pull load ends through onRefreshComplete, which hides the header and stamps
				// the time; others dismiss the dialog.
				if (isDownRefreshing)
					onRefreshComplete();
				else {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd exists only if isDownRefreshing was false when the task was built.
			if (!isDownRefreshing) {
				pd.setTitle(getString(R.string.ProgressDialog_title));
				pd.setMessage(getString(R.string.ProgressDialog_message));
				pd.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Holds the board-info header's views; setContentTitle makes a new one each time it runs.
	 */
	public static class ViewHolder {
		public TextView board_name;
		public TextView board_author;
		public TextView online_num;
		public TextView total_article_num;
		public TextView board_title;
	}

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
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

	/**
	 * 滚动到最尾端自动加载监听
	 */
	public interface OnScrollEndListener {
		/**
		 * Called when a scroll state changes with the last item visible; later calls wait until
		 * setUpRefreshing(false).
		 */
		public void onScrollEnd();

	}

	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	private void init(Context context) {
		// Builds the pull header: it is measured before layout to learn its height, hidden by an
		// equal negative top padding, and added as the first, unselectable list header. List
		// touches go to this activity's onTouchEvent, which drives the pull states.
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

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// With a 60 px header the padding is -60, pushing it just above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:"
				+ headContentHeight);
		listView.addHeaderView(headView, null, false);
		listView.setOnScrollListener(this);

		// 触摸事件交给下拉刷新处理
		listView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return ArticleList.this.onTouchEvent(event);
			}
		});

		// Turns the arrow to -180 degrees in 250 ms, and fillAfter keeps it there;
		// reverseAnimation turns it back in 200 ms.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;

	}

	public void loading() {
		// Shows the refreshing header without a touch, and isDownRefreshing makes the next task
		// skip its dialog.
		state = REFRESHING;
		changeHeaderViewByState();

		isDownRefreshing = true;
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {

		// Counts headers too, so 0 means the pull header row is the top visible row.
		firstItemIndex = firstVisiableItem;

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollEndListener != null) {
			if (!isUpRefreshing && !isDownRefreshing) {
				// 滚动到底部
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					startScrollEndRefresh();
				}
			}
		}
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pull distance is (tempY - startY) / RATIO. With a 60 px header, a drag of 180 px or
		// more reaches RELEASE_To_REFRESH, less goes back to PULL_To_REFRESH, and moving to or
		// above startY returns to DONE. While pulling, the header's top padding is the distance
		// minus its height. The superclass result is always returned, so the list still scrolls.
		if (isDownRefreshing)
			return super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_UP:

			// Letting go past the threshold starts a refresh; letting go before it hides the
			// header again.
			if (state != REFRESHING && state != LOADING) {
				if (state == DONE) {
					// 什么都不做

				}
				if (state == PULL_To_REFRESH) {
					// 任务未完成取消刷新
					state = DONE;
					// 未完成改变paddyding
					changeHeaderViewByState();
					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				if (state == RELEASE_To_REFRESH) {
					// 任务松开刷新
					state = REFRESHING;
					// 改变paddyding到刷新之后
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
			// 准备刷新
			if (!isRecored && firstItemIndex == 0) {
				Log.v(TAG, "在move时候记录下位置");
				isRecored = true;
				startY = tempY;
			}
			//不在刷新状态并且摁到第一个时候
			if (state != REFRESHING && isRecored && state != LOADING) {

				if (state == RELEASE_To_REFRESH) {
					// 手指拉动后退
					if (((tempY - startY) / RATIO < headContentHeight)
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();

						Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
					} else if (tempY - startY <= 0) {
						// 回到开始点
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}
				if (state == PULL_To_REFRESH) {

					if ((tempY - startY) / RATIO >= headContentHeight) {
						// 当前位置可以松开刷新
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
					} else if (tempY - startY <= 0) {

						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}
				}

				// The checks run in sequence on the updated state, so a move that leaves DONE also
				// sets the padding in the same event.
				if (state == DONE) {
					//done
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}

				if (state == PULL_To_REFRESH) {
					headView.setPadding(0, -1 * headContentHeight
							+ (tempY - startY) / RATIO, 0, 0);

				}

				if (state == RELEASE_To_REFRESH) {
					//release
					headView.setPadding(0, (tempY - startY) / RATIO
							- headContentHeight, 0, 0);
				}
			}
			break;

		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		// Only REFRESHING and DONE set the header's padding here; during a pull onTouchEvent sets
		// it from the distance.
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
			// 是由松开刷新状态转变过来的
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
			// DONE hides the header 4 px beyond its own height.
			headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case LOADING:

			break;
		}
	}

	public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	public void onRefreshComplete() {
		// Called from onPostExecute after a pull load; the time shown is local time.
		state = DONE;

		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	private void onRefresh() {
		// isDownRefreshing is set before toThisPage builds the task, so that task skips the
		// progress dialog.
		isDownRefreshing = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toThisPage();
			}
		});
	}

	private void measureView(View child) {
		// Measures a view not yet attached: the width comes from its layout params against a
		// zero-size parent, and the height is exact for a positive height, otherwise unspecified
		// so the view reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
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

	public void setUpRefreshing(boolean isUpRefreshing) {
		// Scroll-end listeners clear this after their load so the next scroll to the bottom fires
		// again.
		this.isUpRefreshing = isUpRefreshing;
	}

	public boolean isDownRefreshing() {
		return isDownRefreshing;
	}

	public void setDownRefreshing(boolean isDownRefreshing) {
		this.isDownRefreshing = isDownRefreshing;
	}
}
