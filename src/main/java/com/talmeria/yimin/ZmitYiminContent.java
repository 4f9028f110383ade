/*
 * Shows the posts of one board thread as a paged list, loading 20 posts per page through
 * LogicProxy.requestGroupArticle in the ProcessDataInBack task and drawing them with
 * YiminContentAdapter. onCreate must run findViews, getDate and showArticleList in that order: the
 * first reads the intent extras and builds the pull-down header, the second reads the position,
 * and the third picks the board and group ids at that position from the extras lists and starts
 * the first load. The task fills shared fields (contents, content, pageTotal, reNum, boardsName,
 * author, mWSError), which onPostExecute turns into the adapter, the page label and the paging
 * buttons, or into an error dialog. Touch on the ListView drives a pull-to-refresh header state
 * machine kept in this activity. Clicks can open other sections, step to the previous or next
 * thread by restarting this activity at a shifted position, or start repost, edit and delete for a
 * post chosen by its index.
 */
package com.talmeria.yimin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.club.ClubIndex;
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.PageButton;
import com.talmeria.club.ClubPostArticle;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.discuss.DiscussIndex;
import com.talmeria.forum.ForumIndex;
import com.talmeria.jiaye.Person;
import com.talmeria.main.MainIndex;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.news.NewsIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminContent extends ListActivity implements AbsListView.OnScrollListener {

	private Intent intent = null;
	private Bundle bundle = null;
	private int pageTotal = -1;// 总页数
	private int currentPage = 1;// 当前页
	/**
	 * Reused for whichever id list was last read from the extras; after showArticleList it holds
	 * the groupID list, which toNextArticle then uses as the bound for the position.
	 */
	private ArrayList<Integer> list = null;
	private TextView preView = null;
	private TextView showPage = null;
	private TextView nextView = null;
	private TextView firstPage = null;
	private TextView lastPage = null;
	/**
	 * Display strings for the current page, one per post, rebuilt by each load and read by
	 * onPostExecute.
	 */
	private LinkedList<String> contents = null;
	
	private LogicProxy logicProxy = new LogicProxy();
	private int onLineNum;// 在线人数
	private int onLineFriend;

	private YiminContentAdapter adapter1 = null;
	private ListView listView = null;
	private DisplayMetrics dm = null;
	/**
	 * Raw post objects of the current page; repost, edit and delete look up a post here by its
	 * list index.
	 */
	private JSONArray content = null;
	public Context mContext = null;
	public ProgressDialog d;
	private View view = null;
	private ProcessDataInBack doBack = null;
	private ViewHolder holder = null;
	private int board_id;
	private int group_id;
	private int pos;
	/**
	 * While false, the next load also builds and adds the title header. The page moves, result
	 * handling and pull refresh set it to true first (toPrePage only when the page is above 1), so
	 * the header is added on the first load.
	 */
	private boolean flag = false;
	/**
	 * Total row count reported by the last load, -1 before any; it feeds pageTotal and decides,
	 * after a delete, whether the screen closes.
	 */
	private int reNum = -1;
	private PageButton pageButton = new PageButton();
	private String author = null;
	private String boardsName = null;
	/**
	 * Carries a failure from the background thread to onPostExecute, which shows it and resets it
	 * to null.
	 */
	private WSError mWSError = null;
	private Button mRefresh;

	private static final String TAG = "listview";

	/**
	 * States of the pull-down header; state holds one of them and changeHeaderViewByState draws
	 * it.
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
	 * True once a drag start has been recorded for the current gesture; it is set only while the
	 * list shows its first item and cleared on ACTION_UP.
	 */
	private boolean isRecored;

	private int headContentWidth;
	private int headContentHeight;

	private int startY;
	private int firstItemIndex;
	private int state;
	/**
	 * Set when the header enters RELEASE_To_REFRESH, so the next change back to PULL_To_REFRESH
	 * plays the reverse arrow rotation.
	 */
	private boolean isBack;

	private PullListView.OnRefreshListener refreshListener;

	/**
	 * True from the start of a pull refresh until onRefreshComplete; while set, touch handling is
	 * skipped and the load neither shows a progress dialog nor replaces the adapter.
	 */
	private boolean isDownRefreshing = false;
	private boolean isUpRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showcontent);
		mContext = this;

		// Order matters: findViews sets bundle, getDate reads the position from it, and
		// showArticleList needs that position. pageTotal is still -1 when Button_select runs
		// below; onPostExecute calls it again with the real total.
		findViews();
		getDate();
		showArticleList();
		pageButton
				.Button_select(currentPage, pageTotal, preView, nextView, firstPage, lastPage);
	}

	/**
	 * Reloads the current page without adding another title header; onRefresh calls it after
	 * setting isDownRefreshing, so the task takes the pull-refresh path.
	 */
	private void toArticleList() {
		flag = true;
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
	}

	/**
	 * The boardID and groupID extras are parallel lists, so both are read at the same index pos;
	 * an index past either list's end makes get throw. flag and currentPage are left unchanged.
	 */
	private void showArticleList() {
		list = this.bundle.getIntegerArrayList("boardID");
		board_id = list.get(pos);
		list = this.bundle.getIntegerArrayList("groupID");
		group_id = list.get(pos);
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
	}

	private void getPageNum() {
		try {
			JSONObject json = logicProxy.requestGroupArticle(board_id, group_id,
					(currentPage - 1) * 10 + 1, 20, 1);
			reNum = json.getInt("countRow");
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
	 * Must run after findViews, which assigns bundle. dm, the screen metrics, is later handed to
	 * each new adapter.
	 */
	private void getDate() {
		dm = new DisplayMetrics();
		list = new ArrayList<Integer>();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pos = bundle.getInt("position");
	}

	/**
	 * bundle is assigned here, before any other method reads it.
	 */
	private void findViews() {
		intent = getIntent();
		bundle = intent.getExtras();
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage=(TextView)findViewById(R.id.tFirstPage);
		lastPage=(TextView)findViewById(R.id.tlastPage);
	
		listView = (ListView) findViewById(android.R.id.list);
		init(this);
		mRefresh = (Button) findViewById(R.id.refresh);
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		// Swaps the back button's three background images while pressed; returning false leaves
		// the event unconsumed so the button's click still happens.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView one = (ImageView) findViewById(R.id.btnBackOne);
				ImageView three = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					one
					.setBackgroundResource(R.drawable.back_btn_normal_select);
					three
							.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					one
						.setBackgroundResource(R.drawable.back_btn_normal);
					three
							.setBackgroundResource(R.drawable.back_btn_bom);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}
		});
		// Boards marked isLawBoard hide the whole paging bar.
		if(this.bundle.getBoolean("isLawBoard")){
			findViewById(R.id.page).setVisibility(View.GONE);
		}
		// Reloads the current page through showArticleList without changing flag or currentPage,
		// after hiding the button.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRefresh.setVisibility(View.GONE);
				// Nothing here assigns d; the load task shows its own progress dialog.
				if (d != null)
					d.show();
				showArticleList();
			}
		});
	}

	/**
	 * Hands the clicked view to every router; each one switches on the view id and ignores ids it
	 * does not own, so one click reaches only the router that lists its id.
	 */
	public void myClick(View v) throws JSONException, ParseException,
			IOException {
		toForum(v);
		toDiscuss(v);
		toNews(v);
		toYimin(v);
		toMain(v);
		gotoButton(v);
		toClub(v);
	}

	/**
	 * Handles the ids that stay inside this screen: thread stepping, back, and the four paging
	 * controls.
	 */
	private void gotoButton(View v) {
		switch (v.getId()) {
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
		default:
			break;
		}
	}

	/**
	 * Both ids open MainIndex with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task
	 * comes back and the activities above it are closed.
	 */
	private void toMain(View v) {
		Intent main_space;
		Intent index;
		switch (v.getId()) {
		case R.id.main_space:
			main_space = new Intent();
			main_space.setClass(this, MainIndex.class);
			main_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
			break;
		case R.id.index:
			index = new Intent();
			index.setClass(this, MainIndex.class);
			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as toMain, with both ids opening YiminMain.
	 */
	private void toYimin(View v) {
		Intent yimin_space;
		Intent yimin;
		switch (v.getId()) {
		case R.id.yimin_space:
			yimin_space = new Intent();
			yimin_space.setClass(this, YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
			break;
		case R.id.immigrant:
			yimin = new Intent();
			yimin.setClass(this, YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as toMain, with both ids opening ClubIndex.
	 */
	private void toClub(View v) {
		Intent club_space;
		Intent club;
		switch (v.getId()) {
		case R.id.club:
			club = new Intent();
			club.setClass(this, ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
			break;
		case R.id.club_space:
			club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(this, ClubIndex.class);
			startActivity(club_space);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as toMain, with both ids opening NewsIndex.
	 */
	private void toNews(View v) {
		Intent news_space;
		Intent news;
		switch (v.getId()) {
		case R.id.news_space:
			news_space = new Intent();
			news_space.setClass(this, NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
			break;
		case R.id.news:
			news = new Intent();
			news.setClass(this, NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as toMain, with both ids opening DiscussIndex.
	 */
	private void toDiscuss(View v) {
		Intent dis_space;
		Intent dis;
		switch (v.getId()) {
		case R.id.discuss:
			dis = new Intent();
			dis.setClass(this, DiscussIndex.class);
			dis.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dis);
			break;
		case R.id.discuss_space:
			dis_space = new Intent();
			dis_space.setClass(this, DiscussIndex.class);
			dis_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dis_space);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as toMain, with both ids opening ForumIndex.
	 */
	private void toForum(View v) {
		Intent forum_space;
		Intent forum;
		switch (v.getId()) {
		case R.id.forum_space:
			forum_space = new Intent();
			forum_space.setClass(this, ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
			break;
		case R.id.forum:
			forum = new Intent();
			forum.setClass(this, ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
			break;
		default:
			break;
		}
	}

	/**
	 * Reopens this activity for the previous thread by copying the id lists, name and isLawBoard
	 * with pos minus one; at pos 0 nothing happens. With article_flag the articleID list is copied
	 * as well.
	 */
	private void toPreArticle() {
		if (pos > 0) {
			pos -= 1;
			Intent showContent = new Intent();
			list = this.bundle.getIntegerArrayList("boardID");
			showContent.putIntegerArrayListExtra("boardID", list);
			if (this.bundle.getBoolean("article_flag")) {
				list = this.bundle.getIntegerArrayList("articleID");
				showContent.putIntegerArrayListExtra("articleID", list);
				list = this.bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
				showContent.putExtra("article_flag", true);
				showContent.putExtra("isLawBoard", this.bundle.getBoolean("isLawBoard"));
			} else {
				list = this.bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
			}
			showContent.putExtra("position", pos);
			showContent.putExtra("name", this.bundle.getString("name"));
			showContent.putExtra("isLawBoard",this.bundle.getBoolean("isLawBoard"));
			showContent.setClass(this, ZmitYiminContent.class);
			StaticString.myStartActivity(showContent, this, true);
		}
	}

	/**
	 * Moves on unless pos is already the last index of list, which here is the groupID list read
	 * by showArticleList. Example: three threads give indexes 0 to 2, so at pos 2 nothing happens.
	 */
	private void toNextArticle() {
		if (pos < list.size() - 1) {
			pos += 1;
			Intent showContent = new Intent();
			list = this.bundle.getIntegerArrayList("boardID");
			showContent.putIntegerArrayListExtra("boardID", list);
			if (this.bundle.getBoolean("article_flag")) {
				list = this.bundle.getIntegerArrayList("articleID");
				showContent.putIntegerArrayListExtra("articleID", list);
				list = this.bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
				showContent.putExtra("article_flag", true);
			} else {
				list = this.bundle.getIntegerArrayList("groupID");
				showContent.putIntegerArrayListExtra("groupID", list);
			}
			showContent.putExtra("position", pos);
			showContent.putExtra("name", this.bundle.getString("name"));
			showContent.putExtra("isLawBoard",this.bundle.getBoolean("isLawBoard"));
			showContent.setClass(this, ZmitYiminContent.class);
			StaticString.myStartActivity(showContent, this, true);
		}
	}

	/**
	 * Button_select runs at once with the new page and the old total; onPostExecute repeats it
	 * once the load has read the new total.
	 */
	private void toPrePage() {
		if (currentPage > 1) {
			flag = true;
		}
		currentPage -= 1;
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Example: going from page 2 to page 3 makes the task request rows from start index 41, count
	 * 20.
	 */
	private void toNextPage() {
		flag = true;
		currentPage += 1;
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Page 1 is requested from start index 1.
	 */
	private void toFirstPage() {
		flag = true;
		currentPage = 1;
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Shows a no-permission notice; pressing OK closes the screen.
	 */
	public void readPermissDialog() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.SC_TIP))
				.setMessage(getString(R.string.SC_NO_PREMISSION))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Shows the given text; pressing OK closes the screen. onPostExecute passes the tip of a
	 * failed load here.
	 */
	public void readNullDialog(final String ERROR) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.SC_TIP))
				.setMessage(ERROR)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Loads page pageTotal, the count from the latest finished load.
	 */
	private void toLastPage() {
		flag = true;
		currentPage = pageTotal;
		doBack = new ProcessDataInBack(this, adapter1);
		doBack.execute(currentPage);
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Result code 2 reloads the current page with flag set, so the title header is not added
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			flag = true;
			showArticleList();
			pageButton.Button_select(currentPage, pageTotal, preView, nextView,
					firstPage, lastPage);
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Runs one page load: onPreExecute shows a progress dialog unless a pull refresh is running,
	 * doInBackground fetches and parses the page into the outer fields, and onPostExecute applies
	 * them on the UI thread. The class also hosts the repost, edit and delete actions for a post
	 * picked by index in content.
	 */
	public class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {
		private Activity activity;
		private Context context;
		private YiminContentAdapter adapter;
		private ProgressDialog pd;
		/**
		 * Server failure code from the last response; 0 means success.
		 */
		int failedCode = 0;

		public ProcessDataInBack(Activity ac, YiminContentAdapter adapter) {
			activity = ac;
			context = activity;
			this.adapter = adapter;
			// pd is only created here, so onPreExecute depends on isDownRefreshing still having
			// the value it had at construction.
			if (!isDownRefreshing) {
				pd = new ProgressDialog(context);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The page number comes from the currentPage field, not from params; errors are kept
			// in mWSError instead of thrown, so onPostExecute can report them.
			String postTime = null;
			String title = null;
			try {
				getArticleList(postTime, title);
			} catch (WSError e) {
				mWSError = e;
			}
			return null;
		}

		private void getArticleList(String postTime, String title)
				throws WSError {
			JSONObject response;
			try {
				// Requests 20 posts starting at row (currentPage - 1) * 20 + 1: page 1 starts at
				// row 1, page 2 at row 21.
				response = logicProxy.requestGroupArticle(
						board_id, group_id, (currentPage - 1)
						* 20 + 1, 20, 1);
				// Any nonzero failedCode becomes WSError.SERVER, and no content is parsed.
				// onPostExecute then shows the error, and dismissing it closes the screen.
				if ((failedCode = response.optInt("failedCode")) != 0) {
					throw new WSError("NO PERMISS", WSError.SERVER);
				} else {
					String dataString = response.getString("data");
					JSONObject oArticle = response.getJSONObject("oArticle");
					postTime = oArticle.getString("postTime");
					title = StaticString.ToDBC(oArticle.getString("title"));
					boardsName = oArticle.getString("BoardsName");
					author = oArticle.getString("author");
					content = new JSONArray(dataString);
					contents = new LinkedList<String>();
					// Each post's content is converted with StaticString.ToDBC; on law boards it
					// is also reshaped into indented paragraphs by getNewsContentT.
					for (int i = 0; i < content.length(); i++) {
						String contlt = StaticString
								.ToDBC(((JSONObject) (content.get(i)))
										.getString("content"));
						if(bundle.getBoolean("isLawBoard")){
							contlt= getNewsContentT(contlt);
						}
						contents.add(contlt);
					}
					// The title header is built during the load only while flag is false.
					if (!flag) {
						setContentTitle(postTime, title);
					}
					// pageTotal is countRow divided by 20, rounded up: 45 rows give 3 pages, 40
					// rows give 2, and 0 rows give 0.
					reNum = response.getInt("countRow");
					if (reNum % 20 == 0) {
						pageTotal = reNum / 20;
					} else {
						pageTotal = reNum / 20 + 1;
					}
				}
			} catch (ParseException e) {
				// Parse failures are rethrown as WSError with code PARSE, the one exception type
				// doInBackground catches.
				e.printStackTrace();
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				throw e;
			}
			// An empty data array is reported as WSError.NO_DATA and reaches the user through the
			// same dialog as other errors.
			if (contents==null || (contents.size()==0)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
		}

		/**
		 * Strips the header lines with removeTitle, then rejoins the body into indented paragraphs
		 * with addT.
		 */
		private String getNewsContentT(String contlt) {
			String[] ssStrings = contlt.split("\n");
			String str=removeTitle(ssStrings);
			str=addT(str);
			return str;
		}

		/**
		 * 提取正文内容，回帖时在前面加上留言者和时间
		 * 
		 * @param contlt
		 *            原始内容
		 * @param isreply
		 *            是否是回帖 非0--回帖 0--文章
		 * @return 处理后的内容
		 */
		@SuppressWarnings("unused")
		private String getNewsContent(String contlt, int isreply) {
			String[] ssStrings = contlt.split("\n");
			if (ssStrings.length > 3) {
				String rebackString = "";
				String reply = null;
				if (isreply != 0) {

					String time[] = ssStrings[2].split(" ");
					for (int i = 0; i < time.length; i++) {
						String com[] = time[i].split(":");
						if (com.length > 1) {
							reply = time[i];
							break;
						}
					}
					String useString[] = ssStrings[0].split(" ");
					rebackString = useString[1] + "于" + reply + "的留言：" + "\n\n";
				}
				for (int i = 4; i < ssStrings.length; i++) {
					if (ssStrings[i].indexOf("--") != 0) {
						rebackString = rebackString + ssStrings[i] + "\n";
					} else {
						break;
					}
				}
				contlt = rebackString;
			}
			return contlt;
		}

		/**
		 * Joins lines with no separator, so consecutive text lines merge. A blank line followed by
		 * a line not starting with http becomes a paragraph break, and that next line is indented
		 * with two full-width spaces; the first line is indented too. Example: lines a, b, empty,
		 * c give the indented "ab", a blank-line break, the indented "c" and a final newline. A
		 * blank line before an http line adds nothing, and an empty input returns just a newline.
		 */
		private String addT(String str) {
			String ssStrings[] = str.split("\n");
			String string = "";
			for (int i = 0; i < ssStrings.length - 1; i++) {
				int httpIndex = ssStrings[i + 1].indexOf("http");
				if (ssStrings[i].equals("") && httpIndex != 0) {
					if (ssStrings[i + 1] != "") {
						ssStrings[i] = "\n\n";
						ssStrings[i + 1] = "　　" + ssStrings[i + 1];
					}
				} else if (ssStrings[i] != "" && i == 0) {
					ssStrings[i] = "　　" + ssStrings[i];
				}
				string += ssStrings[i];
			}
			// The loop stops one line short because it looks ahead one line; the last line is
			// appended here.
			string += ssStrings[ssStrings.length - 1] + "\n";
			return string;
		}

		private String removeTitle(String[] ssStrings) {
			String rebackString = "";
			int lastBlank = 0;
			for(int i=0;i<ssStrings.length;i++){
				 if(ssStrings[i].equals("")){
					 lastBlank=i;
				 }else {
					if(ssStrings[i]!=""){
						if(lastBlank!=0){
							break;
						}
					}
				}
			}
			if (ssStrings.length > 3) {
				for (int i = lastBlank+1; i < ssStrings.length; i++) {
					if (ssStrings[i].indexOf("--") != 0) {
						rebackString += ssStrings[i] + "\n";
					} else {
						break;
					}
				}
			}
				return rebackString;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Inflates the title block, fills the title, source board and formatted post time, and
		 * adds it to the list as a header. Tapping the board name opens that board; tapping info4
		 * opens the author's profile.
		 */
		private void setContentTitle(String postTime, String title) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.article_title_a, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.info1 = (TextView) view.findViewById(R.id.info1);
			holder.info2 = (TextView) view.findViewById(R.id.info2);
			holder.info3 = (TextView) view.findViewById(R.id.info3);
			holder.info4 = (TextView) view.findViewById(R.id.info4);
			holder.info5 = (TextView) view.findViewById(R.id.info5);
			holder.pre_article = (Button) view.findViewById(R.id.pre_article);
			holder.next_article = (Button) view.findViewById(R.id.next_article);

			holder.title.setText(title);
			holder.info1.setText("来源：");
			holder.info2.setText(boardsName + "\t");
			holder.info5.setText("发表时间：" + DateUtil.ToChatTime2(postTime));
			holder.info2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toBoard();
				}
			});
			holder.info4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPersonInfo();
				}
			});
			listView.addHeaderView(view);
		}

		/**
		 * Opens the board's article list, always marked isLawBoard, with the board name as its
		 * title.
		 */
		private void toBoard() {
			Intent articleList = new Intent();
			articleList.putExtra("boardID", board_id);
			articleList.putExtra("titlebar", boardsName);
			articleList.putExtra("postAticleFlag", true);
			articleList.putExtra("name", bundle.getString("name"));
			articleList.putExtra("isLawBoard", true);
			articleList.setClass(ZmitYiminContent.this, ArticleList.class);
			StaticString.myStartActivity(articleList, ZmitYiminContent.this,
					false);
		}

		/**
		 * Opens the author's profile; the label passed as name depends on article_flag.
		 */
		private void toPersonInfo() {
			Intent intent = new Intent();
			intent.setClass(ZmitYiminContent.this, Person.class);
			Bundle bt = new Bundle();
			if (ZmitYiminContent.this.bundle.getBoolean("article_flag")) {
				bt.putString("name", "文章阅读");
			} else {
				bt.putString("name", "同主题阅读");
			}
			bt.putString("username", author);
			intent.putExtras(bt);
			StaticString.myStartActivity(intent, ZmitYiminContent.this, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Once the activity is finishing, nothing is applied, not even dismissing the dialog.
			if (isFinishing()) {
				return;
			}
			if (!isDownRefreshing) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}
			if (mWSError == null) {
			// A pull refresh keeps the current adapter, gives it the posts this load read and ends
			// the header animation. Other loads install a new adapter built from contents.
			if (isDownRefreshing) {
				showPage.setText(currentPage + "/" + pageTotal);
				adapter1.clear();
				for (String item : contents) {
					adapter1.addObject(item);
				}
				adapter1.notifyDataSetChanged();
				onRefreshComplete();
			} else {
				adapter = new YiminContentAdapter(context, contents, dm,
						currentPage,bundle.getBoolean("isLawBoard"));
				adapter1 = adapter;
				showPage.setText(currentPage + "/" + pageTotal);
				setListAdapter(adapter);
			}
			// The paging buttons follow the page total this load read.
			pageButton.Button_select(currentPage, pageTotal, preView, nextView,
					firstPage, lastPage);
			} else {
			if (isDownRefreshing) {
				onRefreshComplete();
			}
			readNullDialog(mWSError.getTip(ZmitYiminContent.this));
			// Cleared so the next load does not report this error again.
			mWSError = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Mirrors the constructor: pd exists only when no pull refresh was running at
			// construction.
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

		/**
		 * 转贴
		 * 
		 * @param position
		 */
		public void jumpPost(int position) {
			// Guests get a login notice; other users go on to a repost form built from the post at
			// position.
			if (StaticString.appData.getUserName() == "guest") {
				repostUnLoginDialog();
			} else {
				getRepostDate(position);
			}
		}

		private void repostUnLoginDialog() {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_repost_message)).setMessage(
					getString(R.string.SC_message1)).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		/**
		 * Passes placeholder locals on; getRepostDateToRepost fills them from content.
		 */
		private void getRepostDate(int position) {
			JSONObject tJSONobject = null;
			String title = null;
			String contlt = null;
			int re_id = -1;
			getRepostDateToRepost(tJSONobject, title, contlt, re_id, position);
		}

		/**
		 * Reads title, content and articleId of the post at position, converting title and content
		 * with ToDBC. On a JSON failure the values keep their initial null and -1.
		 */
		private void getRepostDateToRepost(JSONObject tJSONobject,
				String title, String contlt, int re_id, int position) {
			try {
				tJSONobject = content.getJSONObject(position);
				title = StaticString.ToDBC(tJSONobject.getString("title"));
				contlt = StaticString.ToDBC(tJSONobject.getString("content"));
				re_id = tJSONobject.getInt("articleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The returned name is the first line's characters from index 4 up to its first comma,
			// so that line must hold a comma at index 4 or later, or substring throws.
			String name = getRepostDateFix(contlt);
			getRepostDateToPost(re_id, contlt, name, title);
		}

		private void getRepostDateToPost(int re_id, String contlt,
				String name, String title) {
			String aString = "";
			String[] ssStrings = contlt.split("\n");
			for (int i = 3; i < 10 && i < ssStrings.length; i++) {
				if (!ssStrings[i].equals("--")) {
					aString += ssStrings[i] + "\n";
				} else {
					break;
				}
			}
			aString += "……" + "\n";
			for (int i = 0; i < 14; i++) {
				aString += "\n";
			}
			// Sets POST_FLAG to 2 both in the shared StaticString field and in the extras, then
			// opens ClubPostArticle with request code 2, with the author name, title and both id
			// lists.
			StaticString.POST_FLAG = 2;
			Intent intent = new Intent();
			intent.setClass(ZmitYiminContent.this, ClubPostArticle.class);
			Bundle bt = new Bundle();
			bt.putInt("RE_ID", re_id);
			if (bundle.getBoolean("article_flag")) {
				bt.putString("name", "文章");
			} else {
				bt.putString("name", "同主题");
			}
			bt.putInt("boardID", board_id);
			bt.putIntegerArrayList("boardIDlist", bundle
					.getIntegerArrayList("boardID"));
			bt.putIntegerArrayList("groupIDlist", bundle
					.getIntegerArrayList("groupID"));
			bt.putString("TEXT", aString);
			bt.putString("NAME", name);
			bt.putString("TITLE", title);
			bt.putInt("position", pos);
			bt.putInt("POST_FLAG", StaticString.POST_FLAG);
			intent.putExtras(bt);
			startActivityForResult(intent, 2);
		}

		private String getRepostDateFix(String contlt) {
			String[] ssStrings = contlt.split("\n");
			int ind = ssStrings[0].indexOf(",");
			String name = ssStrings[0].substring(4, ind);
			String aString = "";
			for (int i = 0; i < ssStrings.length; i++) {
				if (!ssStrings[i].equals("--")) {
					if (i >= 3 && i <= 9) {
						aString += ssStrings[i] + "\n";
					}
				} else {
					break;
				}
			}
			for (int i = 0; i < 14; i++) {
				aString += "\n";
			}

			return name;
		}

		private void fixUnLoginDialog() {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_fix_title)).setMessage(
					getString(R.string.SC_message1)).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		private void fixUnPermissDialog() {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_fix_title)).setMessage(
					getString(R.string.SC_message2)).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}

		/**
		 * Edit path: POST_FLAG 3, the quoted body under CONTENT and the board under BOARD_ID,
		 * opened with request code 2.
		 */
		private void putDateToFix(int re_id, String title, String aString) {
			StaticString.POST_FLAG = 3;
			Intent intent = new Intent();
			intent.setClass(ZmitYiminContent.this, ClubPostArticle.class);
			Bundle bt = new Bundle();
			bt.putInt("RE_ID", re_id);
			bt.putInt("BOARD_ID", board_id);
			if (bundle.getBoolean("article_flag")) {
				bt.putString("name", "文章");
			} else {
				bt.putString("name", "同主题");
			}
			bt.putString("TITLE", title);
			bt.putString("CONTENT", aString);
			bt.putInt("POST_FLAG", StaticString.POST_FLAG);
			bt.putInt("position", pos);
			intent.putExtras(bt);
			startActivityForResult(intent, 2);
		}

		private void getFixDateFix(String contlt, String title, int re_id) {
			String[] ssStrings = contlt.split("\n");
			String aString = "";
			for (int i = 0; i < ssStrings.length; i++) {
				if (!ssStrings[i].equals("--")) {
					if (i >= 4 && i <= 9) {
						aString += ssStrings[i] + "\n";
					}
				} else {
					break;
				}
			}
			for (int i = 0; i < 14; i++) {
				aString += "\n";
			}
			putDateToFix(re_id, title, aString);
		}

		/**
		 * Passes placeholder locals on; getFixDateDate fills them from content.
		 */
		private void getFixDate(int position) {
			JSONObject tJSONobject = null;
			String title = null;
			String contlt = null;
			String author = null;
			int re_id = -1;
			getFixDateDate(position, title, tJSONobject, author, contlt, re_id);
		}

		/**
		 * Only the post's author may edit it: the current user name must equal the post's author.
		 * If parsing fails, author stays null, equals returns false and the no-permission dialog
		 * shows.
		 */
		private void getFixDateDate(int position, String title,
				JSONObject tJSONobject, String author, String contlt, int re_id) {
			try {
				tJSONobject = content.getJSONObject(position);
				title = StaticString.ToDBC(tJSONobject.getString("title"));
				author = tJSONobject.getString("author");
				contlt = StaticString.ToDBC(tJSONobject.getString("content"));
				re_id = tJSONobject.getInt("articleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (StaticString.appData.getUserName().equals(author)) {
				getFixDateFix(contlt, title, re_id);
			} else {
				fixUnPermissDialog();
			}
		}

		/**
		 * 修改
		 * 
		 * @param position
		 */

		public void jumpFix(int position) {
			// Guests get a login notice; others continue to the author check in getFixDateDate.
			if (StaticString.appData.getUserName() == "guest") {
				fixUnLoginDialog();
			} else {
				getFixDate(position);
			}
		}

		/**
		 * 删除
		 * 
		 * @param position
		 */
		public void jumpDelete(int position) {
			// Guests get a login notice; others continue to the author check in getDeleteDate.
			if (StaticString.appData.getUserName() == "guest") {
				deleteUnLoginDialog();
			} else {
				getDeleteDate(position);
			}
		}

		/**
		 * Reads title and content without ToDBC and allows deletion only when the current user is
		 * the author; a parse failure leaves author null and shows the no-permission dialog.
		 */
		private void getDeleteDate(int position) {
			JSONObject tJSONobject = null;
			String author = null;
			String title = null;
			String contlt = null;
			int re_id = -1;
			try {
				tJSONobject = content.getJSONObject(position);
				title = tJSONobject.getString("title");
				author = tJSONobject.getString("author");
				contlt = tJSONobject.getString("content");
				re_id = tJSONobject.getInt("articleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (StaticString.appData.getUserName().equals(author)) {
				deleteConfirmDialog(re_id, title, contlt);
			} else {
				deleteUnPermissDialog();
			}
		}

		/**
		 * On OK the delete runs on a new thread, because deleteArticle makes a LogicProxy request
		 * and then posts its screen changes back with runOnUiThread; Cancel does nothing.
		 */
		private void deleteConfirmDialog(final int re_id, final String title,
				final String contlt) {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_delete)).setMessage(
					getString(R.string.SC_delete_message)).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									deleteArticle(re_id, title, contlt);
								}
							}).start();
						}
					}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}

		/**
		 * A WSError from the delete is only printed, and the screen stays as it was.
		 */
		private void deleteArticle(int re_id, String title, String contlt) {
			try {
				logicProxy.deleteArticleByArticleId(
						board_id, re_id, title, "",
						contlt, "");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent showContent = new Intent();
						// Back on the UI thread. reNum is the row count from the last load. A count
						// of 1 means the deleted post was the only one, so the screen returns result
						// code 3 and closes instead of reopening the thread.
						if (reNum == 1) {
							setResult(3);
							finish();
							StaticString.flush_flag = true;
						} else {
							// Otherwise ShowContent opens at the same position with the boardID
							// and groupID lists; flush_flag is set true in both branches.
							list = bundle.getIntegerArrayList("boardID");
							showContent.putIntegerArrayListExtra("boardID", list);
							list = bundle.getIntegerArrayList("groupID");
							showContent.putIntegerArrayListExtra("groupID", list);
							showContent.putExtra("position", pos);
							showContent.putExtra("name", bundle.getString("name"));
							showContent.setClass(ZmitYiminContent.this,
									ShowContent.class);
							StaticString.myStartActivity(showContent,
									ZmitYiminContent.this, true);
							StaticString.flush_flag = true;
						}
					}
				});
			} catch (WSError e) {
				e.printStackTrace();
			}
		}

		private void deleteUnLoginDialog() {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_delete_title)).setMessage(
					R.string.SC_message1).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}

		private void deleteUnPermissDialog() {
			new AlertDialog.Builder(ZmitYiminContent.this).setTitle(
					getString(R.string.SC_delete_title)).setMessage(
					getString(R.string.SC_message2)).setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	/**
	 * Holds the views of the title header built by setContentTitle; it has no logic.
	 */
	public static class ViewHolder {
		public Button pre_article;
		public Button next_article;
		public TextView title;
		public TextView info1;
		public TextView info2;
		public TextView info3;
		public TextView info4;
		public TextView info5;
	}

	/**
	 * Registers the callback fired when a scroll stops with the last item visible.
	 */
	public void setOnScrollEndListener(
			OnScrollEndListener onScrollEndListener) {
		this.onScrollEndListener = onScrollEndListener;
	}

	private OnScrollEndListener onScrollEndListener;

	public interface OnScrollEndListener {
		public void onScrollEnd();
	}

	/**
	 * Builds the pull-down header: it is measured first because it has no parent yet, hidden by a
	 * top padding of minus its height, and added as a non-selectable header before any adapter is
	 * set. Touch on the list is forwarded to this activity's onTouchEvent. The arrow gets two
	 * rotations, 0 to -180 degrees over 250 ms and back over 200 ms, each keeping its end angle.
	 */
	private void init(Context context) {

		listView.setCacheColorHint(context.getResources().getColor(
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
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

		listView.addHeaderView(headView, null, false);

		listView.setOnScrollListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {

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

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;

	}

	/**
	 * Shows the refreshing header and marks a pull refresh as running without starting a load;
	 * onRefreshComplete ends it.
	 */
	public void loading() {
		state = REFRESHING;
		changeHeaderViewByState();
		isDownRefreshing = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		// firstItemIndex 0 means the list is at its top, the only place onTouchEvent starts a
		// drag.
		this.firstItemIndex = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires only when neither refresh is running and the last visible position is the last
		// item. isUpRefreshing then stays true until setUpRefreshing(false), blocking further end
		// callbacks.
		if (onScrollEndListener != null && !isUpRefreshing && !isDownRefreshing) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				startScrollEndRefresh();
			}
		}
	}

	/**
	 * Needs onScrollEndListener to be set; onScrollStateChanged checks this before calling.
	 */
	public void startScrollEndRefresh() {
		isUpRefreshing = true;
		onScrollEndListener.onScrollEnd();
	}

	/**
	 * Drives the header by the drag distance d, current y minus startY, moving the padding by d /
	 * RATIO. Example: with a 60 px header, d must reach 180 px for RELEASE_To_REFRESH, and at d =
	 * 90 the padding is -60 + 30 = -30. The state machine is skipped while a pull refresh runs.
	 * The return value goes back to the list's touch listener, so the ListView also processes the
	 * event whenever it is false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isDownRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag start is recorded only when the first item is visible, so a drag that
				// starts mid-list leaves the header alone.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;

			case MotionEvent.ACTION_UP:

				// On release, a partly pulled header goes back to DONE, and a fully pulled one
				// starts the refresh through onRefresh.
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

				// A drag that began away from the top is recorded once the list reaches its first
				// item.
				if (!isRecored && firstItemIndex == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}

				// The checks below are sequential ifs, so one move can pass through several
				// states: from DONE a downward move becomes PULL_To_REFRESH and gets its padding
				// in the same event, and RELEASE_To_REFRESH is reached on a later move.
				if (state != REFRESHING && isRecored && state != LOADING) {

					// 可以松开刷新了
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
						// Past the threshold the padding turns positive, leaving extra space above
						// the header. Example: a 60 px header at d = 210 gives 70 - 60 = 10.
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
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

			// Padding 0 shows the whole header while the spinner runs.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Minus the height minus 4 hides the header completely; the arrow image is reset for
			// the next pull.
			headView.setPadding(0, -1 * headContentHeight - 4, 0, 0);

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

	/**
	 * isDownRefreshing is cleared last; onPostExecute calls this on both the success and the error
	 * path of a pull refresh.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
		isDownRefreshing = false;
	}

	/**
	 * isDownRefreshing must be set before toArticleList creates the task, since the constructor
	 * reads it to skip the progress dialog and onPostExecute reads it to keep the current adapter.
	 */
	private void onRefresh() {
		isDownRefreshing = true;
		toArticleList();
	}

	// “估计”headView的width以及height
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width uses an unspecified parent spec of size 0; height is exact when the layout gives a
		// positive height, otherwise UNSPECIFIED so the header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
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
	 * Lets a scroll-end handler mark its load finished, allowing the next end callback.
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

	@Override
	protected void onStart() {
		Log.e("", "huilai le start");
		// 1800000 ms below is 30 × 60 × 1000; a stored time of 0 skips the refresh.
		long time = System.currentTimeMillis();
		long post_time = StaticString.getNewstime();
		// 距上次记录的时间超过30分钟时自动刷新
		// A thread not shown yet is skipped, as its first load is still running.
		if (adapter1 != null && post_time != 0 && time - post_time >= 1800000L) {
			onRefresh();
		}
		super.onStart();
	}

}
