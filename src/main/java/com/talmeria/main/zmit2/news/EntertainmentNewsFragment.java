/*
 * Shows a pull-to-refresh article list headed by a picture pager. When online, pages come from
 * DatasFactory on background threads; when offline, it falls back to rows cached in the
 * article_list table. refreshDatas either starts two worker threads that post their results to the
 * handler, or reads both cached sets synchronously and posts NO_NET, so all view updates run in
 * handleMessage. Fresh results also rewrite the cache: page 0 of the list replaces the list rows,
 * and a non-empty picture result replaces the pager rows. onRefresh resets to page 0, onScrollEnd
 * and the footer click advance the page, and onResume reloads once 30 minutes have passed since
 * the last load.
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

public class EntertainmentNewsFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {

	/**
	 * Message codes for the handler: the worker runnables post LOAD_ARTICLE_LIST and
	 * LOAD_VIEW_PAGER, refreshDatas posts NO_NET, and ScrollTask posts CHANGE_VIEW_PAGER.
	 */
	private static final int CHANGE_VIEW_PAGER = 0;
	private static final int LOAD_ARTICLE_LIST = 1;  
	private static final int LOAD_VIEW_PAGER = 2;
	private static final int NO_NET = 3;

	/**
	 * req_type values that tag each cached row, so pager rows and list rows can be deleted and
	 * selected separately in the same table.
	 */
	private static final String REQTYPE_VIEW_PAGER = "2500";
	private static final String REQTYPE_LIST = "2501";

	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";

	private PullListView list;
	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;
	/**
	 * Zero-based page index. Page 0 replaces data and the cached list rows, and later pages
	 * append.
	 */
	private int page = 0;
	/**
	 * Set by GetNewsRunnable when a page is shorter than PAGE_SIZE and cleared only in onRefresh.
	 * It decides between the end footer and the load-more footer.
	 */
	private boolean noMoreData = false;
	/**
	 * Set by onRefresh and cleared after an offline render, so the first load from onCreateView
	 * never shows the offline toast.
	 */
	private boolean isOnRefreshShowToast;
	private View headView;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private List<View> dots;
	private TextView tv_title;
	/**
	 * Pager index, written by both ScrollTask and the page listener.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;

	// 管理数据的工厂对象
	protected DatasFactory datasFactory;
	// 管理信息提示框的工厂
	private TipsFactory tipsFactory;
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;
	/**
	 * Assigned by GetViewPagerPicsRunnable off the main thread, then cut down to its first item by
	 * loadPicsData.
	 */
	protected List<ArticleBean> picsData;

	// 数据库操作类
	private DBUtil dbUtil;
	/**
	 * Running order_id values for cached rows. Both are reset to 0 on refresh, and the select
	 * queries order by them.
	 */
	private int listOrderId = 0;
	private int viewPagerOrderId = 0;
	/**
	 * Rows read back from the cache for offline display.
	 */
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;

	/**
	 * Set when an item with an empty title and an empty group id appears. Items after it are
	 * dropped, and onScrollEnd then shows the end footer.
	 */
	private boolean nullData = false;

	// 跟新UI的操作列表
	protected Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment; the worker threads only
		// fetch data and post here.
		public void handleMessage(Message msg) {
			ArrayList<ArticleBean> articleList;
			switch (msg.what) {
			case LOAD_ARTICLE_LIST:
				articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// An empty picture result leaves both the cached pager rows and the pager
				// unchanged.
				if (picsData.size() != 0) {
					// The old pager rows are deleted before loadPicsData inserts the new first
					// item, so the cache holds one current set.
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
				// A copy is passed because loadSqlNewsDatas clears sqlListData before it iterates
				// its argument; passing sqlListData itself would iterate an emptied list.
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

	/**
	 * The view is rebuilt here, so the adapters and page are reset. loadPicViewPager must run
	 * before refreshDatas, so that headView, the pager and the dots layout exist when results
	 * arrive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		adapter = null;
		viewPagerPicsAdapter = null;
		page = 0;
		loadPicViewPager();

		// Starts the 30-minute reload window checked in onResume.
		loadAgainTime = System.currentTimeMillis();
		refreshDatas(page);
		return v;
	}

	@Override
	public void onResume() {
		// Log Google Analytics
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		super.onResume();

		nowTime = System.currentTimeMillis();
		// 1800000 ms is 30 minutes: after a load at t=0, a resume at t=1900000 reloads, while a
		// resume at t=1000000 does not.
		if (nowTime - loadAgainTime > 1800000) {
			list.loading();
			onRefresh();
			loadAgainTime = nowTime;
		}
	}

	/**
	 * Each item shown is first cached through insertArticleList, so the cached order matches the
	 * display order. On page 0, the old list rows are deleted before this happens.
	 */
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		if (page == 0) {
			data.clear();
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		for (ArticleBean articleBean : articleBeans) {
			// An item with both fields empty ends the real data, and the loop stops there.
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			insertArticleList(articleBean);
			data.add(articleBean);
		}
		// 如果adapter为null，再新建一个
		if (adapter == null) {
			// On the first render, the header is added before setAdapter, the order that older
			// ListView versions require.
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		// A short page gets the end footer; otherwise the load-more footer is restored.
		if (noMoreData)
			list.addEndFoot();
		else {
			list.footerLoadfinished();
			list.addFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Offline render. It always shows the end footer, because no further pages can be fetched
	 * without a network.
	 */
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {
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
		// 如果adapter为null，再新建一个
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), sqlListData, 1);
			list.addHeaderView(headView);
			list.setAdapter(adapter);
		} else {
			list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		list.addEndFoot();
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * 加载显示无网络情况下的数据库中的图片信息
	 */
	private void loadSqlPicsData() {
		// Shows only the first cached picture by cutting sqlPicData down to that element; with no
		// cached rows, the pager gets an empty list.
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();

		if (sqlPicData.size() > 0) {
			tv_title.setText(sqlPicData.get(0).getTitle());
			ArticleBean picArticleBean = sqlPicData.get(0);
			sqlPicData.clear();
			sqlPicData.add(picArticleBean);
		}
		// 如果adapter为null，再新建一个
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
	 * A nonzero id is bumped before the insert and always bumped after, so successive calls store
	 * order ids 0, 2, 4 and so on. These still rise in insertion order, which the select relies
	 * on.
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
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		// Joins the image list with commas, for example ["a","b"] becomes "a,b"; an empty list is
		// stored as an empty string.
		String imgListString = "";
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
	 * Rebuilds sqlListData from the cached rows of REQTYPE_LIST, in order_id order, reversing the
	 * column mapping of insertArticleList.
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
			articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			// Combined as reply count, then read count: reply_num 3 and read_num 120 give "3/120".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean
					.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			// The empty string is tested first, because "".split(",") returns one empty element,
			// which would become a bogus image entry.
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list"))
						.toString();
				String imgListArray[] = cursor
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

	/**
	 * Inflates the list header that holds the pager, title and dots. The pager height is 9/16 of
	 * StaticString.dmWidth with integer division: a width of 1080 gives 67*9 = 603.
	 */
	private void loadPicViewPager() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// 设置图片显示view的高度
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(StaticString.dmWidth / 16) * 9));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Precondition: picsData is non-empty, which the handler checks. Only the first item is cached
	 * and shown, and picsData is cut down to it, so the pager has one page.
	 */
	private void loadPicsData() {
		dotsLayout.removeAllViews();
		dots = new ArrayList<View>();
		insertPicList(picsData.get(0));
		tv_title.setText(picsData.get(0).getTitle());
		ArticleBean picArticleBean = picsData.get(0);
		picsData.clear();
		picsData.add(picArticleBean);
		// 如果adapter为null，再新建一个
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					picsData, true);
			viewPager.setAdapter(viewPagerPicsAdapter);
		} else {
			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	/**
	 * Uses the same order-id scheme and column mapping as insertArticleList, but tagged with
	 * REQTYPE_VIEW_PAGER.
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
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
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
	 * Mirrors selectArticleList for the pager rows, filling sqlPicData.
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
			articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean
					.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
			ArrayList<String> imgList = new ArrayList<String>();
			if (cursor.getString(cursor.getColumnIndex("img_list")).toString()
					.length() > 0) {
				cursor.getString(cursor.getColumnIndex("img_list"))
						.toString();
				String imgListArray[] = cursor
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
	 * The page parameter hides the field of the same name. Offline, both cache reads finish before
	 * NO_NET is posted, so the handler sees loaded lists.
	 */
	protected void refreshDatas(int page) {
		// 检查网络连接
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
			// Each call starts a new pair of threads, and their results can reach the handler in
			// either order.
			getNewsThread = new Thread(new GetNewsRunnable("0304", page));
			getNewsThread.start();
			getViewPagerPicsThread = new Thread(new GetViewPagerPicsRunnable(114));
			getViewPagerPicsThread.start();
		}
	}

	/**
	 * Resets paging and the order ids, so that page 0 rewrites the cache starting from order id 0.
	 */
	@Override
	public void onRefresh() {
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
	 * Assigns picsData directly and posts an empty message; the handler reads the field itself.
	 */
	public class GetViewPagerPicsRunnable implements Runnable {

		@Override
		public void run() {
			picsData = datasFactory.loadViewPagerPics(boardId);

			Message msg = new Message();
			msg.what = LOAD_VIEW_PAGER;
			handler.sendMessage(msg);

		}

		int boardId;

		public GetViewPagerPicsRunnable(int boardId) {
			this.boardId = boardId;
		}

	}

	/**
	 * Sends the page as msg.obj. The handler casts it to ArrayList, so loadNews must return one.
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
			// With PAGE_SIZE 38, a page of 20 items marks the end of the data.
			if (articleBeans.size() < PAGE_SIZE)
				noMoreData = true;

			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Loads the next page if the list reports bottom loading. It also attaches a footer click that
	 * loads the next page by hand, and shows the end footer once nullData is set.
	 */
	@Override
	public void onScrollEnd() {
		if (list.isBottomLoading) {
			page++;
			refreshDatas(page);
		}
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				page++;
				refreshDatas(page);
			}
		});
		if (nullData)
			list.addEndFoot();
	}

	private static final int PAGE_SIZE = 38;
	private long loadAgainTime;
	private long nowTime;

	/**
	 * Advances currentItem cyclically under the pager lock: with 3 pictures, it goes 0, 1, 2, 0;
	 * with 1 picture, it stays at 0.
	 */
	private class ScrollTask implements Runnable {

		@Override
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

	/**
	 * Keeps the title and the focused dot in step with the selected page. The dots list needs an
	 * entry for every page index.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The focus moves from oldPosition to position; for example, selecting 1 after 0 resets
		 * dot 0 and focuses dot 1.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(picsData.get(position).getTitle());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
}
