/*
 * Shows one thread of posts from a board as a list, 20 posts a page, with paging links, links to
 * the previous and next thread, and a pull-down header that reloads the page. onCreate reads the
 * intent extras, picks the board and group id at "position", and starts ProcessDataInBack. That
 * task fetches the page through LogicProxy on a worker thread, fills the shared fields content,
 * contents, pageTotal, reNum, author and boardsName, and then either builds a new
 * YiminContentAdapter or refills the current one. Touch and scroll callbacks drive the header
 * through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and isDownRefreshing tells the
 * task whether to show its progress dialog. The task also holds the repost, edit and delete
 * actions for a post chosen by position.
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
import com.talmeria.comm.ArticleList;
import com.talmeria.comm.PageButton;
import com.talmeria.club.ClubPostArticle;
import com.talmeria.comm.PullListView;
import com.talmeria.comm.ShowContent;
import com.talmeria.comm.WSError;
import com.talmeria.jiaye.Person;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener so that onScroll can keep firstItemIndex, which
 * decides whether a drag may open the pull header.
 */
public class YiminContent extends ListActivity implements AbsListView.OnScrollListener{

	/**
	 * 加载dialog
	 */
	public ProgressDialog d;

	private Intent intent = null;

	private Bundle bundle = null;

	/**
	 * Stays -1 until a load reads countRow, so paging calls made before the first response get -1
	 * as the total.
	 */
	private int pageTotal = -1;


	/**
	 * One-based page number. A load asks for 20 posts starting at (currentPage - 1) * 20 + 1, so
	 * page 3 starts at post 41.
	 */
	private int currentPage = 1;

	/**
	 * Reused for whichever id list was read from the bundle last (boardID, groupID or articleID),
	 * so its contents and size depend on the most recent read.
	 */
	private ArrayList<Integer> list = null;


	// 页码
	private TextView preView = null, showPage = null, nextView = null,
			firstPage = null, lastPage = null;

	/**
	 * Post texts of the current page, rebuilt by each load and copied into the adapter; null until
	 * the first load finishes.
	 */
	private LinkedList<String> contents = null;

	// 通过logicproxy调用安卓逻辑层获取JSONobject数据对象
	private LogicProxy logicProxy = new LogicProxy();

	// 自定义的adapter
	private YiminContentAdapter adapter1 = null;

	/**
	 * Taken from the boardID and groupID extras at index pos by showArticleList; every request,
	 * repost, edit and delete uses them.
	 */
	private int board_id, group_id;

	private ListView listView = null;

	// 手机屏幕尺寸，获取屏幕时候的
	private DisplayMetrics dm = null;

	// 设备接受到的数据，解析过后的。
	private JSONArray content = null;

	public Context mContext = null;

	private View view = null;

	/**
	 * Index into the id lists for the thread on screen; previous and next thread move it by one
	 * and restart this activity with it.
	 */
	private int pos;

	/**
	 * A new task is made for each load, because an AsyncTask instance can only be executed once.
	 */
	private ProcessDataInBack doBack = null;

	private ViewHolder holder = null;

	// 判断是不是翻页
	private boolean flag = false;

	// 取到返回过来的文章篇数
	private int reNum = -1;

	// 翻页类
	private PageButton pageButton = new PageButton();

	// 取到返回的作者信息
	private String author = null;

	private int onLineNum, onLineFriend;

	// 取到返回的版名
	private String boardsName = null;

	/**
	 * Written by doInBackground on the worker thread, then read and cleared in onPostExecute; a
	 * non-null value means the last load failed.
	 */
	private WSError mWSError = null;



    /**
     * Header states. The drag states 0 and 1 are set only while a finger moves, 2 while a reload
     * runs, and 3 when the header is idle and hidden.
     */
    private final static int PULL_To_REFRESH = 1;// 下拉刷新
    private final static int RELEASE_To_REFRESH = 0;// 松开刷新
    private final static int REFRESHING = 2;// 刷新中
    private final static int DONE = 3;// 刷新完成
    private final static int LOADING = 4;// 正在加载 适配器

    private int state;// 当前状态

    /**
     * True once a drag's start Y has been taken with the first list item visible; cleared on every
     * ACTION_UP.
     */
    private boolean isRecored;// 是否记录
    /**
     * Set on entering RELEASE_To_REFRESH, so that a later fall back to PULL_To_REFRESH plays
     * reverseAnimation once.
     */
    private boolean isBack;// 是否返回中
    private int headContentHeight;// head view的高度
    private int headContentWidth;// head view的宽度
    private int startY;// 记录Y轴移动的位置
    private int firstItemIndex;// list view的第一个可视项
    /**
     * Finger travel is divided by 3 before it moves the header. With a 90 px header, 270 px of
     * drag is needed before release starts a reload.
     */
    private final static int RATIO = 3;

    private LinearLayout headView;// head view

    private ImageView arrowImageView;// 刷新提示图标
    private ProgressBar progressBar;// 刷新中的进度条
    private TextView tipsTextview;// 状态提示文字
    private TextView lastUpdatedTextView;// 最近更新时间文字

    private LayoutInflater inflater;// 加载器

    private RotateAnimation animation;// 刷新箭头动画
    private RotateAnimation reverseAnimation;// 刷新箭头动画

    private PullListView.OnRefreshListener refreshListener;// 刷新数据的监听器
    /**
     * Called when scrolling stops with the last row visible; while it is null, that check is
     * skipped.
     */
    private OnScrollEndListener onScrollEndListener;

    private static final String TAG = "listview";

