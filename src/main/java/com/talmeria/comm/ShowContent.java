/*
 * Shows a discussion thread either as one article or as a paged list of posts in one topic, chosen
 * by the article_flag extra, and lets a signed-in author edit, delete or reply to a post. Each
 * load runs in a ProcessDataInBack task. The task fetches JSON through LogicProxy and fills the
 * shared contents list, plus the content array in list mode. It builds a title header, then on the
 * UI thread installs a new CustomizedAdapter whose rows call back into the task's jump methods.
 * Deletes run on a plain thread and report back through mHandler messages 8 and 9, passing any
 * error in the shared mWSError field. A pull-down header on the list runs a touch-driven state
 * machine that reloads the current page.
 */
package com.talmeria.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
 * Besides loading content, the activity is the list's scroll listener so it can track the first
 * visible row for pull-to-refresh and detect reaching the bottom.
 */
public class ShowContent extends ListActivity implements AbsListView.OnScrollListener {
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * pageTotal starts at -1 and is set either from the server's countRow or to 1 in article mode.
	 * currentPage is 1-based.
	 */
	private int group_id = 0, board_id = 0, pageTotal = -1, onLineFriend,
			onLineNum, currentPage = 1, article_id = 0,board;
	/**
	 * Scratch holder reused for whichever ID list (boardID, articleID or groupID) was read from
	 * the extras most recently.
	 */
	private ArrayList<Integer> list = null;
	private TextView preView = null, showPage = null, nextView = null,
			firstPage = null, lastPage = null;
	/**
	 * Display text per row. In list mode it runs parallel to content, so index i in one matches
	 * index i in the other, and message 9 removes from both.
	 */
	private LinkedList<String> contents = null;
	private LogicProxy logicProxy = new LogicProxy();
	private CustomizedAdapter contentAdapter = null;
	private ListView listView = null;
	private DisplayMetrics dm = null;
	/**
	 * Raw JSON rows of the current list page. The fix, delete and reply handlers read a row's
	 * articleId, author and text from here by position.
	 */
	private JSONArray content = null;
	/**
	 * The single article's JSON in article mode, kept so that fix, delete and reply can read its
	 * fields later.
	 */
	private JSONObject object = null;
	public Context mContext = null;
	private View view = null;
	private ProcessDataInBack doBack = null;
	private ViewHolder holder = null;
	/**
	 * flag becomes true once a page has loaded through a user action. The task then skips
	 * setContentTitle so a second title header is not added. isRecored and isBack belong to the
	 * pull-to-refresh gesture.
	 */
	private boolean flag = false,isRecored,isBack;
	private int pos, reNum = -1,firstItemIndex;
	private String author = null, boardsName = null, userName = null;
	/**
	 * mode_flag is passed to the adapter: false for a single article, true for a list. center_flag
	 * makes each loaded post go through getNewsContent.
	 */
	private Boolean mode_flag = true, center_flag = false;
	private Boolean err_flag = false;
	private Button mRefresh;
	private boolean isArticle;
	/**
	 * Progress dialog for deletes. It is shown when a delete is confirmed and dismissed by handler
	 * message 8 or 9, or by onDestroy if the activity is finishing.
	 */
	public ProgressDialog d;
	private PageButton pageButton = new PageButton();
	/**
	 * Last service error, written by the background task or the delete thread and read and cleared
	 * on the UI thread. null means the last call succeeded.
	 */
	private WSError mWSError = null;
	private Handler mHandler;
	/**
	 * Position of the row being deleted, set by getDeleteDate and used by message 9.
	 */
	private int index;
	/**
	 * Page shown before the latest navigation. onPostExecute restores currentPage to it when a
	 * load fails, so the page counter stays on the page that is actually displayed.
	 */
	private int preCurrentPage = 1;
	
