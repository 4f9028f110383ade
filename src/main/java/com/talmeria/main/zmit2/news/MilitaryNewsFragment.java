/*
 * Shows a pull-to-refresh list of articles under a picture-pager header, loading pages from the
 * network on worker threads and handing the results to the main thread through a Handler. Every
 * online load is also written to the article_list table, with the list rows and the pager rows
 * kept apart by their req_type value. When there is no network, refreshDatas reads those cached
 * rows back and shows them instead, with an end footer because the cache has no further pages.
 * onCreateView must build the header (loadPicViewPager) before the first refreshDatas call,
 * because the first list load adds headView to the list. After that, onRefresh restarts at page 0
 * and onScrollEnd asks for the next page.
 */
package com.talmeria.main.zmit2.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Fragment管理列表,用于各模块的热点新闻
 * 
 */
public class MilitaryNewsFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private PullListView list;
	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;
	/**
	 * Zero-based page index. A response for page 0 replaces both the shown list and the cached
	 * list rows, and any later page is appended.
	 */
	private int page = 0;
	/**
	 * Set on the worker thread when a page returns fewer than PAGE_SIZE items, which makes
	 * loadNewsDatas show the end footer; only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when a loaded item has both an empty title and an empty group id; onScrollEnd then adds
	 * the end footer.
	 */
	private boolean nullData = false;

	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private LinearLayout dotsLayout;
	private TextView tv_title;
	private ViewPager viewPager;
	private List<View> dots;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Pager position shared by ScrollTask, which advances it, and the page listener, which records
	 * manual swipes so auto-advance continues from there.
	 */
	private int currentItem = 0;

	// 数据填充
	private TipsFactory tipsFactory;
	protected DatasFactory datasFactory;
	/**
	 * Written by the pager worker thread and read later on the handler thread, so it is replaced
	 * wholesale rather than filled in place.
	 */
	protected List<ArticleBean> picsData;

	/**
	 * The what codes handled by handler; each worker posts one of them so that all view changes
	 * happen in handleMessage.
	 */
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;
	private DBUtil dbUtil;
	/**
	 * Rows read back from the cache for offline display; each select call clears it before
	 * refilling.
	 */
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;

	/**
	 * A page shorter than this is taken as the last one. For example, 20 items on page 3 set
	 * noMoreData.
	 */
	private static final int PAGE_SIZE = 38;
	/**
	 * req_type values stored with each cached row, so list rows and pager rows share one table and
	 * can be selected or deleted separately.
	 */
	private static final String REQTYPE_LIST = "2201";
	private static final String REQTYPE_VIEW_PAGER = "2200";

	// 多线程获取数据
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;
	/**
	 * Time of the last forced reload; onResume compares it against a 30-minute limit.
	 */
	private long loadAgainTime;
	private long nowTime;
	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";

	/**
	 * Set by onRefresh so that a user-started refresh made offline shows the network toast; the
	 * NO_NET branch clears it again.
	 */
	private boolean isOnRefreshShowToast;

	/**
	 * Running order_id values for cached rows. onRefresh resets them to 0 so that each fresh page
	 * 0 starts numbering again.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

	private View headView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		data = new ArrayList<ArticleBean>();

		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<ArticleBean>();
		sqlPicData = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is set up before loadPicViewPager and refreshDatas run, because their results
		// are attached to it.
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		adapter = null;
		viewPagerPicsAdapter = null;
		page = 0;
		loadPicViewPager();

		loadAgainTime = System.currentTimeMillis();

		refreshDatas(page);
		return v;
	}

	/**
	 * 统计模块
	 */
	@Override
	public void onResume() {
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();

		nowTime = System.currentTimeMillis();
		// 1000 * 60 * 30 = 1,800,000 ms, so returning to the fragment more than 30 minutes after
		// the last forced load starts a full refresh with the loading indicator shown.
		if (nowTime - loadAgainTime > 1000 * 60 * 30) {
			list.loading();
			onRefresh();

			loadAgainTime = nowTime;
		}

	}

	@SuppressWarnings("unchecked")
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot(); // 移除底部的 footItem

		// Page 0 is a fresh start, so the old list rows are removed from the cache before the new
		// ones are inserted; this keeps the cache equal to the latest first pages.
		if (page == 0) {
			data.clear();
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}

		for (ArticleBean articleBean : articleBeans) {
			// 处理空数据时留在list加载链接的恶心条目
			if ((articleBean.getTitle().length() < 1)
					&& (articleBean.getGroupId().length() < 1)) {
				// The blank item and everything after it in this response are dropped.
				nullData = true;
				break;
			}

			insertArticleList(articleBean);

			data.add(articleBean);
		}

		// 数据加载完毕后,判断是否要在list上增添适配器
		if (adapter == null) {
			// The header is added before the adapter is set, and only when the adapter is created.
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}

		// 1. 是否是 查询最后一页返回的数据
		// 2. 是添加底部的 footer .
		if (noMoreData) {
			// With no more pages the end footer replaces the loading footer; otherwise the loading
			// footer stays so that scrolling can fetch the next page.
			list.addEndFoot();
		} else {
			list.footerLoadfinished(); // 恢复 list.isBottomLoading 的属性,满足onScrollEnd()的判断
			list.addFoot();
		}

		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Offline counterpart of loadNewsDatas. It shows the cached rows without writing anything
	 * back, and always ends with the end footer because the cache offers no next page.
	 */
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();

		sqlListData.clear();

		for (ArticleBean articleBean : articleBeans) {
			// 处理空数据时留在list加载链接的恶心条目
			if ((articleBean.getTitle().length() < 1)
					&& (articleBean.getGroupId().length() < 1)) {
				nullData = true;
				break;
			}

			sqlListData.add(articleBean);
		}

		// 数据加载完毕后,判断是否要在list上增添适配器
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), sqlListData, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			list.setAdapter(adapter);

			// This local variable shadows the list field only inside this block; the addEndFoot
			// call below uses the field. The adapter gets its own copy, because sqlListData is
			// cleared by the next select.
			List<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);

			adapter.refresh(list);
		}

		// 添加底部的 footer .
		list.addEndFoot();

		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Offline pager update: only the first cached picture is kept, with its title shown. The dots
	 * are reset to an empty list.
	 */
	private void loadSqlPicsData() {
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();
		if (sqlPicData.size() > 0) {
			tv_title.setText(sqlPicData.get(0).getTitle());

			ArticleBean picArticleBean = sqlPicData.get(0);
			sqlPicData.clear();
			sqlPicData.add(picArticleBean);
		}
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					sqlPicData, true);

			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			viewPager.setAdapter(viewPagerPicsAdapter);

			List<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);

			viewPagerPicsAdapter.refresh(list);
		}
	}

	/**
	 * Writes one article as a list row. The counter is bumped before every insert except the first
	 * and again after each one, so stored ids run 0, 2, 4, …; they still ascend, so ordering by
	 * order_id returns the insertion order.
	 */
	private void insertArticleList(ArticleBean articleBean) {

		if (listOrderId != 0) {
			listOrderId += 1;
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
		String source = articleBean.getSource();

		int imgNum = articleBean.getPicNum();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";

		// Joins the image URLs with commas, for example ["a","b"] becomes "a,b" and an empty list
		// becomes "", which selectArticleList splits back apart.
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		ContentValues values = new ContentValues();

		values.put("order_id", Integer.valueOf(listOrderId));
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
		values.put("img_num", Integer.valueOf(imgNum));
		values.put("img_list", imgListString);
		values.put("source", source);

		dbUtil.insertArticleList(values);

		listOrderId += 1;
	}

	/**
	 * Rebuilds sqlListData from the cached list rows in order_id order, restoring each field and
	 * recombining reply_num and read_num into the "reply/read" text.
	 */
	private void selectArticleList() {

		if (sqlListData.size() > 0) {
			sqlListData.clear();
		}

		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil.selectArticle(sql,
				new String[] { REQTYPE_LIST });

		while (cursor.moveToNext()) {
			ArticleBean articleBean = new ArticleBean();

			articleBean.setOrderId(cursor.getInt(cursor
					.getColumnIndex("order_id")));
			articleBean.setBoardId(cursor.getString(cursor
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
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));

			ArrayList<String> imgList = new ArrayList<String>();
			// An empty img_list is skipped, because splitting "" would yield one empty URL instead
			// of an empty list.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String temp = cursor
						.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list")).toString()
						.split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);

			sqlListData.add(articleBean);
		}
		// The cursor is closed after the loop so the database resource is released once all rows
		// are copied.
		cursor.close();
	}

	/**
	 * Inflates the pager header that loadNewsDatas later adds to the list, and finds the dots,
	 * title and pager views that both pager loaders use.
	 */
	private void loadPicViewPager() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);

		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);

		// Gives the pager a 16:9 height from the screen width using integer division. For a width
		// of 1080 this is 1080 / 16 = 67, then 67 * 9 = 603 px.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				StaticString.dmWidth / 16 * 9));

		viewPager.setOnPageChangeListener(new MyPageChangeListener());// 添加页面滑动监听事件

	}

	/**
	 * Online pager update. It needs at least one item in picsData, which the LOAD_VIEW_PAGER
	 * branch checks; the first item is cached, its title shown, and the list cut down to that one
	 * item.
	 */
	private void loadPicsData() {

		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();
		insertPicList(picsData.get(0));

		tv_title.setText(picsData.get(0).getTitle());

		ArticleBean picArticleBean = picsData.get(0);
		picsData.clear();
		picsData.add(picArticleBean);

		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					picsData, true);

			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	/**
	 * Same storage as insertArticleList, but for pager rows, using its own order counter and
	 * REQTYPE_VIEW_PAGER.
	 */
	private void insertPicList(ArticleBean articleBean) {

		if (viewPagerOrderId != 0) {
			viewPagerOrderId += 1;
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
		String source = articleBean.getSource();

		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";

		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		ContentValues values = new ContentValues();

		values.put("order_id", Integer.valueOf(viewPagerOrderId));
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
		values.put("img_num", Integer.valueOf(imgNum));
		values.put("img_list", imgListString);
		values.put("source", source);

		dbUtil.insertArticleList(values);

		viewPagerOrderId += 1;
	}

	/**
	 * Rebuilds sqlPicData from the cached pager rows, in the same way selectArticleList does for
	 * the list.
	 */
	private void selectPicList() {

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
			articleBean.setBoardId(cursor.getString(cursor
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
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));

			ArrayList<String> imgList = new ArrayList<String>();
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				String temp = cursor
						.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list")).toString()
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// / *****子线程获取数据，填充适配器***** /

	protected void refreshDatas(int page) {

		// 判断有无网络连接
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (isOnRefreshShowToast) {
				Toast toast = Toast
						.makeText(getActivity(), "网络不给力，请稍后重试",
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			selectArticleList();
			selectPicList();

			handler.sendEmptyMessage(NO_NET);
		} else {
			getNewsThread = new Thread(new GetNewsRunnable("0301", page));
			getNewsThread.start();

			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(
					249));
			getViewPagerPicsThread.start();
		}
	}

	/**
	 * Fetches one page on a worker thread, sets noMoreData for a short page, and posts the items
	 * as the message object.
	 */
	public class GetNewsRunnable implements Runnable {
		String reqType;
		int page;

		public GetNewsRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		@Override
		public void run() {

			List<ArticleBean> articleBeans = datasFactory.loadNews(reqType, page);
			if (articleBeans.size() < PAGE_SIZE) {
				noMoreData = true;
			}

			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			// handleMessage casts this object to ArrayList, so loadNews has to return that type
			// for the cast to succeed.
			msg.obj = articleBeans;

			handler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the pager items on a worker thread; the result goes into the picsData field, and the
	 * message carries only its code.
	 */
	public class GetViewPagerPicsRunnable implements Runnable {
		int boardId;

		public GetViewPagerPicsRunnable(int boardId) {
			this.boardId = boardId;
		}

		@Override
		public void run() {

			picsData = datasFactory.loadViewPagerPics(boardId);

			Message msg = new Message();
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Bound to the Looper of the thread that creates the fragment; every screen update in this
	 * class goes through it.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CHANGE_VIEW_PAGER:
				viewPager.setCurrentItem(currentItem);

				break;

			case LOAD_ARTICLE_LIST:
				// 文字列表展示
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;

				loadNewsDatas(articleList);
				break;

			case LOAD_VIEW_PAGER:
				// Old cached pager rows are deleted only when new items arrived, so an empty
				// response leaves the previous cache in place.
				if (picsData.size() != 0) {
					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;

			case NO_NET:
				isOnRefreshShowToast = false;

				// A copy is passed so that the next select can clear sqlListData without affecting
				// the list being shown.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);

				loadSqlNewsDatas(list);
				loadSqlPicsData();
				break;

			default:
				break;
			}

		}
	};

	// / *****数据获取完毕***** /

	/**
	 * PullListView刷新监听回调.
	 */
	@Override
	public void onRefresh() {
		// Restarts paging from page 0, removing the end footer and clearing both end flags so the
		// loading footer can return. The order counters are also reset before the cached rows are
		// replaced.
		if (noMoreData) {
			list.removeEndFoot();

			noMoreData = false;
			nullData = false;
		}
		page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		isOnRefreshShowToast = true;

		refreshDatas(page);
	}

	/**
	 * 列表滚动到底部的回调.
	 */
	@Override
	public void onScrollEnd() {
		// isBottomLoading decides whether reaching the bottom starts the next page. The footer
		// listener set below also lets a tap on the footer request the next page.
		if (list.isBottomLoading) {
			refreshDatas(++page);
		}

		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				refreshDatas(++page);
			}
		});

		// A blank item seen in the last load means no further data, so the end footer is shown.
		if (nullData) {
			list.addEndFoot();
		}

	}

	/**
	 * Moves to the next picture, wrapping around. With 3 items, position 2 goes to 0, and with 1
	 * item it always stays 0. The actual page change is posted to the handler thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % picsData.size();
				Message msg = new Message();
				msg.what = CHANGE_VIEW_PAGER;
				handler.sendMessage(msg); // 通过Handler切换图片
			}
		}
	}

	/**
	 * Keeps the title, the highlighted dot and currentItem in step with the visible page;
	 * oldPosition remembers which dot to switch back to normal.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(picsData.get(position).getTitle());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

}