    /**
     * Set when the scroll-end listener fires. Only setUpRefreshing clears it, and no further
     * scroll-end call is made while it is true.
     */
    private boolean isUpRefreshing = false;
    /**
     * True while a pull reload runs. It turns off drag handling, and the load task reads it to
     * skip its progress dialog and refill the existing adapter.
     */
    private boolean isDownRefreshing = false;
    private Button mRefresh;

	/**
	 * The order is required: findViews sets bundle, getDate reads pos from it, and showArticleList
	 * needs pos. The paging call at the end runs before the asynchronous load returns, so it still
	 * sees pageTotal -1; onPostExecute updates it again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		setContentView(R.layout.showcontent);

		// 将当前的activity句柄赋值给mContext
		mContext = this;

		// 获取所有的控件句柄
		findViews();

		// 得到传值过来的数据
		getDate();

		// 显示内容
		showArticleList();

		// 设置页码
		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	/**
	 * Reloads the same page for a pull refresh. flag is set so no second title header is added,
	 * and the current adapter is handed to the task.
	 */
	private void toArticleList()
	{
		flag=true;

		// 进行异步线程
		doBack = new ProcessDataInBack(this, adapter1);

		// 执行异步线程
		doBack.execute(currentPage);
	}

	/**
	 * Re-reads both id lists at pos before starting a load. flag is left as it is, so on the first
	 * call the title header gets built.
	 */
	private void showArticleList() {
		// 取到传递值过来的boardID集合
		list = bundle.getIntegerArrayList("boardID");

		// 得到boardID
		board_id = list.get(pos);

		// 取到传递值过来的groupID集合
		list = bundle.getIntegerArrayList("groupID");

		// 得到groupID
		group_id = list.get(pos);

		// 进行异步线程
		doBack = new ProcessDataInBack(this, adapter1);

		// 执行异步线程
		doBack.execute(currentPage);
	}

