/*
 * Shows a pull-to-refresh list of articles under a header with a picture pager. Both are loaded
 * from the network, or from a local SQLite cache when offline. refreshDatas picks the path: online
 * it starts two worker threads whose results come back as Handler messages, so view and adapter
 * work happens in handleMessage; offline it reads cached rows first and then posts NO_NET. Fresh
 * list results replace the cached list rows on page 0, and each non-empty pager result replaces
 * the cached pager rows. Paging state (page, noMoreData, nullData, the order-id counters) is
 * shared by the list callbacks, the worker and the handler, and onRefresh resets it.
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

public class TechNewsFragment extends Fragment implements PullListView.OnScrollEndListener,
		PullListView.OnRefreshListener {
	private PullListView list;
	/**
	 * A page holding fewer than this many articles is taken as the last one: if 20 come back,
	 * GetNewsRunnable sets noMoreData and loadNewsDatas shows the end footer.
	 */
	private static final int PAGE_SIZE = 38;
	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;
	private int page = 0;
	/**
	 * Set from the news worker thread when a short page arrives; cleared only by onRefresh.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when a loaded page contains a row with both an empty title and an empty group id;
	 * onScrollEnd then shows the end footer.
	 */
	private boolean nullData = false;
	private View headView;
	private TextView tv_title;
	private LinearLayout dotsLayout;
	private ViewPager viewPager;
	private List<View> dots;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0; // 当前图片的索引号
	// get datas
	protected DatasFactory datasFactory;
	protected List<ArticleBean> picsData;
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;
	// tips
	private TipsFactory tipsFactory;
	/**
	 * Message codes for handler; workers and refreshDatas post them, and handleMessage dispatches
	 * on them.
	 */
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;
	// google analytics
	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";
	// tempStorage
	private static final String REQTYPE_LIST = "2601";
	/**
	 * Values of the req_type column that keep cached list rows apart from cached pager rows in the
	 * shared article_list table.
	 */
	private static final String REQTYPE_VIEW_PAGER = "2600";
	// sqlite
	private DBUtil dbUtil;
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;
	/**
	 * Next order_id for cached rows, so rows read back with "order by order_id" keep their
	 * download order; onRefresh resets both counters to 0.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;
	/**
	 * True only for loads started by onRefresh, so the offline toast is not shown on the first
	 * load; NO_NET clears it again.
	 */
	private boolean isOnRefreshShowToast;
	/**
	 * Time in milliseconds of the last full load, compared in onResume to decide on an automatic
	 * refresh.
	 */
	private long loadAgainTime;
	private long nowTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		data = new ArrayList<ArticleBean>();
		// sqlite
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
		// Cleared so the next load builds new adapters and adds the header to this newly inflated
		// list, since each onCreateView call builds new views.
		adapter = null;
		viewPagerPicsAdapter = null;
		page = 0;
		// Must run before refreshDatas, because the load paths use headView, tv_title, dotsLayout
		// and viewPager created here.
		loadPicViewPager();
		loadAgainTime = System.currentTimeMillis();
		refreshDatas(page);
		return v;
	}

	@Override
	public void onResume() {
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();
		nowTime = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms, so returning after more than half an hour triggers the
		// same reload as a pull refresh.
		if ((nowTime - loadAgainTime) > 30 * 60 * 1000) {
			list.loading();
			onRefresh();
			loadAgainTime = nowTime;
		}
	}

	// listview with articles
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		// Page 0 is a fresh start: drop shown articles and cached list rows so the cache holds
		// only the latest download.
		if (page == 0) {
			data.clear();// 点击刷新时
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		// Each article is cached and shown in order, stopping at the first row with an empty title
		// and an empty group id; rows after it are neither cached nor shown.
		for (ArticleBean articleBean : articleBeans) {
			// quit for listViews
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			// insert into sqlite
			insertArticleList(articleBean);
			data.add(articleBean);
		}
		// The first load creates the adapter and attaches the header; later loads only refresh the
		// adapter with the grown data list.
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		// With more pages left the normal load-more footer returns; otherwise the end footer marks
		// the bottom.
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Shows cached articles when offline; the argument must not be sqlListData itself, because
	 * sqlListData is cleared here before the loop reads the argument.
	 */
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		sqlListData.clear();
		for (ArticleBean articleBean : articleBeans) {
			// quit for listViews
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
			// Inside this block "list" names the local ArrayList, not the PullListView field; the
			// field is used again after the block.
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		// Cached data is not paged, so the end footer is always shown.
		list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	private void loadSqlPicsData() {
		// viewpager
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();// reset dots
		// get newest pic, sqlPicData.size() = 1;
		if (sqlPicData.size() > 0) {
			tv_title.setText(sqlPicData.get(0).getTitle());
			ArticleBean picArticleBean;
			picArticleBean = sqlPicData.get(0);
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

	private void insertArticleList(ArticleBean articleBean) {
		// The counter is bumped before each insert except the first and after every insert, so ids
		// run 0, 2, 4 and stay ascending.
		if (listOrderId != 0) {// no need when listOrderId = 0
			listOrderId++;
		}
		String boardId = articleBean.getBoardId();
		String boardsName = articleBean.getBoardName();
		String boardsNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		String source = articleBean.getSource();
		int imgNum = articleBean.getPicNum();
		String imgListString;
		ArrayList<String> imgList = (ArrayList) articleBean.getPicList();
		imgListString = "";
		// Joins the picture URLs with commas, e.g. ["a", "b", "c"] gives "a,b,c"; an empty list
		// stores "".
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString = imgListString + imgList.get(i);
			}
		}
		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		values.put("req_type", REQTYPE_LIST);
		values.put("board_id", boardId);
		values.put("boards_name", boardsName);
		values.put("boards_name_en", boardsNameEn);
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
		// Clears old rows so a second call does not append duplicates.
		if (sqlListData.size() > 0) {// avoid repeated input
			sqlListData.clear();
		}
		String sql = "select * from " + "article_list" + " where "
				+ "req_type = ?" + " order by " + "order_id" + ";";
		Cursor cursor = dbUtil.selectArticle(sql, new String[] { REQTYPE_LIST });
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
			// Combined as reply count, slash, read count, e.g. 3 replies and 120 reads give
			// "3/120".
			articleBean
					.setReplyAndReading(cursor.getString(cursor
							.getColumnIndex("reply_num"))
							+ "/"
							+ cursor.getString(cursor
									.getColumnIndex("read_num")));
			articleBean
					.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			String[] imgListArray;
			// The length check matters because "".split(",") yields one empty string, which would
			// add an empty URL.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				imgListArray = cursor.getString(cursor.getColumnIndex("img_list"))
						.toString().split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);
			sqlListData.add(articleBean);
		}
		cursor.close();
	}

	// top headView with a viewPager
	private void loadPicViewPager() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		// init dots
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		// init title
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		// init viewPager
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// Height is dmWidth / 16 * 9 in integer math, e.g. 1080 / 16 = 67, then 67 * 9 = 603
		// pixels.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				StaticString.dmWidth / 16 * 9));// 16:9
		// listener
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Called only when picsData is non-empty; it caches the first picture and cuts picsData down
	 * to that single item before showing it.
	 */
	private void loadPicsData() {
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();// reset dots
		insertPicList(picsData.get(0));// newest one, one is ok
		// load one data
		tv_title.setText(picsData.get(0).getTitle());
		ArticleBean picArticleBean;
		picArticleBean = picsData.get(0);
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
		// Same id scheme as insertArticleList, using the pager's own counter.
		if (viewPagerOrderId != 0) {// no need when viewPagerOrderId = 0
			viewPagerOrderId++;
		}
		String boardId = articleBean.getBoardId();
		String boardsName = articleBean.getBoardName();
		String boardsNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();
		String articleId = articleBean.getArticleId();
		String author = articleBean.getWriter();
		String posttime = articleBean.getPostTime();
		String title = articleBean.getTitle();
		String readNum = articleBean.getReadingNum();
		String replyNum = articleBean.getReplyNum();
		int imgNum = articleBean.getPicNum();
		String source = articleBean.getSource();
		String imgListString;
		ArrayList<String> imgList = (ArrayList) articleBean.getPicList();
		imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString = imgListString + imgList.get(i);
			}
		}
		ContentValues values = new ContentValues();
		values.put("order_id", viewPagerOrderId);
		values.put("req_type", REQTYPE_VIEW_PAGER);
		values.put("board_id", boardId);
		values.put("boards_name", boardsName);
		values.put("boards_name_en", boardsNameEn);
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

	/**
	 * Same read as selectArticleList, but for rows cached with REQTYPE_VIEW_PAGER.
	 */
	private void selectPicList() {
		if (sqlPicData.size() > 0) {// avoid repeated input
			sqlPicData.clear();
		}
		String sql = "select * from " + "article_list" + " where "
				+ "req_type = ?" + " order by " + "order_id" + ";";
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
			articleBean
					.setReplyAndReading(cursor.getString(cursor
							.getColumnIndex("reply_num"))
							+ "/"
							+ cursor.getString(cursor
									.getColumnIndex("read_num")));
			articleBean
					.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			String[] imgListArray;
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				imgListArray = cursor.getString(cursor.getColumnIndex("img_list"))
						.toString().split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);
			sqlPicData.add(articleBean);
		}
		cursor.close();
	}

	// viewPager
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently marked focused, so the next selection can reset it.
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
			// update index
			currentItem = position;
			// Title and dots follow the page index; position must be valid in both picsData and
			// dots.
			tv_title.setText(picsData.get(position).getTitle());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	// viewPager scroll
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// avoid thread conflict
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Advances and wraps the index, e.g. with 3 pictures index 2 becomes 0; the page
				// change itself runs in handleMessage via CHANGE_VIEW_PAGER.
				currentItem = (currentItem + 1) % (picsData.size());
				Message msg = new Message();
				msg.what = CHANGE_VIEW_PAGER;
				handler.sendMessage(msg);
			}
		}
	}

	// start
	@Override
	public void onStart() {
		super.onStart();
	}

	// stop
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Online, the page argument goes to the news request; the pager request ignores it and always
	 * asks for board 146.
	 */
	protected void refreshDatas(int page) {
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (isOnRefreshShowToast) {
				Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// The cache is read before NO_NET is posted, so handleMessage finds sqlListData and
			// sqlPicData already filled.
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			// thread
			getNewsThread = new Thread(new GetNewsRunnable(
					"0305", page));
			// The two requests run on separate threads and post their own messages, so list and
			// pager may finish in either order.
			getNewsThread.start();
			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(
					146));
			getViewPagerPicsThread.start();
		}
	}

	@Override
	public void onRefresh() {
		// Removes the end footer first so a refresh of a fully loaded list can page again.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		nullData = false;
		page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		isOnRefreshShowToast = true;
		refreshDatas(page);
	}

	@Override
	public void onScrollEnd() {
		// Loads the next page when the list reports it is loading at the bottom; page is
		// incremented before the request.
		if (list.isBottomLoading) {
			refreshDatas(++page);
		}
		// Tapping the footer also loads the next page, incrementing the same page counter.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				refreshDatas(++page);
			}
		});

		if (nullData) {
			list.addEndFoot();
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread creating the
	 * fragment; worker results are delivered there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ARTICLE_LIST:
				@SuppressWarnings("unchecked")
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// An empty pager result leaves the cached pager rows and the current header as
				// they are.
				if (picsData.size() != 0) {
					// delete cached view pager rows
					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;
			case CHANGE_VIEW_PAGER:
				viewPager.setCurrentItem(currentItem);
				break;
			case NO_NET:
				isOnRefreshShowToast = false;
				// A copy is passed because loadSqlNewsDatas clears sqlListData before reading its
				// argument.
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

	/**
	 * Fetches one page of news for a request type off the main thread and hands the list to
	 * handler as LOAD_ARTICLE_LIST.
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
			// A page with fewer than PAGE_SIZE entries sets noMoreData before the message is sent,
			// so loadNewsDatas sees it.
			if (articleBeans.size() < PAGE_SIZE) {
				noMoreData = true;
			}

			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}
	}

	public class GetViewPagerPicsRunnable implements Runnable {
		int boardId;

		public GetViewPagerPicsRunnable(int boardId) {
			this.boardId = boardId;
		}

		@Override
		public void run() {
			// picsData is assigned before the message is sent, so the LOAD_VIEW_PAGER branch reads
			// the new list.
			picsData = datasFactory.loadViewPagerPics(boardId);

			Message msg = new Message();
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);
		}
	}

}
