/*
 * Shows a pull-to-refresh list of articles with a picture pager header, fetching both over the
 * network and caching them in the article_list table for offline use. refreshDatas picks the path.
 * When the network is up, two worker threads fetch the list page and the pager pictures and post
 * the results to handler, which renders them and rewrites the cache. When there is no network, the
 * cached rows are read back into sqlListData and sqlPicData, and a NO_NET message renders them.
 * Paging state (page, noMoreData, nullData) is shared between the scroll and refresh callbacks and
 * the render methods.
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

public class SportsNewsFragment extends Fragment implements PullListView.OnScrollEndListener,
		PullListView.OnRefreshListener {

	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";

	private PullListView list;
	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;

	/**
	 * A fetched page with fewer items than this marks the list as exhausted.
	 */
	private static final int PAGE_SIZE = 38;

	/**
	 * Zero-based page index; page 0 replaces the shown list and the cached rows, and higher pages
	 * append.
	 */
	private int page = 0;
	/**
	 * Set by the fetch thread when a page comes back short; it makes loadNewsDatas show the end
	 * footer instead of the load-more footer.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when a bean with both an empty title and an empty group id is met; the list stops at
	 * that bean and onScrollEnd then shows the end footer.
	 */
	private boolean nullData = false;
	/**
	 * True only for refreshes started by onRefresh, so the offline toast is shown for those; the
	 * NO_NET handling clears it again.
	 */
	private boolean isOnRefreshShowToast;
	/**
	 * Time of the last full load, compared in onResume to decide on an automatic refresh.
	 */
	private long loadAgainTime;
	private long nowTime;

	protected DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private DBUtil dbUtil;

	protected List<ArticleBean> picsData;
	private List<View> dots;
	/**
	 * Cached list rows read by selectArticleList for offline display.
	 */
	private List<ArticleBean> sqlListData;
	/**
	 * Cached pager rows read by selectPicList for offline display.
	 */
	private List<ArticleBean> sqlPicData;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private View headView;
	private TextView tv_title;
	private ViewPager viewPager;
	private LinearLayout dotsLayout;

	private int currentItem = 0;

	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;

	/**
	 * Value stored in the req_type column so pager rows and list rows share article_list but can
	 * be deleted and selected apart.
	 */
	private static final String REQTYPE_VIEW_PAGER = "2400";
	private static final String REQTYPE_LIST = "2401";

	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;

	/**
	 * Next order_id for cached list rows; onRefresh resets it to 0 so a fresh page 0 starts
	 * numbering again.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;

	/**
	 * Runs on the thread that created the fragment, so every view and adapter change from the
	 * worker threads goes through here.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ARTICLE_LIST:
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// The cached pager rows are replaced only when the fetch returned something, so an
				// empty result keeps the old cache. loadPicsData also needs at least one item for
				// get(0).
				if (picsData.size() != 0) {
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
				// Passes a copy because loadSqlNewsDatas clears sqlListData before it iterates its
				// argument; passing the field itself would leave nothing to iterate.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				loadSqlNewsDatas(list);
				loadSqlPicsData();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
		this.data = new ArrayList<ArticleBean>();
		this.dbUtil = AppApplication.getApp().getDBUtil();
		this.sqlListData = new ArrayList<ArticleBean>();
		this.sqlPicData = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);

		this.list = (PullListView) v.findViewById(R.id.lv_list);
		this.list.setOnRefreshListener(this);
		this.list.setOnScrollEndListener(this);
		this.list.setDividerHeight(0);

		// Resetting the adapters makes the first render build them again and re-add headView to
		// this new list view.
		this.adapter = null;
		this.viewPagerPicsAdapter = null;
		this.page = 0;
		// Must run before refreshDatas, because the render methods use headView, dotsLayout,
		// tv_title and viewPager created here.
		this.loadPicViewPager();
		this.loadAgainTime = System.currentTimeMillis();
		this.refreshDatas(page);

		return v;
	}

	public void onResume() {
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();
		this.nowTime = System.currentTimeMillis();
		// 1000 * 60 * 30 = 1,800,000 ms, so returning to the fragment more than 30 minutes after
		// the last full load triggers a refresh.
		if (nowTime - loadAgainTime > 1000 * 60 * 30) {
			this.list.loading();
			this.onRefresh();
			this.loadAgainTime = nowTime;
		}
	}

	/**
	 * Renders a fetched page. On page 0 it first empties the shown list and deletes the cached
	 * list rows, then caches and appends each bean until the first one with an empty title and
	 * group id. Because the old rows are deleted before the new ones are inserted, the cache holds
	 * only the latest load.
	 */
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		this.list.onRefreshComplete();
		this.list.onUpRefreshComplete();
		this.list.removeEndFoot();
		if (this.page == 0) {
			this.data.clear();
			this.dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			insertArticleList(articleBean);
			this.data.add(articleBean);
		}
		// The first render attaches the header and adapter. The header is added before setAdapter,
		// the order used here.
		if (this.adapter == null) {
			this.adapter = new TopArticleAdapter(getActivity(), this.data, 1);
			this.list.addHeaderView(headView);
			this.list.setAdapter(this.adapter);
		} else {
			this.adapter.refresh(this.data);
		}
		if (this.noMoreData) {
			this.list.addEndFoot();
		} else {
			this.list.footerLoadfinished();
			this.list.addFoot();
		}

		this.tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Offline counterpart of loadNewsDatas: it shows cached rows without writing to the database
	 * and always ends with the end footer, since no more pages can be fetched.
	 */
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		this.list.onRefreshComplete();
		this.list.onUpRefreshComplete();
		this.sqlListData.clear();
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			this.sqlListData.add(articleBean);
		}
		if (this.adapter == null) {
			this.adapter = new TopArticleAdapter(getActivity(),
					this.sqlListData, 1);
			this.list.addHeaderView(headView);
			this.list.setAdapter(this.adapter);
		} else {
			this.list.setAdapter(this.adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(this.sqlListData);
			this.adapter.refresh(list);
		}

		this.list.addEndFoot();

		this.tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Offline pager render. Only the first cached picture is kept, and its title is shown.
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
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);
			viewPagerPicsAdapter.refresh(list);
		}
	}

	/**
	 * Caches one list bean. The first call after a reset stores order_id 0 and leaves the counter
	 * at 1. Each later call bumps it before inserting, so the ids go 0, 2, 4, 6, which still keeps
	 * insertion order for the order by order_id in selectArticleList.
	 */
	private void insertArticleList(ArticleBean articleBean) {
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
		ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
		// Joins picture entries with commas, e.g. ["a","b","c"] becomes "a,b,c" and an empty list
		// becomes "".
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString += imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}
		ContentValues values = new ContentValues();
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

	/**
	 * Rebuilds sqlListData from the cached list rows in order_id order, reversing the column
	 * mapping of insertArticleList.
	 */
	private void selectArticleList() {
		if (this.sqlListData.size() > 0) {
			this.sqlListData.clear();
		}
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = this.dbUtil.selectArticle(sql,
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
			// Combined field formed as reply/read, e.g. reply_num 5 and read_num 120 give "5/120".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor
					.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			// Skipping an empty string matters because "".split(",") returns one empty element,
			// which would give a picture list of size 1 instead of 0.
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
			this.sqlListData.add(articleBean);
		}
		// Closed here because the cursor is fully consumed in this method.
		cursor.close();
	}

	/**
	 * Builds the header view once per onCreateView and wires the page listener. The data is set
	 * later by loadPicsData or loadSqlPicsData.
	 */
	private void loadPicViewPager() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// Height is width / 16 * 9 in integer math, e.g. a width of 1080 gives 67 * 9 = 603.
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				StaticString.dmWidth / 16 * 9));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Online pager render. It caches only the first picture bean, then trims picsData to that one
	 * item before handing it to the adapter.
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
	 * Same caching and order_id scheme as insertArticleList, but with the pager req_type and its
	 * own counter.
	 */
	private void insertPicList(ArticleBean articleBean) {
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
		ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString += imgList.get(i) + ",";
			} else {
				imgListString += imgList.get(i);
			}
		}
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

	/**
	 * Rebuilds sqlPicData from cached pager rows, mirroring selectArticleList.
	 */
	private void selectPicList() {
		if (this.sqlPicData.size() > 0) {
			this.sqlPicData.clear();
		}
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = this.dbUtil.selectArticle(sql,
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
				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list")).toString()
						.split(",");
				for (int i = 0; i < imgListArray.length; i++) {
					imgList.add(imgListArray[i]);
				}
			}
			articleBean.setPicList(imgList);
			this.sqlPicData.add(articleBean);
		}
		cursor.close();
	}

	/**
	 * Keeps the title and the focused dot in step with the selected page. It needs entries in both
	 * picsData and dots at the old and new positions.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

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
			tv_title.setText(picsData.get(position).getTitle());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}

	/**
	 * Advances the pager by one and wraps around, e.g. with 3 pictures item 2 goes to 0. The page
	 * change is posted to handler so setCurrentItem runs on the UI thread.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Offline, this reads both caches synchronously before posting NO_NET, so the handler sees
	 * filled lists. Online, every call, paging ones too, starts both the list fetch and the pager
	 * fetch.
	 */
	protected void refreshDatas(int page) {
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (isOnRefreshShowToast) {
				Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			this.getNewsThread = new Thread(new GetNewsRunnable("0303", page));
			this.getNewsThread.start();
			this.getViewPagerPicsThread = new Thread(
					new GetViewPagerPicsRunnable(81));
			this.getViewPagerPicsThread.start();
		}
	}

	public class GetNewsRunnable implements Runnable {

		String reqType;
		int page;

		public GetNewsRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		/**
		 * Runs off the UI thread; the result list travels in msg.obj to LOAD_ARTICLE_LIST.
		 */
		public void run() {
			List<ArticleBean> articleBeans = datasFactory.loadNews(reqType, page);
			// A short page means the server has nothing after it, e.g. 20 items when PAGE_SIZE is
			// 38.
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

		/**
		 * Stores the result in the shared picsData field rather than in the message; the
		 * LOAD_VIEW_PAGER handling reads that field.
		 */
		public void run() {

			picsData = datasFactory.loadViewPagerPics(boardId);

			Message msg = new Message();
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Pull-to-refresh: clears the end-of-data state, restarts paging and both order_id counters,
	 * and enables the offline toast for this request.
	 */
	public void onRefresh() {
		if (noMoreData) {
			this.list.removeEndFoot();
			noMoreData = false;
			nullData = false;
		}
		this.page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		isOnRefreshShowToast = true;
		this.refreshDatas(page);
	}

	/**
	 * Loads the next page when the list reports bottom loading, and lets a tap on the footer do
	 * the same. Both paths pre-increment page, so each request asks for a new page.
	 */
	public void onScrollEnd() {
		if (this.list.isBottomLoading) {
			this.refreshDatas(++page);
		}
		list.footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				list.footerIsLoading();
				refreshDatas(++page);
			}
		});
		// A page that stopped at an empty bean is treated as the end of the list.
		if (nullData) {
			this.list.addEndFoot();
		}
	}

}
