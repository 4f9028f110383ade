/*
 * Shows a pull-to-refresh article list with a one-picture header carousel, loading both from
 * DatasFactory on worker threads when online and from cached rows of the article_list table when
 * offline. refreshDatas starts the work. Online, it runs GetNewsRunnable and
 * GetViewPagerPicsRunnable, whose results return as messages to handler. Offline, it reads both
 * caches first and then posts NO_NET. A page-0 network result replaces the cached rows of its
 * req_type, and each accepted list item is written back, so a later offline start shows the last
 * online data. The refresh and scroll callbacks and the handler all share page, noMoreData and
 * nullData.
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

public class HotchpotchFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	/**
	 * Screen name passed to AppApplication.googleAnalytics on every onResume.
	 */
	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";

	private PullListView list;
	private TopArticleAdapter adapter = null;
	/**
	 * Online list accumulated across pages; it is cleared only when a page-0 result is handled.
	 */
	private List<ArticleBean> data = null;
	/**
	 * Index of the last requested page: onRefresh sets it to 0 and scroll-end pre-increments it;
	 * the handler compares it with msg.arg1 to drop stale results.
	 */
	private int page = 0;
	/**
	 * Set by the handler when a page is short, this picks the end footer over the load-more
	 * footer; only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when an item with empty title and empty group id is met, so onScrollEnd shows the end
	 * footer; onRefresh clears it only while noMoreData is also set.
	 */
	private boolean nullData = false;

	protected DatasFactory datasFactory;
	private TipsFactory tipsFactory;

	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager vp;
	private TextView tv_title;
	private LinearLayout dotsLayout;
	private List<View> dots;
	/**
	 * Carousel position shared by ScrollTask, the page-change listener and the CHANGE_VIEW_PAGER
	 * case.
	 */
	private int currentItem = 0;

	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;

	private static final int LOAD_ARTICLE_LIST = 1;
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int NO_NET = 3;

	/**
	 * Rows read back from the list cache by selectArticleList for offline display.
	 */
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;

	private DBUtil dbUtil;
	/**
	 * Next order_id for cached list rows; onRefresh resets it to 0, while later pages keep
	 * counting.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;
	/**
	 * Both caches live in one table, article_list; these req_type values keep the carousel rows
	 * and the list rows apart for deletes and selects.
	 */
	private static final String REQTYPE_VIEW_PAGER = "2100";
	private static final String REQTYPE_LIST = "2101";
	private static final int PAGE_SIZE = 38;

	private View headView;
	private long nowTime;
	/**
	 * Time of the last full load; onResume compares it with nowTime.
	 */
	private long loadAgainTime;
	/**
	 * Written by GetViewPagerPicsRunnable on its worker thread and read by the handler after
	 * LOAD_VIEW_PAGER arrives.
	 */
	protected List<ArticleBean> picsData;// 图片轮播用的bean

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

		// The header is added only when adapter is null, so resetting both adapters makes the
		// first result on this new view build fresh ones and attach headView to the new list.
		adapter = null;
		viewPagerPicsAdapter = null;
		page = 0;
		// Must run before any result is handled, because every handler path uses the headView, vp,
		// tv_title and dotsLayout that it creates.
		loadPicViewPager();
		// Dismissed by loadNewsDatas or loadSqlNewsDatas once the first list result is shown.
		tipsFactory.showLoadingDialog(getActivity());
		loadAgainTime = System.currentTimeMillis();
		refreshDatas(page);
		return v;
	}

	@Override
	public void onResume() {
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();
		nowTime = System.currentTimeMillis();
		// 30 * 60 * 1000 ms is 30 minutes; an older load makes resume refresh the carousel and the
		// list from page 0.
		if (nowTime - loadAgainTime > 30 * 60 * 1000) {
			list.loading();
			onRefresh();
			loadAgainTime = nowTime;
		}

	}

	/**
	 * 有网时向下拉刷新数据加载
	 * 
	 * @param articleBeans
	 */
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		// Clears both refresh indicators and the end footer first; the right footer is added again
		// below from noMoreData.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		// A page-0 result replaces both the in-memory list and the cached list rows, so the cache
		// holds only pages loaded since the last refresh.
		if (page == 0) {
			data.clear();
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		// The first item with both title and group id empty stops the loop, so it and all items
		// after it are neither shown nor cached. Example: if the 10th of 38 items is empty, 9 are
		// added and nullData becomes true.
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			insertArticleList(articleBean);
			data.add(articleBean);
		}

		// The first result creates the adapter and adds the carousel header; later results refresh
		// the same adapter with the grown data list.
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}

		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}

		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * 无网络时从数据库加载文章列表
	 * 
	 * @param articleBeans
	 * 
	 */
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
		// Offline counterpart of loadNewsDatas: it rebuilds sqlListData from the argument with the
		// same empty-item cutoff, and it never touches the cache.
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
			// The adapter is set again and then refreshed with a fresh copy of sqlListData.
			list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}

		// Cached data has no further pages, so the end footer is always shown offline.
		list.addEndFoot();

		tipsFactory.dismissLoadingDialog();
	}

	private void loadSqlPicsData() {
		// Builds the carousel from the first cached picture row; with no cached rows the title
		// keeps its text and the adapter gets an empty list.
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
			vp.setAdapter(viewPagerPicsAdapter);
		} else {
			vp.setAdapter(viewPagerPicsAdapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);
			viewPagerPicsAdapter.refresh(list);
		}

	}

	private void insertArticleList(ArticleBean articleBean) {
		// Numbering trace from listOrderId 0: insert 0 then 1, pre-increment to 2, insert 2 then
		// 3, and so on. Ids run 0, 2, 4, and since they only rise, ordering by order_id keeps
		// insert order.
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
		// Joins picture URLs with commas, for example ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg" and
		// an empty list becomes ""; selectArticleList splits this column back.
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

	private void selectArticleList() {
		// Refills sqlListData with every cached list row in order_id order; the Cursor is closed
		// after the loop.
		if (sqlListData.size() > 0) {
			sqlListData.clear();
		}

		String sql = "select * from article_list where req_type = ? order by order_id;";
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
			// Combined counter text, reply count first: reply_num 3 and read_num 120 give "3/120".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			articleBean
					.setSource(cursor.getString(cursor.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			// In Java, splitting "" on commas yields one empty string, so this check gives an item
			// with no pictures an empty list instead.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {

				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list"))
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

	private void loadPicViewPager() {
		// Inflates the header holding the carousel, its title and its dots, and wires the page
		// listener.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		vp = (ViewPager) headView.findViewById(R.id.vp);
		// Height is dmWidth scaled to 16:9 with integer division, so 1080 gives 1080/16 = 67, then
		// 67*9 = 603.
		vp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, StaticString.dmWidth / 16 * 9));
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void loadPicsData() {
		// Called only when picsData is non-empty and the old carousel rows were deleted; it caches
		// the first picture row and trims picsData to that one item.
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();
		insertPicList(picsData.get(0));
		tv_title.setText(picsData.get(0).getTitle());
		ArticleBean picArticleBean = picsData.get(0);
		picsData.clear();
		picsData.add(picArticleBean);
		// The first time, the adapter is built over picsData itself; later calls pass the trimmed
		// list to refresh.
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					picsData, true);
			vp.setAdapter(viewPagerPicsAdapter);
		} else {

			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	private void insertPicList(ArticleBean articleBean) {
		// Same order_id scheme as insertArticleList, using viewPagerOrderId and the carousel
		// req_type.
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

	private void selectPicList() {
		// Refills sqlPicData with the cached carousel rows in order_id order, parsed the same way
		// as selectArticleList.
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
			articleBean
					.setSource(cursor.getString(cursor.getColumnIndex("source")));

			ArrayList<String> imgList = new ArrayList<String>();
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {

				cursor.getString(cursor.getColumnIndex("img_list")).toString();
				String[] imgListArray = cursor
						.getString(cursor.getColumnIndex("img_list"))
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates the fragment, so every UI
	 * update from the worker threads passes through here.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:
				// Posted by ScrollTask after it advances currentItem.
				vp.setCurrentItem(currentItem);
				break;
			case LOAD_ARTICLE_LIST:
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				// A result for a later page than the current one predates a refresh and is dropped.
				if (msg.arg1 > page) {
					break;
				}
				// A page shorter than PAGE_SIZE (38), including an empty one, is taken as the last.
				// The flag is set here before loadNewsDatas reads it.
				if (articleList.size() < PAGE_SIZE) {
					noMoreData = true;
				}
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// Old carousel rows are deleted only when fresh pictures arrived; an empty result
				// keeps the previous cache and carousel.
				if (picsData.size() != 0) {

					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;

			case NO_NET:

				// A copy is passed because loadSqlNewsDatas clears sqlListData before it iterates
				// its argument.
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
	 * 下拉刷新请求数据
	 * 
	 * @param page
	 */
	protected void refreshDatas(int page) {
		// Offline, both caches are read on the calling thread before NO_NET is posted, so the
		// handler sees filled lists.
		if (!StaticString.isNetworkConnected(getActivity())) {
			Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			selectArticleList();
			selectPicList();
			handler.sendEmptyMessage(NO_NET);
		} else {

			// Both requests start on every call, including scroll-end pages, so the carousel is
			// fetched again with each page.
			getNewsThread = new Thread(new GetNewsRunnable("0300", page));
			getNewsThread.start();

			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(
					365));
			getViewPagerPicsThread.start();
		}
	}

	@Override
	public void onRefresh() {
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
			nullData = false;
		}
		// Resetting page and both order counters makes the coming page-0 results replace both
		// caches, with ids starting again at 0.
		page = 0;
		listOrderId = 0;
		viewPagerOrderId = 0;
		refreshDatas(page);
	}

	@Override
	public void onScrollEnd() {
		// Asks for the next page when the list reports bottom loading; a reply for page n is
		// accepted only while page is still at least n.
		if (list.isBottomLoading) {
			refreshDatas(++page);
		}
		// The footer listener is set again on each scroll end; each click also pre-increments page
		// and requests it.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				refreshDatas(++page);
			}
		});
		// An earlier empty item means no more data, so the end footer is shown.
		if (nullData) {
			list.addEndFoot();
		}
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (vp) {
				System.out.println("currentItem: " + currentItem);
				// The index wraps around the picture count, for example 2 then 0 with three
				// pictures, or always 0 with one.
				currentItem = (currentItem + 1) % picsData.size();
				Message msg = new Message();
				msg.what = CHANGE_VIEW_PAGER;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Keeps the title, the focused dot and currentItem in step with the page the user selects.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(picsData.get(position).getTitle());
			// The dot at oldPosition goes back to normal before the new position is focused, and
			// oldPosition then tracks the selection.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Runs on its own thread and keeps the page it was created with, so a reply can be matched
	 * against the fragment's current page.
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
			// The handler decides on the last page, using the page sent with the message.
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			msg.arg1 = page;
			handler.sendMessage(msg);
		}

	}

	public class GetViewPagerPicsRunnable implements Runnable {
		/**
		 * Replaces the shared picsData field straight from its worker thread, then signals the
		 * handler to show it.
		 */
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
}
