/*
 * Shows a pull-to-refresh list of pinned articles under a header carousel of picture articles,
 * fetching both on worker threads and caching them in the local article_list table. refreshData
 * starts one thread for a page of articles and one for the carousel, and each thread posts a
 * Message to handler, which updates the adapters and rewrites the cached rows. With no network,
 * selectArticleList and selectPicList read the cached rows back, and the NO_NET message shows them
 * instead. loadPicViewPager must run before any list result arrives, because the list adds
 * headView as its header; onResume does this on the first resume only.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.talmeria.comm.PullListView;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.adapter.ViewPagerPicsAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class TopArticleFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private PullListView list;
	private TopArticleAdapter adapter;
	private List<ArticleBean> data;
	private DBUtil dbUtil;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	/**
	 * Zero-based page index sent with the article request; 0 means the list and its cached rows
	 * are replaced, higher values append.
	 */
	private int page = 0;
	/**
	 * Set by GetTopArticleRunnable on its worker thread when a page comes back empty, read on the
	 * handler's thread to choose the end footer; onRefresh clears it.
	 */
	private boolean noMoreData = false;
	private View headView;
	private ViewPager viewPager;// 广告条
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private List<ArticleBean> picsData;
	private List<View> dots; // 图片标题正文的那些点
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;
	private Thread getTopArticleThread = null;
	private Thread getViewPagerPicsThread = null;
	private static final String SCREEN_NAME = "TopArticleList";
	private static final String VIEW_PAGER_PIC_REQTYPE = "100011";
	private static final String TOP_ARTICLE_REQTYPE = "0101";
	/**
	 * Values stored in the req_type column so that carousel rows and list rows share article_list
	 * yet are selected and deleted separately.
	 */
	private static final String REQTYPE_VIEW_PAGER = "1100";
	private static final String REQTYPE_LIST = "1101";
	private long nowTime;
	/**
	 * loadAgainTime marks the last load; loadAgain stays false until the first onResume finishes,
	 * which switches onResume from a full load to the 30-minute check.
	 */
	private long loadAgainTime;
	private boolean loadAgain;

	private static final int PAGE_SIZE = 40;
	/**
	 * Message.what codes dispatched by handler; each worker task, ScrollTask and the offline path
	 * sends one.
	 */
	private static final int NO_NET = 3;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int CHANGE_VIEW_PAGER = 0;

	/**
	 * Rows read back from the cache by selectArticleList and selectPicList, shown when there is no
	 * network.
	 */
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;
	private TextView tv_title;
	private LinearLayout dotsLayout; // 轮播图下方的点
	private static final int PIC_COUNT = 3;

	/**
	 * Order_id counters for cached rows; insertArticleList shows the sequence they produce, and
	 * onRefresh resets both to 0.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		dbUtil = AppApplication.getApp().getDBUtil();
		// The lists are created once per fragment instance, so they outlive view recreation along
		// with adapter and headView.
		this.data = new ArrayList<ArticleBean>();
		this.picsData = new ArrayList<ArticleBean>();

		this.sqlListData = new ArrayList<ArticleBean>();
		this.sqlPicData = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		RelativeLayout loading = (RelativeLayout) v
				.findViewById(R.id.ll_loading);
		// The inline loading layout stays hidden; progress is shown through tipsFactory's dialog
		// instead.
		loading.setVisibility(View.GONE);
		this.list = (PullListView) v.findViewById(R.id.lv_list);
		this.list.setOnRefreshListener(this);
		this.list.setOnScrollEndListener(this);
		this.list.setDividerHeight(0);
		// When the view is recreated after data was loaded, the existing header and adapter are
		// reattached; the header is first detached from its old parent because a View can have
		// only one parent.
		if (adapter != null) {
			if (headView.getParent() instanceof ViewGroup) {
				((ViewGroup) headView.getParent()).removeViewInLayout(headView);
			}
			this.list.addHeaderView(headView);
			this.list.setAdapter(adapter);
		}
		// Starts the interval that onResume checks on later resumes, so a recreated view also
		// restarts it.
		this.loadAgainTime = System.currentTimeMillis();
		return v;
	}

	@Override
	public void onResume() {
		// The dialog is dismissed by whichever list load finishes, online or cached, or right
		// below when no reload is due.
		tipsFactory.showLoadingDialog(getActivity());
		super.onResume();
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);

		if (!loadAgain) { // 第一次看，自动更新：
			loadPicViewPager();
			refreshData(page);
		} else { // 不是第一次看，手动判断间隔：
			nowTime = System.currentTimeMillis();
			// 1000 * 60 * 30 is 1,800,000 ms; resuming 31 minutes after the last load triggers a
			// refresh, while 29 minutes only closes the dialog.
			if ((nowTime - loadAgainTime) > (1000 * 60 * 30)) { // 时间间隔大于30分钟
				this.list.loading();
				// Goes through onRefresh, so only the article list is refetched, not the carousel,
				// and page and order ids restart at 0.
				onRefresh();
				loadAgainTime = nowTime;
			} else { // 间隔30min以内的话就直接关掉loading
				tipsFactory.dismissLoadingDialog();
			}
		}

		loadAgain = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	// 首页刷新专用
	private void refreshData(int page) {
		// Offline, the cached rows are read synchronously before NO_NET is sent, so they are ready
		// when the message is handled; online, two independent threads post LOAD_ARTICLE_LIST and
		// LOAD_VIEW_PAGER in whatever order they finish.
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			this.getTopArticleThread = new Thread(new GetTopArticleRunnable(
					page));
			this.getTopArticleThread.start();
			this.getViewPagerPicsThread = new Thread(
					new GetViewPagerPicsRunnable());
			this.getViewPagerPicsThread.start();

		}
	}

	/**
	 * Same as refreshData, but online it fetches only the article page and leaves the carousel as
	 * it is; offline it still reloads both from the cache.
	 */
	private void refreshData2(int page) {
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			this.getTopArticleThread = new Thread(new GetTopArticleRunnable(
					page));
			this.getTopArticleThread.start();
		}
	}

	// 普通文章列表：
	private void loadStickArticlesDatas(ArrayList<ArticleBean> articleBeans) {
		// Ends any pull-down or pull-up indicator before the new rows are shown.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		// Page 0 replaces everything: the in-memory list and the cached list rows are cleared
		// together, so the cache holds the same pages as data.
		if (this.page == 0) {
			data.clear();

			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		for (ArticleBean articleBean : articleBeans) {
			// Each article is cached as it is added, with an increasing order_id, so the offline
			// read returns them in the same order.
			insertArticleList(articleBean);
			data.add(articleBean);
		}
		// The first result creates the adapter and adds headView as the list header; headView must
		// already exist, which loadPicViewPager ensures on the first resume.
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), this.data);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(this.data);
		}
		// An empty page set noMoreData, so the end footer replaces the load-more footer.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	// 从数据库里取出列表：
	private void loadSqlArticleListDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// sqlListData is cleared before articleBeans is read, so the caller must pass a copy, as
		// the NO_NET case does; passing sqlListData itself would leave the list empty.
		sqlListData.clear();
		for (int i = 0; i < articleBeans.size(); i++) {
			sqlListData.add(articleBeans.get(i));
		}

		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), sqlListData);
			this.list.addHeaderView(headView);
			this.list.setAdapter(adapter);
		} else {
			// The existing adapter is reattached and handed a new list holding the cached rows.
			this.list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		// Cached data has no further pages, so the end footer is shown at once.
		this.list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	// 把文章列表存到数据库：
	private void insertArticleList(ArticleBean articleBean) {

		// With one increment before and one after the insert, ids run 0, 2, 4, 6: the first call
		// stores 0 and leaves 1, the next raises 1 to 2, stores 2 and leaves 3. They stay
		// ascending, which is all "order by order_id" needs.
		if (listOrderId != 0) { // 不是第一次存的话才+1
			listOrderId++;
		}

		String boardId = articleBean.getBoardId();
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();

		// The cast requires getPicList to return an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		// Picture URLs are joined with commas, none after the last: [a, b] becomes "a,b" and an
		// empty list "". The reader splits on the same comma, so an entry containing a comma would
		// come back as two.
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != (imgList.size() - 1)) {
				imgListString += imgList.get(i);
				imgListString += ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		// 置顶帖列表标识符：1101
		values.put("req_type", REQTYPE_LIST);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);

		dbUtil.insertArticleList(values);
		listOrderId++;
	}

	// 把轮播图列表存到数据库：
	private void insertPicList(ArticleBean articleBean) {
		// Same numbering as insertArticleList but on viewPagerOrderId, and the rows are tagged
		// REQTYPE_VIEW_PAGER so they are read and deleted apart from the list rows.
		if (viewPagerOrderId != 0) {
			viewPagerOrderId++;
		}

		String boardId = articleBean.getBoardId();
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();

		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != (imgList.size() - 1)) {
				imgListString += imgList.get(i);
				imgListString += ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		ContentValues values = new ContentValues();
		values.put("order_id", viewPagerOrderId);
		// 轮播图列表标识符：1100
		values.put("req_type", REQTYPE_VIEW_PAGER);
		values.put("board_id", boardId);
		values.put("boards_name", boardName);
		values.put("boards_name_en", boardNameEn);
		values.put("group_id", groupId);
		values.put("article_id", articleId);
		values.put("author", author);
		values.put("posttime", posttime);
		values.put("title", title);
		values.put("read_num", readNum);
		values.put("reply_num", replyNum);
		values.put("img_num", imgNum);
		values.put("img_list", imgListString);

		dbUtil.insertArticleList(values);
		viewPagerOrderId++;
	}

	// 从本地数据库获取列表：
	private void selectArticleList() {
		if (sqlListData.size() > 0) {
			sqlListData.clear();
		}

		// Reads the REQTYPE_LIST rows in stored order and rebuilds each ArticleBean, reversing
		// insertArticleList.
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil
				.selectArticle(sql, new String[] { REQTYPE_LIST });

		while (cursor.moveToNext()) {
			ArticleBean articleBean = new ArticleBean();
			articleBean.setOrderId(cursor.getInt(cursor
					.getColumnIndex("order_id")));
			articleBean
					.setBoardId(cursor.getString(cursor
							.getColumnIndex("board_id")));
			articleBean.setBoardName(cursor.getString(cursor
					.getColumnIndex("boards_name")));
			articleBean.setBoardNameEn(cursor.getString(cursor
					.getColumnIndex("boards_name_en")));
			articleBean.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_id")));
			articleBean.setArticleId(cursor.getString(cursor
					.getColumnIndex("article_id")));
			articleBean.setWriter(cursor.getString(cursor
					.getColumnIndex("author")));
			articleBean.setPostTime(cursor.getString(cursor
					.getColumnIndex("posttime")));
			articleBean.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			// replyAndReading is not stored but rebuilt as reply/read; 12 replies and 300 reads
			// give "12/300".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));

			ArrayList<String> imgList = new ArrayList<String>();
			// An empty img_list means no pictures; splitting "" would yield one empty entry, so
			// the split is skipped.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String imgListString = cursor.getString(
						cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor.getString(
						cursor.getColumnIndex("img_list")).toString()
						.split(",");

				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}

			articleBean.setPicList(imgList);

			sqlListData.add(articleBean);
		}
		cursor.close();
	}

	// 从本地数据库获取图片列表：
	private void selectPicList() {
		// Same reader as selectArticleList, applied to the REQTYPE_VIEW_PAGER rows and filling
		// sqlPicData.
		if (sqlPicData.size() > 0) {
			sqlPicData.clear();
		}

		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil.selectArticle(sql,
				new String[] { REQTYPE_VIEW_PAGER });

		while (cursor.moveToNext()) {
			ArticleBean articleBean = new ArticleBean();
			articleBean.setOrderId(cursor.getInt(cursor
					.getColumnIndex("order_id")));
			articleBean
					.setBoardId(cursor.getString(cursor
							.getColumnIndex("board_id")));
			articleBean.setBoardName(cursor.getString(cursor
					.getColumnIndex("boards_name")));
			articleBean.setBoardNameEn(cursor.getString(cursor
					.getColumnIndex("boards_name_en")));
			articleBean.setGroupId(cursor.getString(cursor
					.getColumnIndex("group_id")));
			articleBean.setArticleId(cursor.getString(cursor
					.getColumnIndex("article_id")));
			articleBean.setWriter(cursor.getString(cursor
					.getColumnIndex("author")));
			articleBean.setPostTime(cursor.getString(cursor
					.getColumnIndex("posttime")));
			articleBean.setTitle(cursor.getString((cursor
					.getColumnIndex("title"))));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));

			ArrayList<String> imgList = new ArrayList<String>();
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String imgListString = cursor.getString(
						cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor.getString(
						cursor.getColumnIndex("img_list")).toString()
						.split(",");

				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}

			articleBean.setPicList(imgList);

			sqlPicData.add(articleBean);
		}
		cursor.close();
	}

	// 图片轮播
	private void loadPicViewPager() {
		// Builds the carousel header; the list adds it as its header when the first result
		// arrives.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// Height is 9/16 of StaticString.dmWidth with the division done first: a width of 1080
		// gives 1080 / 16 = 67, times 9 = 603 pixels.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (StaticString.dmWidth / 16) * 9));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadPicsData() {
		// Rebuilds the dots from scratch and restarts at the first picture; the handler has just
		// deleted the cached carousel rows, so each picture is cached again in the loop.
		dotsLayout.removeAllViews();
		currentItem = 0;
		dots = new ArrayList<View>();

		for (int i = 0; i < picsData.size(); i++) {
			insertPicList(picsData.get(i));

			View dot = new View(getActivity());
			// The first dot starts focused to match currentItem 0.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			// Dots are 10 by 10 pixels with a 6-pixel left gap.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(10, 10);
			p.setMargins(6, 0, 0, 0);
			dot.setLayoutParams(p);
			dotsLayout.addView(dot);
			dots.add(dot);
		}

		if (picsData.size() != 0) {
			tv_title.setText(picsData.get(0).getTitle());
		}
		// A single picture shows no dots, but dots still holds its view, so the page listener can
		// still index it.
		if (picsData.size() == 1) {
			dotsLayout.removeAllViews();
		}

		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					picsData);
			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	// 获取轮播图数据错误时，从sql读取：
	private void loadSqlPicsData() {
		// Offline counterpart of loadPicsData, built from sqlPicData; it neither caches rows again
		// nor resets currentItem.
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();

		for (int i = 0; i < sqlPicData.size(); i++) {
			View dot = new View(getActivity());
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(10, 10);
			p.setMargins(6, 0, 0, 0);
			dot.setLayoutParams(p);
			dotsLayout.addView(dot);
			dots.add(dot);
		}

		if (sqlPicData.size() != 0) {
			tv_title.setText(sqlPicData.get(0).getTitle());
		}
		if (sqlPicData.size() == 1) {
			dotsLayout.removeAllViews();
		}

		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					sqlPicData);
			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			// As in loadSqlArticleListDatas, the existing adapter is reattached and handed a new
			// list holding the cached pictures.
			viewPager.setAdapter(viewPagerPicsAdapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);
			viewPagerPicsAdapter.refresh(list);
		}

	}

	// 轮播图切换到下一张
	private class ScrollTask implements Runnable {
		public void run() {
			// Locking on viewPager keeps overlapping runs of this task from interleaving their
			// updates of currentItem.
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);

				// Wraps at the end: with 3 pictures, currentItem 2 becomes (2 + 1) % 3 = 0.
				// picsData must be non-empty, since a size of 0 makes the modulo throw
				// ArithmeticException.
				currentItem = (currentItem + 1) % picsData.size();

				Message msg = new Message();
				// The page switch is posted to the handler so that
				// setCurrentItem runs on the handler's thread rather than the executor's.
				msg.what = CHANGE_VIEW_PAGER;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 0 with fresh order ids, removing the end footer if an
		// earlier empty page added it.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		// Uses refreshData2, so the carousel is not fetched again.
		refreshData2(page);
	}

	@Override
	public void onScrollEnd() {
		Log.e("onScrollEnd", "onScrollEnd--->start");
		// Loads the next page when the list reports loading at the bottom; refreshData also
		// refetches the carousel with each page.
		if (list.isBottomLoading) {
			page++;
			refreshData(page);
		}
		// Clicking the footer loads the next page too, showing its loading state first; the
		// listener is replaced on every scroll end.
		list.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				page++;
				refreshData(page);
			}
		});
	}

	/**
	 * Runs on its own thread, fetching one page and posting it as LOAD_ARTICLE_LIST; the handler
	 * casts msg.obj to ArrayList, so loadStickArticles must return one.
	 */
	class GetTopArticleRunnable implements Runnable {
		/**
		 * Copy of the page taken when the task is created, so later changes to the fragment's page
		 * do not affect this request.
		 */
		int page = 0;

		public GetTopArticleRunnable(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			List<ArticleBean> articleBeans = datasFactory.loadStickArticles(
					TOP_ARTICLE_REQTYPE, page);
			if (articleBeans.size() == 0) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}

	}

	class GetViewPagerPicsRunnable implements Runnable {

		@Override
		public void run() {
			// picsData is replaced only when the fetch returns something, so an empty result keeps
			// the previous pictures; the method is called a second time for the list that is kept.
			if (datasFactory.loadViewPagerPics(366).size() > 0) {
				picsData = datasFactory.loadViewPagerPics(366);
			}
			// LOAD_VIEW_PAGER is sent either way; the handler ignores it while picsData is empty.
			Message msg = new Message();
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Created with the fragment and bound to that thread's Looper; every view and adapter update
	 * coming from the worker threads and ScrollTask goes through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:
				viewPager.setCurrentItem(currentItem);
				break;
			case LOAD_VIEW_PAGER:
				// Cached carousel rows are deleted only when new pictures exist, so an empty fetch
				// leaves the offline copy intact; loadPicsData then writes the new rows.
				if (picsData.size() > 0) {
					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;
			case LOAD_ARTICLE_LIST:
				// 这里得从 message 里取出数据来
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadStickArticlesDatas(articleList);
				break;
			case NO_NET:
				// Passes a copy because loadSqlArticleListDatas clears sqlListData before reading
				// its argument.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				loadSqlArticleListDatas(list);
				loadSqlPicsData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the carousel title and the focused dot in step with the selected page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page whose dot gets reset on the next selection; after a smaller reload it can lie past
		 * the end, hence the bounds checks.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;

			// The source is chosen by the network state at the moment of selection: offline with
			// cached pictures uses sqlPicData, online with fetched pictures uses picsData;
			// otherwise only currentItem and oldPosition change.
			if (!StaticString.isNetworkConnected(getActivity())
					&& sqlPicData.size() > 0) {
				tv_title.setText(sqlPicData.get(currentItem).getTitle());
				// Skips the old dot when oldPosition is past the end, such as position 4
				// remembered from a five-picture list after a three-picture reload.
				if(oldPosition <= sqlPicData.size()-1){//防止坏掉
					dots.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
				}
				dots.get(currentItem)
						.setBackgroundResource(R.drawable.dot_focused);
			} else if (StaticString.isNetworkConnected(getActivity())
					&& picsData.size() > 0) {
				Log.e("TopArticleFragment", "onPageSelected--->net is ok , oldPosition--->"+oldPosition+" , position--->"+position);
				tv_title.setText(picsData.get(currentItem).getTitle());
				if(oldPosition <= picsData.size()-1){
					dots.get(oldPosition).setBackgroundResource(
							R.drawable.dot_normal);
				}
				dots.get(currentItem)
						.setBackgroundResource(R.drawable.dot_focused);
			}

			oldPosition = currentItem;
		}
	}
}