	/**
	 * The order matters. findViews reads the extras into bundle, getDate then reads pos from
	 * bundle, and only after that can showArticle or showArticleList index the ID lists. The
	 * handler is created last and only receives messages from later delete threads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showcontent);
		mContext = this;
		findViews();
		getDate();
		if (bundle.getBoolean("article_flag")) {
			isArticle = true;
			showArticle();
		} else {
			isArticle = false;
			showArticleList();
		}
		// A deleteok extra means the activity was restarted after a successful article delete, so
		// the confirmation alert is shown once on arrival.
		if (bundle.getBoolean("deleteok")) {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle("删除")
					.setMessage("删除成功")
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("", "shanchu msg " + msg.toString());
				// Messages can arrive after finish() has been called from the delete thread. The
				// isFinishing check keeps dialogs from being shown on a finishing window.
				if (!isFinishing()) {
					switch (msg.what) {
					case 1:
						// Message 1 only recomputes the enabled state of the four paging controls.
						pageButton.Button_select(currentPage, pageTotal,
								preView, nextView, firstPage, lastPage);
						break;
					case 0:
						// Message 0 shows a load-failure alert, and its button closes the
						// activity.
						new AlertDialog.Builder(ShowContent.this)
								.setTitle("错误")
								.setMessage("获取文章或者网络连接失败")
								.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
						break;
					// Message 8 ends a delete that needs no row removal, or one that failed. With
					// no error it shows a success toast. Otherwise it shows the error's tip. It
					// then clears mWSError so the next operation starts clean.
					case 8:
						if (!isFinishing()) {
							d.dismiss();
							if (mWSError == null) {
								Toast.makeText(ShowContent.this, "删除成功！",
										Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(ShowContent.this)
										.setTitle("删除")
										.setMessage(mWSError.getTip(ShowContent.this))
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							}
							mWSError = null;
						}
						break;
					// Same as 8, but the deleted reply is first removed from contents and content,
					// so the adapter is told to redraw.
					case 9:
						if (!isFinishing()) {
							contents.remove(index);
							content = removeRow(content, index);
							contentAdapter.notifyDataSetChanged();
							d.dismiss();
							if (mWSError == null) {
								Toast.makeText(ShowContent.this, "删除成功！",
										Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(ShowContent.this)
										.setTitle("删除")
										.setMessage(mWSError.getTip(ShowContent.this))
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							}
							mWSError = null;
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * Article mode. The three parallel extras lists are indexed by the same pos, so pos must be
	 * valid for all of them. pageTotal is fixed at 1 because one article is one page.
	 */
	private void showArticle() {
		((TextView) findViewById(R.id.titleContent)).setText("文章阅读");
		list = bundle.getIntegerArrayList("boardID");
		board_id = list.get(pos);
		list = bundle.getIntegerArrayList("articleID");
		article_id = list.get(pos);
		list = bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos);
		pageTotal = 1;
		if (bundle.getBoolean("center")) {
			center_flag = bundle.getBoolean("center");
		}
		// The task is created with the current adapter, which is null on first load. onPostExecute
		// replaces it with a new adapter either way.
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		mode_flag = false;
	}

	/**
	 * List mode needs only the board and group IDs at pos. The page count comes back with the
	 * first page in getArticleList.
	 */
	private void showArticleList() {
		list = bundle.getIntegerArrayList("boardID");
		Log.e("", "clublist  " + list.size() + " pos " + pos);
		board_id = list.get(pos);
		list = bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos);
		if (bundle.getBoolean("center")) {
			center_flag = bundle.getBoolean("center");
		}
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		mode_flag = true;
	}

	/**
	 * Requests a page and derives the page count from countRow, 20 posts per page, rounded up. For
	 * example, countRow 45 gives 45/20 = 2 with remainder 5, so 3 pages. countRow 40 gives exactly
	 * 2, and 0 gives 0. On a JSON or service error pageTotal keeps its previous value.
	 */
	private void getPageNum() {
		try {
			JSONObject jsonObject = logicProxy.requestGroupArticle(board_id,
					group_id, (currentPage - 1) * 10 + 1, 20, 1);
			reNum = jsonObject.getInt("countRow");
			if (reNum % 20 == 0) {
				pageTotal = reNum / 20;
			} else {
				pageTotal = reNum / 20 + 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after findViews, because it reads pos from the bundle that findViews fills. The
	 * display metrics are later handed to each new adapter.
	 */
	private void getDate() {
		dm = new DisplayMetrics();
		list = new ArrayList<Integer>();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		userName = StaticString.appData.getUserName();
		pos = bundle.getInt("position");
	}

	/**
	 * Besides binding the views, this reads the launching intent's extras into bundle and calls
	 * init to attach the pull-to-refresh header before any content header is added.
	 */
	private void findViews() {
		intent = getIntent();
		bundle = intent.getExtras();
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage = (TextView) findViewById(R.id.tFirstPage);
		lastPage = (TextView) findViewById(R.id.tlastPage);
		listView = (ListView) findViewById(android.R.id.list);
		init(this);
		mRefresh = (Button) findViewById(R.id.refresh);
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		// Only swaps the back button's pressed and normal artwork. Returning false lets the click
		// still reach the layout's onClick handler.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				final ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1
							.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2
							.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
		// The refresh button appears only when a load found no data or failed before any adapter
		// was set. It retries the same mode's first load and hides itself.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRefresh.setVisibility(View.GONE);
				if (bundle.getBoolean("article_flag")) {
					showArticle();
				} else {
					showArticleList();
				}
			}
		});
		d = new ProgressDialog(ShowContent.this);
		d.setTitle(getString(R.string.ProgressDialog_title));
		d.setMessage(getString(R.string.ProgressDialog_message));
	}
	

	/**
	 * Click target for views wired in the layout. The view is passed to every router in turn, and
	 * each router acts only on the IDs in its own switch and ignores the rest.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		toForum(target);
		toDiscuss(target);
		toNews(target);
		toYimin(target);
		toMain(target);
		gotoButton(target);
		toClub(target);
	}

	private void gotoButton(View target) {
		switch (target.getId()) {
		case R.id.pre_article:
			toPreArticle();
			break;
		case R.id.next_article:
			toNextArticle();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.tPrePage:
			toPrePage();
			break;
		case R.id.tNextPage:
			toNextPage();
			break;
		case R.id.tFirstPage:
			toFirstPage();
			break;
		case R.id.tlastPage:
			toLastPage();
			break;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target screen forward and closes
	 * the activities stacked above it, instead of piling up new copies. The same applies to the
	 * routers below.
	 */
	private void toMain(View target) {
		switch (target.getId()) {
		case R.id.main_space:
			Intent main_space = new Intent();
			main_space.setClass(ShowContent.this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			Intent index = new Intent();
			index.setClass(ShowContent.this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
			break;
		}
	}

	private void toYimin(View target) {
		switch (target.getId()) {
		case R.id.yimin_space:
			Intent yimin_space = new Intent();
			yimin_space.setClass(ShowContent.this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			Intent yimin = new Intent();
			yimin.setClass(ShowContent.this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		}
	}

	private void toClub(View target) {
		switch (target.getId()) {
		case R.id.club:
			Intent club = new Intent();
			club.setClass(ShowContent.this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;
		case R.id.club_space:
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(ShowContent.this, ClubIndex.class);
			startActivity(club_space);
			break;
		}
	}

	private void toNews(View target) {
		switch (target.getId()) {
		case R.id.news_space:
			Intent news_space = new Intent();
			news_space.setClass(ShowContent.this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			Intent news = new Intent();
			news.setClass(ShowContent.this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		}
	}

	private void toDiscuss(View target) {
		switch (target.getId()) {
		case R.id.discuss:
			Intent discuss = new Intent();
			discuss.setClass(ShowContent.this, DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
			break;
		case R.id.discuss_space:
			Intent discuss_space = new Intent();
			discuss_space.setClass(ShowContent.this, DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);
			break;
		}
	}

	private void toForum(View target) {
		switch (target.getId()) {
		case R.id.forum_space:
			Intent forum_space = new Intent();
			forum_space.setClass(ShowContent.this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;
		case R.id.forum:
			Intent forum = new Intent();
			forum.setClass(ShowContent.this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;
		}
	}

	/**
	 * Opens the article list for the board the loaded post belongs to, using the board ID from the
	 * post's JSON rather than board_id from the extras.
	 */
	private void toBoard() {
		final Intent articleList = new Intent();
		articleList.putExtra("boardID", board);
		articleList.putExtra("titlebar", boardsName);
		articleList.putExtra("postAticleFlag", true);
		articleList.putExtra("name", bundle.getString("name"));
		articleList.setClass(ShowContent.this, ArticleList.class);
		StaticString.myStartActivity(articleList,ShowContent.this, false);
	}

	/**
	 * The local bundle shadows the field, so this.bundle is used to read the mode flag, which
	 * picks the label passed to the profile screen. author is whatever the last load or reply
	 * lookup stored.
	 */
	private void toPersonInfo() {
		Intent intent = new Intent();
		intent.setClass(ShowContent.this, Person.class);
		Bundle bundle = new Bundle();
		if (this.bundle.getBoolean("article_flag"))
			bundle.putString("name", "文章阅读");
		else
			bundle.putString("name", "同主题阅读");
		bundle.putString("username", author);
		intent.putExtras(bundle);
		StaticString.myStartActivity(intent,ShowContent.this, false);
	}

	/**
	 * Moves to the previous entry by starting a new ShowContent with the same ID lists and pos
	 * minus one, carrying the article_flag, center and name extras along. Nothing happens at pos
	 * 0.
	 */
	private void toPreArticle() {
		if (pos > 0) {
			pos--;
			final Intent showContent = new Intent();
			list = bundle.getIntegerArrayList("boardID");
			showContent.putIntegerArrayListExtra("boardID", list);
			if (bundle.getBoolean("article_flag")) {
				list = bundle.getIntegerArrayList("articleID");
				showContent.putIntegerArrayListExtra("articleID",
						list);
				list = bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
				showContent.putExtra("article_flag", true);
			} else {
				list = bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
			}
			showContent.putExtra("position", pos);
			showContent.putExtra("name", bundle.getString("name"));
			if (center_flag)
				showContent.putExtra("center", true);
			showContent.setClass(ShowContent.this, ShowContent.class);
			StaticString.myStartActivity(showContent,ShowContent.this, true);
		}
	}

	/**
	 * Reload used by pull-to-refresh in list mode. flag is set so the reload does not add a second
	 * title header.
	 */
	private void toThisArticleList() {
		flag = true;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Same reload for article mode. In article mode currentPage stays at 1.
	 */
	private void toThisArticle() {
		flag = true;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * The upper bound uses whichever ID list the list field last held. Moving forward relaunches
	 * this activity with pos plus one.
	 */
	private void toNextArticle() {
		if (pos < list.size() - 1) {
			pos++;
			final Intent showContent = new Intent();
			list = bundle.getIntegerArrayList("boardID");
			showContent.putIntegerArrayListExtra("boardID", list);
			if (bundle.getBoolean("article_flag")) {
				list = bundle.getIntegerArrayList("articleID");
				showContent.putIntegerArrayListExtra("articleID",
						list);
				list = bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
				showContent.putExtra("article_flag", true);
			} else {
				list = bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
			}
			showContent.putExtra("position", pos);
			if (center_flag)
				showContent.putExtra("center", true);
			showContent.putExtra("name", bundle.getString("name"));
			showContent.setClass(ShowContent.this, ShowContent.class);
			StaticString.myStartActivity(showContent,ShowContent.this, true);
		}
	}

	/**
	 * preCurrentPage is saved before changing currentPage so a failed load can restore it. The
	 * paging buttons are updated immediately and again when the task finishes.
	 */
	private void toPrePage() {
		if (currentPage > 1) {
			flag = true;
		}
		preCurrentPage = currentPage;
		currentPage--;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Loads currentPage plus one with the title header kept as it is.
	 */
	private void toNextPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage++;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Jumps to page 1.
	 */
	private void toFirstPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage = 1;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Jumps to page pageTotal, which is only meaningful after a list page has reported countRow.
	 */
	private void toLastPage() {
		flag = true;
		preCurrentPage = currentPage;
		currentPage = pageTotal;
		doBack = new ProcessDataInBack(ShowContent.this, contentAdapter);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Loads one page (list mode) or one article into contents and builds the title header. Errors
	 * are stored in mWSError for onPostExecute rather than thrown. The jump* methods are called
	 * back by the adapter through processDataInBack.
	 */
	public class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {
		private Activity activity;
		private Context context;
		private ProgressDialog pd;
		private CustomizedAdapter adapter;

		/**
		 * While a pull-down refresh is running no progress dialog is created, so pd stays null and
		 * the pull-to-refresh header is the only indicator.
		 */
		public ProcessDataInBack(Activity ac, CustomizedAdapter adapter) {
			activity = ac;
			context = activity;
			this.adapter = adapter;
			if (!isDownRefreshing){
				pd = new ProgressDialog(context);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			JSONObject oArticle = null;
			String postTime = null, title = null;
			try {
				if (bundle.getBoolean("article_flag")) {
					getArticle(oArticle, postTime, title);
				} else {
					getArticleList(oArticle, postTime, title);
				}
			} catch (WSError e) {
				mWSError = e;
			}
			if (!err_flag) {
			}
			return null;
		}

		/**
		 * Fetches one article and stores its fields in the activity's object, boardsName, author,
		 * board and contents. contents gets exactly one entry, the whole body. A JSON failure is
		 * rethrown as a WSError of kind PARSE.
		 */
		private void getArticle(JSONObject oArticle, String postTime,
				String title) throws WSError {
			try {
				JSONObject jsonObject = logicProxy.getArticleContentByAticleId(
						board_id, article_id);
				Log.e("", "newshuifu1" + jsonObject.toString());
				object = jsonObject.getJSONObject("article");
				boardsName = object.getString("BoardsName");
				author = object.getString("author");
				title = StaticString.ToDBC(object.getString("title"));
				board = object.getInt("boardID");
				postTime = object.getString("postTime");
				contents = new LinkedList<String>();
				contents.add(StaticString.ToDBC(object.getString("content")));
				if (!flag) {
					setContentTitle(postTime, title);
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
		 * The first post index is (currentPage - 1) * 20 + 1, so page 3 asks for posts 41 to 60.
		 * The response holds the topic's head post in oArticle, used for the title header, and the
		 * page's rows as a JSON string in data, parsed into content.
		 */
		private void getArticleList(JSONObject oArticle, String postTime,
				String title) throws WSError {
			try {
				JSONObject jsonObject = logicProxy.requestGroupArticle(
						board_id, group_id,
						(currentPage - 1) * 20 + 1, 20, 1);
				String dataString = jsonObject.getString("data");
				oArticle = jsonObject.getJSONObject("oArticle");
				boardsName = oArticle.getString("BoardsName");
				postTime = oArticle.getString("postTime");
				title = StaticString.ToDBC(oArticle.getString("title"));
				author = oArticle.getString("author");
				board = oArticle.getInt("boardID");
				content = new JSONArray(dataString);
				contents = new LinkedList<String>();
				for (int i = 0; i < content.length(); i++) {
					String textString = ((JSONObject) content.get(i))
							.getString("content");
					Log.e("", "newshuifu3  show" + textString);
					// With center set, each post body is reformatted into a short header plus
					// quoted text before display.
					if (center_flag) {
						textString = getNewsContent(textString, i);
						Log.e("", "newshuifu3  show11111" + textString);
					}
					contents.add(textString);
				}
				if (!flag) {
					setContentTitle(postTime, title);
				}
				// Page count is countRow divided by 20, rounded up, for example 41 gives 3 pages.
				reNum = jsonObject.getInt("countRow");
				if (reNum % 20 == 0) {
					pageTotal = reNum / 20;
				} else {
					pageTotal = reNum / 20 + 1;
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
		}

		private String getNewsContent(String textString, int i) {
			String[] processString = textString.split("\n");
			if (processString.length > 3) {
				textString = "";
				String timeString = null;
				if (i != 0) {
					String[] timesString = processString[2].split(" ");
					for (int k = 0; k < timesString.length; k++) {
						String[] time = timesString[k].split(":");
						if (time.length > 1) {
							timeString = timesString[k];
							break;
						}
					}
					String[] nameString = processString[0].split(" ");
					textString = nameString[1] + "于" + timeString + "的留言：\n\n";
				}
				for (int j = 4; j < processString.length; j++) {
					if (processString[j].indexOf("--") == 0) {
						break;
					}
					textString += processString[j] + "\n";
				}
			}
			return textString;
		}

		/**
		 * Article and list modes use different title layouts. Only the list layout is expected to
		 * hold the previous and next article buttons.
		 */
		private void getLayout(LayoutInflater inflater, String postTime) {
			if (bundle.getBoolean("article_flag")) {
				view = inflater.inflate(R.layout.article_title_c, null);
			} else {
				view = inflater.inflate(R.layout.article_title_a, null);
			}
		}

		/**
		 * Tapping the board name opens that board's list, and tapping the author opens the
		 * author's profile.
		 */
		private void getLayoutView() {
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.info1 = (TextView) view.findViewById(R.id.info1);
			holder.info2 = (TextView) view.findViewById(R.id.info2);
			holder.info3 = (TextView) view.findViewById(R.id.info3);
			holder.info4 = (TextView) view.findViewById(R.id.info4);
			holder.info5 = (TextView) view.findViewById(R.id.info5);
			if (!bundle.getBoolean("article_flag")) {
				holder.pre_article = (Button) view
						.findViewById(R.id.pre_article);
				holder.next_article = (Button) view
						.findViewById(R.id.next_article);
			}
			holder.info2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toBoard();
				}
			});
			holder.info4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toPersonInfo();
				}
			});
		}

		/**
		 * The header is added to the list only on a normal load. During a pull-down refresh the
		 * existing header stays in place.
		 */
		private void setLayoutView(String postTime, String title) {
			holder.title.setText(title);
			holder.info1.setText("版面：");
			holder.info2.setText(boardsName + "\t");
			holder.info3.setText("作者：");
			holder.info4.setText(author + "\t");
			holder.info5.setText("发表时间：" + DateUtil.ToChatTime2(postTime));
			if (!isDownRefreshing){
				listView.addHeaderView(view);
			}
		}

		/**
		 * A new ViewHolder and header view are created on every call, which is why callers skip
		 * this once a header exists.
		 */
		private void setContentTitle(String postTime, String title) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			getLayout(inflater, postTime);
			getLayoutView();
			setLayoutView(postTime, title);
		}

		/**
		 * On success a new adapter replaces the old one and gets a back reference to this task, so
		 * row buttons can call jumpFix, jumpDelete and jumpPost. On empty data or error the
		 * refresh button appears only if no adapter was ever set, so earlier content stays
		 * visible.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (mWSError == null) {
					if (contents == null || contents.size() == 0) {
						if (listView.getAdapter() == null) {
							mRefresh.setVisibility(View.VISIBLE);
						}
						Toast.makeText(ShowContent.this, R.string.no_data,
								Toast.LENGTH_LONG).show();
					} else {
						adapter = new CustomizedAdapter(activity, context,
								contents, dm, currentPage, mode_flag);
						contentAdapter = adapter;
						adapter.processDataInBack = this;
						showPage.setText(currentPage + "/" + pageTotal);
						setListAdapter(adapter);
					}
				} else {
					if (listView.getAdapter() == null) {
						mRefresh.setVisibility(View.VISIBLE);
					}
					Toast.makeText(ShowContent.this, mWSError.getTip(ShowContent.this), Toast.LENGTH_LONG)
							.show();
					mWSError = null;
					// Undo the page change made by toPrePage, toNextPage, toFirstPage or
					// toLastPage, since that page never loaded.
					currentPage = preCurrentPage;
				}
				// A pull refresh ends by redrawing and collapsing the header through
				// onRefreshComplete. A normal load dismisses its progress dialog instead.
				if (isDownRefreshing) {
					contentAdapter.notifyDataSetChanged();
					onRefreshComplete();
				} else {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
				pageButton.Button_select(currentPage, pageTotal, preView,
						nextView, firstPage, lastPage);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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

		/**
		 * Relaunches this activity in list mode at the same pos. article_flag is not copied, so
		 * the new instance shows the whole topic.
		 */
		public void jumpArticleList() {
			final Intent showContent = new Intent();
			list = bundle.getIntegerArrayList("boardID");
			showContent.putIntegerArrayListExtra("boardID", list);
			list = bundle.getIntegerArrayList("groupID");
			showContent.putIntegerArrayListExtra("groupID", list);
			showContent.putExtra("position", pos);
			showContent.putExtra("name", bundle.getString("name"));
			if (center_flag)
				showContent.putExtra("center", true);
			showContent.setClass(ShowContent.this, ShowContent.class);
			StaticString.myStartActivity(showContent,ShowContent.this, true);
		}

		private void fixUnLoginDialog() {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_fix_title))
					.setMessage(getString(R.string.SC_message1))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		private void fixUnPermissDialog() {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_fix_title))
					.setMessage(getString(R.string.SC_message2))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		/**
		 * Opens the post editor in edit mode (POST_FLAG 3, also stored in the static POST_FLAG
		 * that onActivityResult checks). The request code is 2, and a result code of 2 triggers a
		 * reload.
		 */
		private void putDateToFix(int reId, String title, String conten) {
			StaticString.POST_FLAG = 3;
			Intent intent = new Intent();
			intent.setClass(ShowContent.this, com.talmeria.club.ClubPostArticle.class);
			Bundle bundle = new Bundle();
			bundle.putInt("RE_ID", reId);
			bundle.putInt("BOARD_ID", board_id);
			if (ShowContent.this.bundle.getBoolean("article_flag"))
				bundle.putString("name", "文章");
			else
				bundle.putString("name", "同主题");
			bundle.putString("TITLE", title);
			bundle.putString("CONTENT", conten);
			bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
			bundle.putInt("position", pos);
			bundle.putInt("huifu", 1);
			intent.putExtras(bundle);
			ShowContent.this.startActivityForResult(intent, 2);
		}

		private void getFixDateFix(String conten, String title, int reId) {
			String[] textStrings = conten.split("\n");
			conten = "";
			for (int i = 0; i < textStrings.length; i++) {
				if (textStrings[i].equals("--")) {
					break;
				}
				if (i >= 4) {
					conten += textStrings[i] + "\n";
				}
			}
			putDateToFix(reId, title, conten);
		}

		/**
		 * Only the post's author may edit it. If reading the JSON fails, author stays null, the
		 * equals check is false, and the no-permission dialog is shown.
		 */
		private void getFixDate(int position) {
			String title = null, conten = null, author = null;
			JSONObject jsonObject = null;
			int reId = -1;
			if (bundle.getBoolean("article_flag")) {
				try {
					title = StaticString.ToDBC(object.getString("title"));
					author = object.getString("author");
					conten = StaticString.ToDBC(object.getString("content"));
					reId = object.getInt("articleId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					jsonObject = content.getJSONObject(position);
					title = StaticString.ToDBC(jsonObject
							.getString("title"));
					author = jsonObject.getString("author");
					conten = StaticString.ToDBC(jsonObject
							.getString("content"));
					reId = jsonObject.getInt("articleId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (userName.equals(author)) {
				getFixDateFix(conten, title, reId);
			} else {
				fixUnPermissDialog();
			}
		}

		/**
		 * Entry point for a row's edit button. A user named "guest" is treated as signed out and
		 * only sees a dialog.
		 */
		public void jumpFix(int position) {
			if ("guest".equals(StaticString.appData.getUserName())) {
				fixUnLoginDialog();
			} else {
				getFixDate(position);
			}
		}

		public void jumpDelete(int position) {
			if ("guest".equals(StaticString.appData.getUserName())) {
				deleteUnLoginDialog();
			} else {
				getDeleteDate(position);
			}
		}

		/**
		 * Unlike the edit path, title and content are taken raw without ToDBC conversion before
		 * being sent to the delete call.
		 */
		private void getDeleteDate(int position) {
			String title = null, conten = null, author = null;
			int reId = -1;
			if (bundle.getBoolean("article_flag")) {
				try {
					title = object.getString("title");
					author = object.getString("author");
					conten = object.getString("content");
					reId = object.getInt("articleId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonObject = content.getJSONObject(position);
					title = jsonObject.getString("title");
					author = jsonObject.getString("author");
					conten = jsonObject.getString("content");
					reId = jsonObject.getInt("articleId");
					// Remembered for message 9, which removes this row from contents and content
					// after the server confirms.
					index = position;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (userName.equals(author)) {
				deleteConfirmDialog(reId, title, conten);
			} else {
				deleteUnPermissDialog();
			}
		}

		/**
		 * Confirming shows the delete progress dialog and runs the network call on a new thread.
		 * The outcome comes back through mHandler, because this thread cannot touch views.
		 */
		private void deleteConfirmDialog(final int reId, final String title,
				final String conten) {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_delete))
					.setMessage(getString(R.string.SC_delete_message))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									d.show();
									new Thread(new Runnable() {
										public void run() {
											deleteArticle(reId, title, conten);
										}
									}).start();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		/**
		 * The outcome is chosen from mWSError, which is null here unless this call failed, because
		 * every handler message clears it.
		 */
		private void deleteArticle(final int reId, final String title,
				final String conten) {
			try {
				logicProxy.deleteArticleByArticleId(
						board_id,
						reId,
						title,
						"",
						conten,
						"");
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}
			if (mWSError == null) {
				Intent showContent = new Intent();
				// Deleting a standalone article sets result 3 and finishes. Message 8 is then
				// dropped by the handler's isFinishing check, and onDestroy dismisses d.
				if (bundle.getBoolean("article_flag")) {
					Log.e("", "shanchu msg1  11");
					showContent.putExtra("deleteok", true);
					mHandler.sendEmptyMessage(8);
					setResult(3, showContent);
					StaticString.flush_flag = true;
					ShowContent.this.finish();
				} else {
					// When reNum is 1 the deleted post was the only one counted, so the screen
					// closes with result 3 instead of showing an empty list.
					if (reNum == 1) {
						Log.e("", "shanchu msg1  22");
						setResult(3, showContent);
						ShowContent.this.finish();
						StaticString.flush_flag = true;
					} else {
						Log.e("", "shanchu msg1  33");
						// reNum is updated here; message 9 removes the deleted row from contents
						// and content on the UI thread before the redraw.
						reNum--;
						mHandler.sendEmptyMessage(9);
					}
				}
			} else {
				mHandler.sendEmptyMessage(8);
			}
		}

		private void deleteUnLoginDialog() {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_delete_title))
					.setMessage(R.string.SC_message1)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		private void deleteUnPermissDialog() {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_delete_title))
					.setMessage(getString(R.string.SC_message2))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		/**
		 * Entry point for a row's reply button. Guests get a dialog, and signed-in users go on to
		 * getRepostDate.
		 */
		public void jumpPost(int position) {
			if ("guest".equals(StaticString.appData.getUserName())) {
				repostUnLoginDialog();
			} else {
				getRepostDate(position);
			}
		}

		private void getRepostDate(int position) {
			String title = null, text = null;
			JSONObject jsonObject = null;
			int reId = -1;
			getRepostDateToRepost(jsonObject, title, text, reId, position);
		}

		private void getRepostDateToPost(int reId, String text, String name,
				String title) {
			Log.e("", "huifu   reid :" + reId + ", text :" + text + ", name :"
					+ name + ", title :" + title);
			String[] textStrings = text.split("\n");
			text = "";
			for (int i = 4; i < 11; i++) {
				Log.e("", "huifu  " + i);
				if (textStrings[i].equals("--")) {
					break;
				}
				text += "：" + textStrings[i] + "\n";
			}
			text += "……" + "\n";
			StaticString.POST_FLAG = 2;
			Intent intent = new Intent();
			intent.setClass(ShowContent.this, com.talmeria.club.ClubPostArticle.class);
			Bundle bundle = new Bundle();
			bundle.putInt("RE_ID", reId);
			if (ShowContent.this.bundle.getBoolean("article_flag"))
				bundle.putString("name", "文章");
			else
				bundle.putString("name", "同主题");
			bundle.putInt("boardID", board_id);
			bundle.putIntegerArrayList("boardIDlist",
					ShowContent.this.bundle.getIntegerArrayList("boardID"));
			bundle.putIntegerArrayList("groupIDlist",
					ShowContent.this.bundle.getIntegerArrayList("groupID"));
			bundle.putString("TEXT", text);
			bundle.putString("NAME", name);
			bundle.putString("TITLE", title);
			bundle.putInt("position", pos);
			bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
			bundle.putInt("huifu", 1);
			intent.putExtras(bundle);
			ShowContent.this.startActivityForResult(intent, 2);
		}

		private String getRepostDateFix(String text) {
			String[] textStrings = text.split("\n");
			int end = textStrings[0].indexOf(",");
			String name = textStrings[0].substring(4, end);
			text = "";
			for (int i = 0; i < textStrings.length; i++) {
				if (textStrings[i].equals("--")) {
					break;
				}
				if (i >= 3 && i <= 9) {
					text += textStrings[i] + "\n";
				}
			}
			for (int i = 0; i < 14; i++) {
				text += "\n";
			}
			return name;
		}

		/**
		 * In article mode this also overwrites the activity's author field. In list mode the row's
		 * readResult is checked, and 0 blocks the reply with a dialog. readResult defaults to 1,
		 * so article mode always proceeds.
		 */
		private void getRepostDateToRepost(JSONObject jsonObject, String title,
				String text, int reId, int position) {
			int readResult = 1;
			Log.e("", "huifu   reid :" + reId + ", text :" + text
					+ ", position :" + position + ", title :" + title);
			if (bundle.getBoolean("article_flag")) {
				Log.e("", "huifu  bundle.getBoolean(article_flag) = true");
				try {
					title = StaticString.ToDBC(object.getString("title"));
					author = object.getString("author");
					text = StaticString.ToDBC(object.getString("content"));
					reId = object.getInt("articleId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("", "huifu  bundle.getBoolean(article_flag) = false");
				try {
					jsonObject = content.getJSONObject(position);
					title = StaticString.ToDBC(jsonObject
							.getString("title"));
					text = StaticString.ToDBC(jsonObject
							.getString("content"));
					reId = jsonObject.getInt("articleId");
					readResult = jsonObject.getInt("readResult");
					Log.e("", "huifu readresult :" + readResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (readResult == 0) {
				Log.e("", "huifu readResult :" + readResult);
				new AlertDialog.Builder(ShowContent.this)
						.setIcon(R.drawable.title)
						.setTitle("回复文章")
						.setMessage("抱歉，原文没有正确读取，不能回文")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				String name = getRepostDateFix(text);
				Log.e("", "huifu  content :" + content);
				getRepostDateToPost(reId, text, name, title);
			}
		}

		private void repostUnLoginDialog() {
			new AlertDialog.Builder(ShowContent.this)
					.setTitle(getString(R.string.SC_repost_message))
					.setMessage(getString(R.string.SC_message1))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Holds the title header's views. Only the list layout fills pre_article and next_article.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView info1;
		public TextView info2;
		public TextView info3;
		public TextView info4;
		public TextView info5;
		public Button pre_article;
		public Button next_article;
	}

	/**
	 * Result code 2 comes back from the post editor. Article mode always reloads. List mode
	 * reloads after an edit (POST_FLAG 3) or after a reply made from the last page (POST_FLAG 2
	 * and currentPage equal to pageTotal). flag keeps the title header from being duplicated.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			flag = true;
			if (bundle.getBoolean("article_flag")) {
				showArticle();
			} else {
				if ((currentPage == pageTotal
						&& StaticString.POST_FLAG == 2)
						|| StaticString.POST_FLAG == 3)
					showArticleList();
			}
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Reports the screen's resume to the analytics agent. onPause reports the pause.
	 */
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
	 * Dismisses the delete progress dialog so it does not outlive the window, because message 8
	 * skips the dismiss once the activity is finishing.
	 */
	@Override
	protected void onDestroy() {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Builds a new array with every element except position at. An out-of-range at copies
	 * everything, and an empty array gives an empty result.
	 */
	private JSONArray removeRow(JSONArray array, int at) {
		JSONArray rest = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != at) {
				rest.put(array.opt(i));
			}
		}
		return rest;
	}
	
	private PullListView.OnRefreshListener refreshListener;
	private OnScrollEndListener onScrollEndListener;

	/**
	 * Pull-to-refresh states. DONE means the header is hidden, PULL_To_REFRESH means it is partly
	 * pulled, RELEASE_To_REFRESH means it was pulled far enough, and REFRESHING means a reload is
	 * running. LOADING blocks gestures the same way REFRESHING does.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	// 实际的padding的距离与界面上偏移距离的比例
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;

	private ImageView arrowImageView;

	private ProgressBar progressBar;

	private RotateAnimation animation;

	private RotateAnimation reverseAnimation;

	/**
	 * Measured size of the pull header, taken once in init. The height is the distance that hides
	 * the header with negative top padding and the pull needed to arm a refresh.
	 */
	private int headContentWidth;
	private int headContentHeight;

	/**
	 * Y position where the current drag began. It is valid only while isRecored is true.
	 */
	private int startY;

	private int state;


	private static final String TAG = "listview";

	/**
	 * Callback fired once the list is scrolled to its last row.
	 */
	public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	/**
	 * Runs from findViews before any content header exists, so the pull header is the list's first
	 * header. It is measured manually because it has not been laid out yet, then hidden with top
	 * padding minus its height. It is added as non-selectable. List touches are forwarded to this
	 * activity's onTouchEvent, which drives the gesture.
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

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		listView.addHeaderView(headView, null, false);
		listView.setOnScrollListener(this);

		listView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

		// The forward flip turns the arrow from 0 to -180 degrees over 250 ms, and the reverse
		// turns it back in 200 ms. fillAfter keeps the arrow in its end position.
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
	 * Puts the header into the refreshing look and blocks gestures without starting a load.
	 */
	public void loading() {
		state = REFRESHING;
		changeHeaderViewByState();
		isDownRefreshing = true;
	}

	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	/**
	 * Records the first visible row, because a pull only starts when the list is at its top (index
	 * 0).
	 */
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	private boolean isDownRefreshing = false;
	private boolean isUpRefreshing = false;

	/**
	 * Fires when scrolling settles on the last row and neither refresh is running. isUpRefreshing
	 * then stays true until setUpRefreshing(false) is called.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((null != onScrollEndListener) && (!isUpRefreshing) && (!isDownRefreshing) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
			startScrollEndRefresh();
		}
	}

	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

	/**
	 * While a pull refresh is running, touches pass straight to the default handling. Header
	 * padding follows a third of the drag distance (RATIO). With headContentHeight 60, a 90 px
	 * drag gives 30 and padding -30 (PULL_To_REFRESH). A 200 px drag gives 66, which is at least
	 * 60, so the state becomes RELEASE_To_REFRESH with padding 6.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDownRefreshing) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the list is at the top, and at most once per
			// gesture.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();

				Log.v(TAG, "在down时候记录当前位置‘");
			}
			break;

		case MotionEvent.ACTION_UP:

			// Releasing while armed starts onRefresh. Releasing while only partly pulled collapses
			// the header.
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

			isRecored = false;
			isBack = false;

			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// A drag that began mid-list may reach the top during the move. The start point is
			// then recorded here instead of on ACTION_DOWN.
			if (!isRecored && firstItemIndex == 0) {
				Log.v(TAG, "在move时候记录下位置");
				isRecored = true;
				startY = tempY;
			}

			if (state != REFRESHING && isRecored && state != LOADING) {

				// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动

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
						// isBack tells changeHeaderViewByState that a later return to
						// PULL_To_REFRESH should play the reverse arrow flip.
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
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}

				// 更新headView的size
				if (state == PULL_To_REFRESH) {
					headView.setPadding(0, -1 * headContentHeight
							+ (tempY - startY) / RATIO, 0, 0);

				}

				// 更新headView的paddingTop
				if (state == RELEASE_To_REFRESH) {
					headView.setPadding(0, (tempY - startY) / RATIO
							- headContentHeight, 0, 0);
				}

			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the visuals for the current state. REFRESHING pins the header fully open with
	 * padding 0. DONE hides it with padding minus height minus 4.
	 */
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
			arrowImageView.setImageResource(R.drawable.goicon);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Stored but not read by the shown code. A pull refresh calls onRefresh directly.
	 */
	public void setOnRefreshListener(PullListView.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Called from onPostExecute after a pull refresh. It stamps the update time, collapses the
	 * header and clears isDownRefreshing, so the next task shows its progress dialog again.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	/**
	 * isDownRefreshing must be set before the task is constructed, so that no progress dialog is
	 * created and setLayoutView does not add another header.
	 */
	private void onRefresh() {
		isDownRefreshing = true;
		if (isArticle) {
			toThisArticle();
		} else {
			toThisArticleList();
		}
	}

	/**
	 * Measures a view that has no parent yet. Without layout params it assumes fill width and wrap
	 * height. A positive fixed height is measured exactly, and any other height is measured as
	 * unspecified, so the view reports its natural height.
	 */
	private void measureView(View child) {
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
		this.isUpRefreshing = isUpRefreshing;
	}

	public boolean isDownRefreshing() {
		return isDownRefreshing;
	}

	public void setDownRefreshing(boolean isDownRefreshing) {
		this.isDownRefreshing = isDownRefreshing;
	}

	/**
	 * Only logs the new orientation. The activity is not recreated for changes it is declared to
	 * handle itself, so its loaded state stays as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("--Main--", "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("", "pingmu  hengping");
		} else {
			Log.e("", "pingmu  shuping");
		}
	}

}