	// 仅仅获取页数
	private void getPageNum() {
		// Runs the request on the calling thread. JSON or service failures are only printed,
		// leaving reNum and pageTotal as they were.
		JSONObject result = null;

		try {
			result = logicProxy.requestGroupArticle(board_id, group_id,
					(currentPage - 1) * 10 + 1, 20, 1);

			// countRow 是返回的文章篇数
			reNum = result.getInt("countRow");
			// Page count is countRow divided by 20, rounded up: 45 posts give 45 / 20 + 1 = 3
			// pages, and 40 give exactly 2.
			if (reNum % 20 == 0)
				pageTotal = reNum / 20;
			else
				pageTotal = reNum / 20 + 1;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills dm with the screen metrics that are passed to the adapter, and reads the position
	 * extra into pos; bundle must already be set.
	 */
	private void getDate() {
		// 取到手机的尺寸
		dm = new DisplayMetrics();

		// 先初始化list数组
		list = new ArrayList<Integer>();

		// 获取手机当前的尺寸
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 取到返回的位置值
		pos = bundle.getInt("position");
	}

	/**
	 * Reads the intent extras into bundle first, because the back label, the law-board check and
	 * every later load read them. init(this) runs after listView is found, since it adds the pull
	 * header to that list.
	 */
	private void findViews() {
		// 取到传递值过来的intent
		intent = getIntent();

		// 取到传递值过来的bundle
		bundle = intent.getExtras();

		// 找到控件的句柄
		preView = (TextView) findViewById(R.id.tPrePage);
		showPage = (TextView) findViewById(R.id.tShowPage);
		nextView = (TextView) findViewById(R.id.tNextPage);
		firstPage = (TextView) findViewById(R.id.tFirstPage);
		lastPage = (TextView) findViewById(R.id.tlastPage);



		listView = (ListView) findViewById(android.R.id.list);

		init(this);

		mRefresh=(Button)findViewById(R.id.refresh);


		Button backButton = (Button) findViewById(R.id.btnBack);

		backButton.setText(bundle.getString("name"));

		// Swaps the three back-button images to their pressed look on down and back on up. It
		// returns false, so the touch still reaches the button's normal click handling.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1
							.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2
							.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title_select);

				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton
							.setBackgroundResource(R.drawable.back_btn_title);
				}

				return false;
			}
		});


		// 法律版隐藏翻页栏
		if (bundle.getBoolean("isLawBoard")) {
			View page = findViewById(com.facebook.R.id.page);
			page.setVisibility(View.GONE);
		}

		//刷新按钮
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button hides itself and then reloads through showArticleList, whose task
				// shows its own progress dialog.
				mRefresh.setVisibility(View.GONE);
				// Nothing here assigns d; the load task shows its own progress dialog.
				if (d != null)
					d.show();
				showArticleList();
			}

		});

	}

	/**
	 * Shared click handler. The view goes to each router in turn; each switches on the view id and
	 * does nothing for ids outside its cases.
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
	 * Handles thread navigation, back (which only finishes this activity) and the four paging
	 * links.
	 */
	private void gotoButton(View v) {
		switch (v.getId()) {
		case R.id.pre_article: // 上一篇
		{
			toPreArticle();
		}
			break;

		case R.id.next_article: // 下一篇
		{
			toNextArticle();
		}
			break;

		case R.id.btnBack: // 后退
		{
			// 回退到上级activity
			this.finish();
		}
			break;

		case R.id.tPrePage: // 前一页
		{
			toPrePage();
		}
			break;

		case R.id.tNextPage: // 下一页
		{
			toNextPage();
		}
			break;

		case R.id.tFirstPage: // 首页
		{
			toFirstPage();
		}
			break;

		case R.id.tlastPage: // 尾页
		{
			toLastPage();
		}
			break;

		default: {
		}
			break;
		}
	}

	/**
	 * Both ids open MainIndex with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the
	 * task, the activities above it, this one included, are closed.
	 */
	private void toMain(View v) {
		switch (v.getId()) {
		case R.id.main_space:
		{
			Intent main_space = new Intent();
			main_space.setClass(this,
					com.talmeria.main.MainIndex.class);

			main_space
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_space);
		}
			break;

		case R.id.index:
		{
			Intent index = new Intent();
			index.setClass(this, com.talmeria.main.MainIndex.class);

			index.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(index);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Both ids open YiminMain in the same clear-top way.
	 */
	private void toYimin(View v) {
		switch (v.getId()) {
		case R.id.yimin_space: {
			Intent yimin_space = new Intent();
			yimin_space.setClass(this, com.talmeria.yimin.YiminMain.class);
			yimin_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin_space);
		}
			break;
		case R.id.immigrant: {
			Intent yimin = new Intent();
			yimin.setClass(this, com.talmeria.yimin.YiminMain.class);
			yimin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(yimin);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Both ids open ClubIndex in the same clear-top way.
	 */
	private void toClub(View v) {
		switch (v.getId()) {
		case R.id.club: {
			Intent club = new Intent();
			club.setClass(this, com.talmeria.club.ClubIndex.class);
			club.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(club);
		}
			break;
		case R.id.club_space: {
			Intent club_space = new Intent();
			club_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			club_space.setClass(this, com.talmeria.club.ClubIndex.class);
			startActivity(club_space);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Both ids open NewsIndex in the same clear-top way.
	 */
	private void toNews(View v) {
		switch (v.getId()) {
		case R.id.news_space: {
			Intent news_space = new Intent();
			news_space.setClass(this, com.talmeria.news.NewsIndex.class);
			news_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news_space);
		}
			break;
		case R.id.news: {
			Intent news = new Intent();
			news.setClass(this, com.talmeria.news.NewsIndex.class);
			news.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(news);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Both ids open DiscussIndex in the same clear-top way.
	 */
	private void toDiscuss(View v) {
		switch (v.getId()) {
		case R.id.discuss: {
			Intent discuss = new Intent();
			discuss.setClass(this,
					com.talmeria.discuss.DiscussIndex.class);
			discuss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss);
		}
			break;
		case R.id.discuss_space: {
			Intent discuss_space = new Intent();
			discuss_space.setClass(this,
					com.talmeria.discuss.DiscussIndex.class);
			discuss_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(discuss_space);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Both ids open ForumIndex in the same clear-top way.
	 */
	private void toForum(View v) {
		switch (v.getId()) {
		case R.id.forum_space: {
			Intent forum_space = new Intent();
			forum_space.setClass(this,
					com.talmeria.forum.ForumIndex.class);
			forum_space.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum_space);
		}
			break;

		case R.id.forum: {
			Intent forum = new Intent();
			forum.setClass(this, com.talmeria.forum.ForumIndex.class);
			forum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forum);
		}
			break;

		default:
			break;
		}

	}



	// 上一篇文章
	private void toPreArticle() {
		// Acts only when an earlier thread exists. It copies the id lists and the name into a new
		// intent for this class with the new pos, adding articleID and article_flag when
		// article_flag is set, and passes true to myStartActivity.
		if (pos > 0) {
			// 将pos值进行处理
			pos--;

			// 重新加载显示文章内容
			Intent showContent = new Intent();

			// 取到BoardID值
			list = bundle.getIntegerArrayList("boardID");

			showContent.putIntegerArrayListExtra("boardID", list);

			if (bundle.getBoolean("article_flag")) {
				// 取到articleID值
				list = bundle.getIntegerArrayList("articleID");

				showContent.putIntegerArrayListExtra("articleID", list);

				// 取到groupID值
				list = bundle.getIntegerArrayList("groupID");

				showContent.putIntegerArrayListExtra("groupID", list);

				showContent.putExtra("article_flag", true);
				showContent.putExtra("isLawBoard",
						bundle.getBoolean("isLawBoard"));
			} else {
				// 取到groupID值
				list = bundle.getIntegerArrayList("groupID");

				showContent.putIntegerArrayListExtra("groupID", list);
			}

			// 返回位置值
			showContent.putExtra("position", pos);

			showContent.putExtra("name", bundle.getString("name"));

			showContent.putExtra("isLawBoard", bundle.getBoolean("isLawBoard"));

			showContent.setClass(this, YiminContent.class);

			StaticString.myStartActivity(showContent, this, true);
		}
	}

	// 下一篇文章
	private void toNextArticle() {
		// list holds the id list read last (groupID after showArticleList), so its size sets the
		// last index pos can move to. The same lists are forwarded with pos plus one.
		if (pos < list.size() - 1) {
			// 将pos值进行处理
			pos++;

			// 重新加载显示文章内容
			Intent showContent = new Intent();

			// 取到BoardID值
			list = bundle.getIntegerArrayList("boardID");

			showContent.putIntegerArrayListExtra("boardID", list);

			if (bundle.getBoolean("article_flag")) {
				// 取到articleID值
				list = bundle.getIntegerArrayList("articleID");

				showContent.putIntegerArrayListExtra("articleID", list);

				// 取到groupID值
				list = bundle.getIntegerArrayList("groupID");

				showContent.putIntegerArrayListExtra("groupID", list);

				showContent.putExtra("article_flag", true);
			} else {
				// 取到groupID值
				list = bundle.getIntegerArrayList("groupID");

				showContent.putIntegerArrayListExtra("groupID", list);
			}

			// 返回位置值
			showContent.putExtra("position", pos);

			showContent.putExtra("name", bundle.getString("name"));

			showContent.putExtra("isLawBoard", bundle.getBoolean("isLawBoard"));

			showContent.setClass(this, YiminContent.class);

			StaticString.myStartActivity(showContent, this, true);
		}
	}

	// 前一页
	private void toPrePage() {
		// flag is set only when the page was above 1. It then steps back one page and loads it;
		// the buttons are updated from the old pageTotal before the load returns.
		if (currentPage > 1)
			{
				flag = true;
			}
		currentPage--;

		// 进行异步线程
		doBack = new ProcessDataInBack(this, adapter1);

		// 执行异步线程
		doBack.execute(currentPage);

		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	// 后一页
	private void toNextPage() {
			{
				// Steps forward one page and loads it. onPostExecute updates the buttons again
				// with the total that load reads.
				flag = true;

				currentPage++;

				// 进行异步线程
				doBack = new ProcessDataInBack(this, adapter1);

				// 执行异步线程
				doBack.execute(currentPage);

			}


		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	// 首页
	private void toFirstPage() {
			{
				// Loads page 1, the page that starts at post 1.
				flag = true;

				currentPage = 1;

				// 进行异步线程
				doBack = new ProcessDataInBack(this, adapter1);

				// 执行异步线程
				doBack.execute(currentPage);
			}

		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}

	//读权限Dialog
	public void readPermissDialog() {

		// Shows a notice whose OK button finishes this activity.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.SC_TIP))
				.setMessage(
						getString(R.string.SC_NO_PREMISSION))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								YiminContent.this.finish();
							}
						}).show();

	}

	//读空数据Dialog
	public void readNullDialog(String tip) {
		// Shows a failed load's tip. Pressing OK finishes this screen.
		new AlertDialog.Builder(this).setTitle(getString(R.string.SC_TIP))
				.setMessage(tip)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								YiminContent.this.finish();
							}
						}).show();

	}

	// 尾页
	private void toLastPage() {
		{
			// Jumps to the page held in pageTotal. With countRow 45 that is page 3, which starts
			// at post 41.
			flag = true;

			currentPage = pageTotal;

			// 进行异步线程
			doBack = new ProcessDataInBack(this, adapter1);

			// 执行异步线程
			doBack.execute(currentPage);
		}


		pageButton.Button_select(currentPage, pageTotal, preView, nextView,
				firstPage, lastPage);
	}



	// 重写的Activity返回值接口
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回码为2时重新加载
		if (resultCode == 2) {
			// Result code 2 reloads the current page without a second title header. The repost and
			// edit screens are started with request code 2, but only the result code is checked
			// here.
			flag = true;
			showArticleList();

			// 设置页码
			pageButton.Button_select(currentPage, pageTotal, preView, nextView,
					firstPage, lastPage);
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	// 滚动显示和结束接口
    public interface OnScrollEndListener {
        public void onScrollEnd();
    }

    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        this.onScrollEndListener = onScrollEndListener;
    }

    /**
     * Builds the pull header. It is measured before layout to learn its height, hidden with a
     * negative top padding of that height, and added as a header that cannot be selected, ahead of
     * the title header added by the first load.
     */
    private void init(Context context) {

        listView.setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.pulllistview_head, null);

        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);


        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        // The header is not laid out yet, so it is measured by hand; without this,
        // getMeasuredHeight would give 0 and the header would not be hidden.
        measureView(headView);

        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();

        // With an 80 px header, the padding is -80, which moves the whole header above the list's
        // top edge.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();

        Log.v(TAG, "width:" + headContentWidth + " height:" + headContentHeight);

        listView.addHeaderView(headView, null, false);

        listView.setOnScrollListener(this);
        // List touches go to the activity's onTouchEvent, and its result is returned, so the list
        // handles the touch itself only when that result is false.
        listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});

        // The arrow turns 180 degrees about its centre in 250 ms and stays turned because of
        // setFillAfter; reverseAnimation turns it back in 200 ms.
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
     * Shows the header in its refreshing look and blocks drags, but starts no load.
     */
    public void loading() {
        state = REFRESHING;
        changeHeaderViewByState();
        isDownRefreshing = true;
    }



    /**
     * The header counts as position 0, so firstItemIndex is 0 only when the list is scrolled to
     * its top.
     */
    public void onScroll(AbsListView view, int firstVisiableItem,
            int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisiableItem;
    }

    /**
     * On any scroll-state change with neither refresh running, calls the scroll-end listener once
     * the last position is visible. getCount includes the header views.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollEndListener != null && !isUpRefreshing && !isDownRefreshing) {
            int last = view.getLastVisiblePosition();
            if (last == view.getCount() - 1) {
                startScrollEndRefresh();
            }
        }
    }

    /**
     * Expects a listener to be set; the only caller here checks for null first.
     */
    public void startScrollEndRefresh() {
        isUpRefreshing = true;
        onScrollEndListener.onScrollEnd();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isDownRefreshing) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag may begin only with the list at its top. startY is the reference point
                // for every later move of this gesture.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                    Log.v(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:

                // On release, a partial pull snaps back to DONE and a pull past the threshold
                // starts a reload. While a reload runs, release only resets the drag flags.
                if (state != REFRESHING && state != LOADING) {
                   if(state == DONE) {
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
                // Reset on every release so the next gesture records a new start point.
                isRecored = false;
                isBack = false;

                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // A drag that began lower down starts once the list reaches its top during the
                // move.
                if (!isRecored && firstItemIndex == 0) {
                    Log.v(TAG, "在move时候记录下位置");
                    isRecored = true;
                    startY = tempY;
                }
                if (state != REFRESHING && isRecored && state != LOADING) {
                    if (state == RELEASE_To_REFRESH) {

                        // With a 90 px header, moving 200 px gives 200 / 3 = 66, which is below
                        // 90, so the header goes back to pull state; moving back to startY or
                        // above hides it.
                        if ((tempY - startY) / RATIO < headContentHeight
                                && (tempY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                            Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                        }

                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由松开刷新状态转变到done状态");
                        }

                    }

                    if (state == PULL_To_REFRESH) {


                        // At 270 px of travel, 270 / 3 = 90 reaches the header height, so
                        // releasing now would reload.
                        if ((tempY - startY) / RATIO >= headContentHeight) {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                            Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        }

                        else if (tempY - startY <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }

                    // Any downward move from idle starts a pull. This check runs after the two
                    // above, so it only acts on DONE.
                    if (state == DONE) {
                        if (tempY - startY > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }

                    if (state == PULL_To_REFRESH) {
                        // The top padding grows from minus the height. With a 90 px header and 150
                        // px of drag, it is -90 + 50 = -40, so 50 px of the header shows.
                        headView.setPadding(0, -1 * headContentHeight
                                + (tempY - startY) / RATIO, 0, 0);

                    }

                    if (state == RELEASE_To_REFRESH) {
                        // Past the threshold, the padding turns positive and pushes the header
                        // below its normal place: 300 px gives 100 - 90 = 10.
                        headView.setPadding(0, (tempY - startY) / RATIO
                                - headContentHeight, 0, 0);
                    }


                }
                break;
            }
        }
        // The value from Activity.onTouchEvent is returned to the list's touch listener.
        return super.onTouchEvent(event);

    }


    /**
     * Updates the header's views for state, so callers must set state first. REFRESHING pins the
     * header fully open with zero padding, and DONE hides it 4 px beyond its height.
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

            // Plays the reverse turn only when coming back from release state, then clears isBack
            // so it plays just once.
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
            // DONE also puts the arrow's image back.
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
     * Called after a pull reload succeeds or fails. It stamps the update time, hides the header
     * and allows drags again.
     */
    public void onRefreshComplete() {
        state = DONE;

        lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
        changeHeaderViewByState();
        isDownRefreshing = false;
    }

    /**
     * isDownRefreshing is set before the task is created, because the task's constructor reads it
     * to decide on a progress dialog.
     */
    private void onRefresh() {
        isDownRefreshing = true;
        toArticleList();
    }

    /**
     * Measures a view that is not attached. Width comes from its layout params with no parent
     * size, and height is exact when a positive height is given, otherwise unspecified so the view
     * takes its wrapped height. Views without params are treated as fill-width and wrap-height.
     */
    private void measureView(View child) {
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
     * Clearing this lets the scroll-end listener fire again; nothing in this class clears it.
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
		// 距上次更新超过30分钟则自动刷新
		Log.e("","huilai le start");
		long time=System.currentTimeMillis();
		long post_time=StaticString.getYimintime();

		// Auto refresh when at least 30 minutes (30*60*1000 = 1,800,000 ms) have passed since the
		// immigration page was loaded (StaticString.getYimintime()). A stored time of 0, or a
		// thread not shown yet, skips the refresh. It goes through onRefresh, so no progress dialog
		// is shown and the existing adapter is updated.
		if(adapter1!=null&&post_time!=0&&time-post_time>=30*60*1000){
			onRefresh();
		}

		super.onStart();

	}

	/**
	 * Each instance performs one load. It reads isDownRefreshing when it is built, in onPreExecute
	 * and in onPostExecute, and writes its results into the activity's fields. The adapter it
	 * creates is given this task, which holds the per-post repost, edit and delete actions.
	 */
	public class ProcessDataInBack extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Null when the task was built during a pull refresh.
		 */
		private ProgressDialog pd;
		private Activity activity;
		private Context context;
		private YiminContentAdapter adapter;

		// 错误代码
		int failedCode = 0;

		public ProcessDataInBack(Activity act, YiminContentAdapter adapter) {

			// 重新赋值
			this.activity = act;

			// 重新赋值
			this.context = activity;

			// 重新赋值adapter引用
			this.adapter = adapter;


			// onPreExecute shows the dialog under the same condition, so isDownRefreshing must not
			// change between construction and execute.
			if (!isDownRefreshing)
				pd = new ProgressDialog(context);
		}

		/**
		 * Reads currentPage from the activity instead of params. Errors reach onPostExecute
		 * through mWSError, not as exceptions.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			// Passed as null; getArticleList fills only its own copies, so these stay null here.
			String postTime = null;
			String title = null;
			try {
					getArticleList(postTime, title);
			} catch (WSError e) {
				mWSError = e;
			}
			return null;

		}

		/**
		 * Loads one page of 20 posts into content and contents. Failures become WSError:
		 * SERVER when the server returns a nonzero failedCode, PARSE for JSON or parse errors, and
		 * NO_DATA when the page holds no posts.
		 */
		private void getArticleList(String postTime, String title) throws WSError {

			JSONObject result = null;
			try {
				// Page 2 asks for 20 posts starting at post 21.
				result = logicProxy.requestGroupArticle(board_id, group_id,
						(currentPage - 1) * 20 + 1, 20, 1);
				// optInt gives 0 when the key is missing, so a response without failedCode counts
				// as success.
				failedCode = result.optInt("failedCode");
				if (failedCode != 0) {
					throw new WSError("NO PERMISS", WSError.SERVER);
				}
				String dataString = result.getString("data");

				JSONObject oArticle = result.getJSONObject("oArticle");
				postTime = oArticle.getString("postTime");
				title = StaticString.ToDBC(oArticle.getString("title"));
				boardsName = oArticle.getString("BoardsName");
				author = oArticle.getString("author");

				// 重新解析自定义参数
				content = new JSONArray(dataString);

				contents = new LinkedList<String>();
				// 对接收到的文章数量进行分别处理,以换行符进行区别，最终集合到链表当中
				for (int i = 0; i < content.length(); i++) {
					String textString = StaticString.ToDBC(((JSONObject) content.get(i))
							.getString("content"));

					// On the law board, each text is reduced to its body and indented by
					// getNewsContentT.
					if (bundle.getBoolean("isLawBoard"))
						textString = getNewsContentT(textString);

					contents.add(textString);
				}

				// 标题只需要加载一次就可以了
				if (!flag) {
					// 填入标题
					setContentTitle(postTime, title);
				}

				// countRow 是返回的文章篇数
				reNum = result.getInt("countRow");
				// Same rounding up as getPageNum: 41 posts give 3 pages.
				if (reNum % 20 == 0)
					pageTotal = reNum / 20;
				else
					pageTotal = reNum / 20 + 1;

			}catch (ParseException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(),WSError.PARSE);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new WSError(e.getMessage(),WSError.PARSE);
			} catch (WSError e) {
				throw e;
			}
			// An empty data array fails the load, so the dialog shows the no-data tip and OK
			// closes the screen.
			if (contents==null||contents.size()==0) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
		}


		// 取得法律版内容
		private String getNewsContentT(String textString) {
			// Keeps the body between the first blank line after the header and the signature, then
			// splits it into indented paragraphs.
			String[] processString = textString.split("\n");

			return addT(removeTitle(processString));
		}



		private String getNewsContent(String textString, int isReply) {
			String[] processString = textString.split("\n");
			if (processString.length > 3) {
				String name, time, leaveWord;
				leaveWord = "";
				time = null;
				if (isReply != 0) {
					String[] timesString = processString[2].split(" ");
					for (int k = 0; k < timesString.length; k++) {
						String times[] = timesString[k].split(":");
						if (times.length > 1) {
							time = timesString[k];
							break;
						}
					}
					String[] nameString = processString[0].split(" ");
					name = nameString[1] + "于" + time + "的留言：" + "\n\n";
					leaveWord = name;
				}
				for (int j = 4; j < processString.length; j++) {
					if (processString[j].indexOf("--") == 0)
						break;
					leaveWord += processString[j] + "\n";
				}
				return leaveWord;
			}
			return textString;
		}






		// 加缩进，换行
		private String addT(String text) {
			String[] processString = text.split("\n");
			String result = "";
			for (int k = 0; k < processString.length - 1; k++) {
				int http = processString[k + 1].indexOf("http");
				if (processString[k].equals("") && http != 0) {
					if (processString[k + 1] != "") {
						processString[k] = "\n" + "\n";
						processString[k + 1] = "　　" + processString[k + 1];
					}

				} else if (processString[k] != "" && k == 0)
					processString[k] = "　　" + processString[k];
				result = result + processString[k];
			}
			result = result + processString[processString.length - 1] + "\n";
			return result;
		}

		// 对文章标题进行去除处理
		private String removeTitle(String[] processString) {
			int i = 0;
			int start = 0;
			String pTitleString = "";
			for (i = 0; i < processString.length; i++) {
				if (processString[i].equals(""))
					start = i;
				else if (processString[i] != "" && start != 0)
					break;
			}

			if (processString.length > 3) {
				for (int j = start + 1; j < processString.length; j++) {
					if (processString[j].indexOf("--") == 0)
						return pTitleString;
					pTitleString += processString[j] + "\n";
				}

			}
			return pTitleString;
		}

		// 显示标题
		private void setContentTitle(String postTime, String title) {
			// Inflates the title header, fills the title, source and post time, links the board
			// name to toBoard and info4 to toPersonInfo, and adds the header below the pull
			// header. The views are kept in the holder and view fields.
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
		 * Opens ArticleList for board_id under the board name from the last load, with isLawBoard
		 * set to true.
		 */
		private void toBoard() {
			Intent articleList = new Intent();

			articleList.putExtra("boardID", board_id);

			articleList.putExtra("titlebar", boardsName);

			articleList.putExtra("postAticleFlag", true);

			articleList.putExtra("name", bundle.getString("name"));

			articleList.putExtra("isLawBoard", true);

			articleList.setClass(YiminContent.this, ArticleList.class);

			StaticString.myStartActivity(articleList, YiminContent.this,
					false);
		}

		/**
		 * The local bundle hides the field of the same name, so the incoming extras are reached
		 * through YiminContent.this.bundle. The author is the one read by the last load.
		 */
		private void toPersonInfo() {
			Intent intent = new Intent();

			intent.setClass(YiminContent.this, Person.class);

			Bundle bundle = new Bundle();

			if (YiminContent.this.bundle.getBoolean("article_flag"))
				bundle.putString("name", "文章阅读");
			else
				bundle.putString("name", "同主题阅读");

			bundle.putString("username", author);

			intent.putExtras(bundle);

			StaticString.myStartActivity(intent, YiminContent.this,
					false);
		}

		// 异步任务结束后更新界面
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Nothing is touched once the activity is finishing.
			if (!isFinishing()) {
				// The dialog is dismissed only when this was not a pull refresh and it is still
				// showing.
				if (isDownRefreshing || pd == null || !pd.isShowing()) {

				}else{
					pd.dismiss();
				}


				if (mWSError == null) {

					// 如果是更新的话，只更新页码和内容列表
					if (isDownRefreshing) {
						// A pull refresh keeps the adapter already set. It only updates the page
						// label and the list, which takes the posts this load read, then resets
						// the pull header.
						showPage.setText(currentPage + "/" + pageTotal);

						adapter1.clear();
						for (String item : contents) {
							adapter1.addObject(item);
						}
						adapter1.notifyDataSetChanged();

						onRefreshComplete();


					} else {
						// 加载数据到adapter对象中
						adapter = new YiminContentAdapter(context, contents, dm, currentPage,bundle.getBoolean("isLawBoard"));

						// 附初始值
						adapter.processDataInBack = this;

						// Stored so that later pull reloads refill this same adapter rather than
						// making a new one.
						adapter1 = adapter;

						// 显示页码
						showPage.setText(currentPage + "/" + pageTotal);

						// 设置adapter对象
						YiminContent.this.setListAdapter(adapter);

					}
					// The paging buttons follow the page total this load read.
					pageButton.Button_select(currentPage, pageTotal, preView, nextView,
							firstPage, lastPage);

				} else {

					// 显示错误
					if(isDownRefreshing){
						// A failed pull reload first closes the header; then the error tip
						// appears, and mWSError is cleared so the next load starts with no error.
						onRefreshComplete();
					}

					readNullDialog(mWSError.getTip(YiminContent.this));
					mWSError = null;

				}


			}

		}

		// 重载，进行异步线程前的操作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pd is non-null here exactly when it is shown, since the constructor used the same
			// test.
			if (!isDownRefreshing) {
				// 进度栏显示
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
		 * getUserName() is compared with "guest" using ==. A match shows a login notice; otherwise
		 * the post at position is gathered for a repost.
		 */
		public void jumpPost(int position) {
			if (StaticString.appData.getUserName() == "guest") {
				repostUnLoginDialog();
			}

			else
				getRepostDate(position);
		}

		private void repostUnLoginDialog() {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_repost_message)).setMessage(
					getString(R.string.SC_message1)).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}

		/**
		 * Starts with null texts and id -1; the callee overwrites its own copies of these.
		 */
		private void getRepostDate(int position) {
			int reId = -1;
			JSONObject jsonObject = null;
			String title = null, text = null;
			getRepostDateToRepost(jsonObject, title, text, reId, position);
		}

		private void getRepostDateToRepost(JSONObject jsonObject, String title,
				String text, int reId, int position) {
			// Reads the title, content and articleId of the post at position from content. On a
			// JSON failure the remaining values keep their defaults of null and -1.
			try {
				jsonObject = content.getJSONObject(position);
				title = StaticString.ToDBC(jsonObject.getString("title"));
				text = StaticString.ToDBC(jsonObject.getString("content"));
				reId = jsonObject.getInt("articleId");
			} catch (JSONException e) {

				e.printStackTrace();
			}
			String name = getRepostDateFix(text);

			getRepostDateToPost(reId, text, name, title);
		}

		private void getRepostDateToPost(int reId, String text, String name,
				String title) {
			String[] textStrings = text.split("\n");
			String behindText = "";

			for (int i = 3; i < 10 && i < textStrings.length; i++) {
				if (textStrings[i].equals("--"))
					break;
				behindText += textStrings[i] + "\n";
			}
			behindText = behindText + "……\n";
			for (int i = 0; i < 14; i++) {
				behindText = behindText + "\n";
			}
			// Repost mode is 2. The editor is started with request code 2, and a result of 2
			// reloads this page.
			StaticString.POST_FLAG = 2;
			Intent intent = new Intent();
			intent.setClass(YiminContent.this,
					ClubPostArticle.class);

			Bundle bundle = new Bundle();

			bundle.putInt("RE_ID", reId);

			if (YiminContent.this.bundle.getBoolean("article_flag"))
				bundle.putString("name", "文章");
			else
				bundle.putString("name", "同主题");

			bundle.putInt("boardID", board_id);

			bundle.putIntegerArrayList("boardIDlist", YiminContent.this.bundle
					.getIntegerArrayList("boardID"));

			bundle.putIntegerArrayList("groupIDlist", YiminContent.this.bundle
					.getIntegerArrayList("groupID"));
			bundle.putString("TEXT", behindText);
			bundle.putString("NAME", name);
			bundle.putString("TITLE", title);
			bundle.putInt("position", pos);
			bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}

		private String getRepostDateFix(String text) {
			String[] textStrings = text.split("\n");
			int end = textStrings[0].indexOf(",");
			String name = textStrings[0].substring(4, end);
			String behindText = "";

			for (int i = 0; i < textStrings.length; i++) {

				if (textStrings[i].equals("--"))
					break;
				if (i >= 3 && i <= 9)
					behindText += textStrings[i] + "\n";
			}
			for (int i = 0; i < 14; i++) {
				behindText = behindText + "\n";
			}
			return name;
		}

		/**
		 * Notice for edit without login; OK only closes it.
		 */
		private void fixUnLoginDialog() {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_fix_title)).setMessage(
					getString(R.string.SC_message1)).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}

		/**
		 * Notice for editing a post by another author; OK only closes it.
		 */
		private void fixUnPermissDialog() {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_fix_title)).setMessage(
					getString(R.string.SC_message2)).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}

		private void putDateToFix(int reId, String title, String conten) {
			// Edit mode is 3. The board, title, trimmed content and pos go to the editor, started
			// with request code 2.
			StaticString.POST_FLAG = 3;
			Intent intent = new Intent();
			intent.setClass(YiminContent.this,
					ClubPostArticle.class);

			Bundle bundle = new Bundle();

			bundle.putInt("RE_ID", reId);
			bundle.putInt("BOARD_ID", board_id);

			if (YiminContent.this.bundle.getBoolean("article_flag"))
				bundle.putString("name", "文章");
			else
				bundle.putString("name", "同主题");

			bundle.putString("TITLE", title);
			bundle.putString("CONTENT", conten);
			bundle.putInt("POST_FLAG", StaticString.POST_FLAG);
			bundle.putInt("position", pos);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}

		private void getFixDateFix(String conten, String title, int reId) {
			String[] textStrings = conten.split("\n");
			String behindText = "";

			for (int i = 0; i < textStrings.length; i++) {

				if (textStrings[i].equals("--"))
					break;
				if (i >= 4 && i <= 9)
					behindText += textStrings[i] + "\n";
			}
			for (int i = 0; i < 14; i++) {
				behindText = behindText + "\n";
			}
			putDateToFix(reId, title, behindText);
		}

		/**
		 * Starts with null values and id -1; the callee fills its own copies.
		 */
		private void getFixDate(int position) {
			JSONObject jsonObject = null;
			String title = null, conten = null, author = null;
			int reId = -1;
			getFixDateDate(position, title, jsonObject, author, conten, reId);

		}

		private void getFixDateDate(int position, String title,
				JSONObject jsonObject, String author, String conten, int reId) {
			// Edit goes ahead only when the post's author equals the user name. If parsing failed,
			// author stays null and the permission notice appears.
			try {
				jsonObject = content.getJSONObject(position);
				title = StaticString.ToDBC(jsonObject.getString("title"));
				author = jsonObject.getString("author");
				conten = StaticString.ToDBC(jsonObject.getString("content"));
				reId = jsonObject.getInt("articleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (StaticString.appData.getUserName().equals(author)) {
				getFixDateFix(conten, title, reId);
			} else {
				fixUnPermissDialog();
			}
		}

		/**
		 * Same == test against "guest" as jumpPost, which shows the login notice on a match.
		 */
		public void jumpFix(int position) {
			if (StaticString.appData.getUserName() == "guest") {
				fixUnLoginDialog();
			}

			else
				getFixDate(position);
		}

		/**
		 * Same == test against "guest"; otherwise the post is checked for delete rights.
		 */
		public void jumpDelete(int position) {
			if (StaticString.appData.getUserName() == "guest") {
				deleteUnLoginDialog();
			}

			else
				getDeleteDate(position);
		}

		/**
		 * Unlike the edit path, the title and content are passed on without ToDBC. A parse failure
		 * leaves author null, which leads to the permission notice.
		 */
		private void getDeleteDate(int position) {
			JSONObject jsonObject = null;
			String title = null, conten = null, author = null;
			int reId = -1;
			try {
				jsonObject = content.getJSONObject(position);
				title = jsonObject.getString("title");
				author = jsonObject.getString("author");
				conten = jsonObject.getString("content");
				reId = jsonObject.getInt("articleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (StaticString.appData.getUserName().equals(author)) {
				deleteConfirmDialog(reId, title, conten);
			} else {
				deleteUnPermissDialog();
			}
		}

		/**
		 * OK runs the delete on a new thread, since the request goes over the network; Cancel does
		 * nothing.
		 */
		private void deleteConfirmDialog(final int reId, final String title,
				final String conten) {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_delete)).setMessage(
					getString(R.string.SC_delete_message)).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable() {
						public void run() {
							deleteArticle(reId, title, conten);
						}
					}).start();
				}
			}).setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

		private void deleteArticle(int reId, String title, String conten) {
			// Runs on the thread started by the confirm dialog. Screen changes go through
			// runOnUiThread, and a WSError is only printed, with nothing shown.
			try {
				logicProxy.deleteArticleByArticleId(board_id, reId, title, "",
						conten, "");
				runOnUiThread(new Runnable() {
					public void run() {
						Intent showContent = new Intent();
						// Back on the UI thread: when countRow was 1, this screen closes with result 3
						// after the deletion. Otherwise ShowContent reopens at the same position.
						// flush_flag is set in both cases.
						if (reNum == 1) {
							YiminContent.this.setResult(3);
							YiminContent.this.finish();
							StaticString.flush_flag = true;
						} else {

							list = bundle.getIntegerArrayList("boardID");
							showContent.putIntegerArrayListExtra("boardID", list);
							list = bundle.getIntegerArrayList("groupID");
							showContent.putIntegerArrayListExtra("groupID", list);
							showContent.putExtra("position", pos);
							showContent.putExtra("name", bundle.getString("name"));
							showContent.setClass(YiminContent.this, ShowContent.class);
							StaticString.myStartActivity(showContent, YiminContent.this,
									true);
							StaticString.flush_flag = true;
						}
					}
				});

			} catch (WSError e) {
				e.printStackTrace();
			}
		}

		/**
		 * Notice for delete without login; OK only closes it.
		 */
		private void deleteUnLoginDialog() {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_delete_title)).setMessage(
					R.string.SC_message1).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}

		/**
		 * Notice for deleting a post by another author; OK only closes it.
		 */
		private void deleteUnPermissDialog() {
			new AlertDialog.Builder(YiminContent.this).setTitle(
					getString(R.string.SC_delete_title)).setMessage(
					getString(R.string.SC_message2)).setPositiveButton(

			getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}
	}

	// ViewHolder，用于初始化布局中的控件
	public static class ViewHolder {
		/**
		 * Views of the title header, filled once by setContentTitle on the first load. info3 gets
		 * no text there, and info4 opens the author's page.
		 */
		public TextView title; // 标题
		public TextView info1; // 来源，转载，
		public TextView info2; // 现在是来源部分
		public TextView info3;
		public TextView info4;
		public TextView info5;
		public Button pre_article;
		public Button next_article;
	}
}
