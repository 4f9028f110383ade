/*
 * Shows a picture pager above a pull-to-refresh article list, and keeps both cached in the SQLite
 * table article_list. When the network is up, each refreshDatas call starts two worker threads:
 * one fetches a list page and one fetches pager pictures from DatasFactory. Each thread posts its
 * result to the handler, which renders it on the main thread and rewrites the cached rows for its
 * req_type. When offline, the cached rows are read back and rendered with an end footer instead.
 * Paging state (page, noMoreData, nullData, the order counters) is shared by the list callbacks,
 * the worker runnables and the handler, and loadPicViewPager must run before any load so the
 * header views exist.
 */
package com.talmeria.main.zmit2.news;

import android.annotation.SuppressLint;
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
 * Suppresses the lint warning raised for the non-static anonymous Handler subclass declared below.
 */
@SuppressLint("HandlerLeak")
public class FinancialNewsFragment extends Fragment implements PullListView.OnScrollEndListener,
		PullListView.OnRefreshListener {

	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";
	/**
	 * Both req_type values go into every cached row, so pager rows and list rows can share the
	 * article_list table and be deleted or selected separately.
	 */
	private static final String REQTYPE_VIEW_PAGER = "2700";
	private static final String REQTYPE_LIST = "2701";

	/**
	 * Values for Message.what, dispatched in handleMessage; CHANGE_VIEW_PAGER is posted by
	 * ScrollTask.
	 */
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;
	/**
	 * A fetched page shorter than this ends paging; for example 20 items is below 38, so
	 * GetNewsRunnable sets noMoreData.
	 */
	private static final int PAGE_SIZE = 38;

	private PullListView list;
	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;
	/**
	 * Page 0 clears the list and its cache before inserting; higher pages append.
	 */
	private int page = 0;
	/**
	 * Written on a worker thread in GetNewsRunnable and read on the main thread after the
	 * LOAD_ARTICLE_LIST message arrives.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when a batch contains a blank item (empty title and empty group id); onScrollEnd then
	 * shows the end footer.
	 */
	private boolean nullData = false;

	private View headView;
	private LinearLayout dotsLayout;
	private TextView tv_title;
	private ViewPager viewPager;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	/**
	 * Replaced wholesale by GetViewPagerPicsRunnable, then trimmed to its first item in
	 * loadPicsData.
	 */
	protected List<ArticleBean> picsData;
	private List<View> dots;
	private int currentItem = 0;
	private TipsFactory tipsFactory;

	protected DatasFactory datasFactory;
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;

	/**
	 * Snapshots of the cached rows, filled by selectArticleList and selectPicList before NO_NET is
	 * posted.
	 */
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;
	private DBUtil dbUtil;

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
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		// Adapters are nulled so a recreated view builds new ones and adds the freshly inflated
		// header again.
		adapter = null;
		viewPagerPicsAdapter = null;
		page = 0;
		// Must come before refreshDatas: the handler renders into headView, tv_title and
		// viewPager, which this creates.
		loadPicViewPager();
		loadAgainTime = System.currentTimeMillis();
		refreshDatas(page);
		return v;
	}

	private long loadAgainTime;
	private long nowTime;

	@Override
	public void onResume() {
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();
		nowTime = System.currentTimeMillis();
		// 1000 * 30 * 60 = 1,800,000 ms, so returning to the screen more than 30 minutes after the
		// last load shows the loading header and reloads page 0.
		if (nowTime - loadAgainTime > 1000 * 30 * 60) {
			list.loading();
			onRefresh();
			loadAgainTime = nowTime;
		}
	}

	// 加载新闻列表List数据
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		// Runs on the main thread for LOAD_ARTICLE_LIST. It ends both refresh indicators, caches
		// and appends items up to the first blank one, then rebuilds or refreshes the adapter and
		// picks the footer.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		if (page == 0) {
			data.clear();
			// On page 0 the old cached list rows are dropped first, so the cache holds only what
			// this refresh inserts.
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		for (ArticleBean articleBean : articleBeans) {
			// A blank item acts as a terminator: it and every item after it are skipped.
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			insertArticleList(articleBean);
			data.add(articleBean);
		}
		if (adapter == null) {
			// Built once per view. The header is added before the adapter is attached, and later
			// loads only call refresh.
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		// With no more data the end footer replaces the tap-to-load footer.
		if (noMoreData)
			list.addEndFoot();
		else {
			list.footerLoadfinished();
			list.addFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	// 加载初始SqlDB新闻列表List数据
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		// Renders the cached list when offline. The footer is always the end footer, because
		// cached data cannot be paged further.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		sqlListData.clear();
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			sqlListData.add(articleBean);
		}
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), sqlListData, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			list.setAdapter(adapter);
			// This local list shadows the PullListView field only inside this block; the
			// addEndFoot call below uses the field again.
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			// The adapter gets a new list holding the cached items, not sqlListData itself, which
			// selectArticleList clears on every offline refresh.
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	// 加载初始SqlDB新闻列表图片
	private void loadSqlPicsData() {
		// Mirrors loadPicsData for the offline path: only the first cached pager item is kept and
		// its title shown. With no cached row, the title keeps its previous text and the adapter
		// gets an empty list.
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
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);
			viewPagerPicsAdapter.refresh(list);
		}

	}

	/**
	 * order_id counters written into the cached rows; onRefresh resets both to 0.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

	// 插入新闻列表信息
	private void insertArticleList(ArticleBean articleBean) {
		// From 0 the rows get 0, 2, 4 and so on: the first call skips this increment, and every
		// later call increments both here and after the insert. Only relative order matters,
		// because reads sort by order_id.
		if (listOrderId != 0) {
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
		String source = articleBean.getSource();
		int imgNum = articleBean.getPicNum();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		// Joins the picture entries with commas and no trailing comma: [a, b, c] gives "a,b,c",
		// and an empty list gives an empty string.
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString += imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		// 插入数据
		ContentValues values = new ContentValues();
		// These column names must match the ones read back in selectArticleList and selectPicList.
		values.put("order_id", listOrderId);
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
		values.put("source", source);
		dbUtil.insertArticleList(values);
		listOrderId++;
	}

	private void selectArticleList() {
		// Rebuilds sqlListData from the cached list rows in order_id order, producing beans shaped
		// like the network ones.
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
			articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			// Combined as reply count, slash, read count; for example 3 replies and 120 reads give
			// "3/120".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			// The length check matters because splitting an empty string on "," yields one empty
			// element, not an empty array.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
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
		// Closed after the loop, so the cursor is released on every path that finishes reading.
		cursor.close();
	}

	private void loadPicViewPager() {
		// Inflates the header that loadNewsDatas and loadSqlNewsDatas attach to the list.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, StaticString.dmWidth / 16 * 9));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadPicsData() {
		// Called only when picsData is non-empty, after the handler has deleted the old pager
		// rows. Only the first item is cached, titled and kept in picsData.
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

	private void insertPicList(ArticleBean articleBean) {
		// Uses the same order numbering as insertArticleList, with its own counter.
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
		String source = articleBean.getSource();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString += imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}

		// 插入数据
		ContentValues values = new ContentValues();
		values.put("order_id", viewPagerOrderId);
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
		values.put("source", source);
		dbUtil.insertArticleList(values);
		viewPagerOrderId++;
	}

	// 查询轮播图片数据
	private void selectPicList() {
		// Same read-back as selectArticleList, but for the pager rows, and filling sqlPicData.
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
			articleBean
					.setTitle(cursor.getString(cursor.getColumnIndex("title")));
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
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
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

	// 重载Handler方法
	protected Handler handler = new Handler() {
		// The handler is created when the fragment is constructed, so this runs on that thread's
		// looper. Every worker result reaches the views through here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:
				viewPager.setCurrentItem(currentItem);
				break;
			case LOAD_ARTICLE_LIST:
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// An empty result leaves the previously cached pager rows in place rather than
				// wiping them.
				if (picsData.size() != 0) {
					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;
			case NO_NET:
				// Cleared after the offline render, so later offline loads started by scrolling
				// show no toast until onRefresh sets it again. The first load shows none because
				// the field starts false.
				isOnRefreshShowToast = false;
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				loadSqlNewsDatas(list);
				loadSqlPicsData();
				break;
			}
		}
	};

	private boolean isOnRefreshShowToast;

	// 判断有无网络，有网络加载线上线程，无网络加载本地sql信息
	protected void refreshDatas(int page) {
		// Offline, the cache is read synchronously on the caller's thread; rendering waits for the
		// NO_NET message.
		if (!StaticString.isNetworkConnected(getActivity())) {
			if(isOnRefreshShowToast){
				Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			// Both threads start on every call, including page loads from scrolling, so the pager
			// is fetched again with each list page.
			getNewsThread = new Thread(new GetNewsRunnable("0306", page));
			getNewsThread.start();
			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(
					347));
			getViewPagerPicsThread.start();
		}

	}

	@Override
	public void onRefresh() {
		// Resets paging so page 0 rewrites the cache from order 0; the end footer is removed only
		// if it was showing.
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

	@Override
	public void onScrollEnd() {
		// PullListView's isBottomLoading decides whether reaching the bottom loads the next page
		// automatically. Page is pre-incremented, so the request asks for the new page number.
		if (list.isBottomLoading) {
			refreshDatas(++page);
		}
		// A fresh click listener is set on each scroll end; tapping the footer also loads the next
		// page.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				refreshDatas(++page);
			}
		});
		// nullData from a blank item shows the end footer even if the page was full size.
		if (nullData) {
			list.addEndFoot();
		}
	}

	/**
	 * Captures the request values when constructed, so a later change to the fragment's page does
	 * not affect a running fetch.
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
			// noMoreData is written before the message is sent, so loadNewsDatas sees it when
			// choosing the footer.
			if (articleBeans.size() < PAGE_SIZE)
				noMoreData = true;
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Stores the fetched pictures in picsData directly and sends an empty LOAD_VIEW_PAGER message;
	 * the handler reads the field.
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
	 * Keeps the title and dot highlight in step with the selected page; oldPosition remembers
	 * which dot to un-highlight.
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

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Advances currentItem cyclically; for example with 3 pictures, 2 becomes (2 + 1) % 3 = 0. It
	 * then asks the handler to show that page on the main thread.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % picsData.size();
				Message msg = new Message();
				msg.what = CHANGE_VIEW_PAGER;
				handler.sendMessage(msg);
			}
		}

	}

	private ScheduledExecutorService scheduledExecutorService;

}
