/*
 * Drives one tab of a paged article list: position 7 shows a picture feed, position 8 a joke feed,
 * and every other position a news list headed by a one-image carousel. Each fetch runs on a new
 * thread whose Runnable posts its result to the shared handler. The handler's callbacks fill the
 * adapters and rewrite this tab's rows in the local database, keyed by req_type. With no network
 * the cached rows are read back into sqlListData and sqlPicData before a NO_NET message renders
 * them. Pull-to-refresh (onRefresh resets to page 0), scroll-end paging and the loaders all share
 * page, noMoreData and nullData, and a page-0 load empties both the shown list and the cached rows
 * before refilling them.
 */
package com.talmeria.main.zmit2.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.adapter.BeautyPicsAdapter;
import com.talmeria.main.zmit2.adapter.NewsJokeAdapter;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.adapter.ViewPagerPicsAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表Fragment的基类
 */
public class BaseNewsFragment extends Fragment implements PullListView.OnScrollEndListener,
		PullListView.OnRefreshListener {
	private final static String tag = "BaseNewsFragment";

	/**
	 * Message codes for handler. Codes 4 to 9 are used as bare numbers further down.
	 */
	private final static int LOAD_ARTICLE_LIST = 1;
	private final static int LOAD_VIEW_PAGER = 2;
	private final static int CHANGE_VIEW_PAGER = 0;
	private final static int NO_NET = 3;
	private static final String SCREEN_NAME = "NewsListView_Hodgepodge";
	// 根据页面位置，id从0开始，依次修改viewpager和list请求指数
	// 7-美图，8-搞笑
	private final static int[] ViewPagerReqTypes = { 365, 249, 395, 81, 114,
			146, 347 };// 图片轮播指标，7：美图，8：搞笑没有轮播图
	/**
	 * Indexed by tab position 0 to 8, in parallel with REQTYPE_LISTS. ViewPagerReqTypes and
	 * REQTYPE_VIEW_PAGERS hold only 7 entries, so setListParam never indexes them for positions 7
	 * and 8.
	 */
	private final static String[] ListReqTypes = { "0300", "0301", "0302",
			"0303", "0304", "0305", "0306", "0308", "0309" };// ListView列表内容指标
	// 数据库表中使用的指标（图片轮播）
	private final static String[] REQTYPE_VIEW_PAGERS = { "2100", "2200",
			"2300", "2400", "2500", "2600", "2700" };
	// 数据库表中使用的指标（列表内容）
	private final static String[] REQTYPE_LISTS = { "2101", "2201", "2301",
			"2401", "2501", "2601", "2701", "2801", "2901" };
	/**
	 * A news fetch that returns fewer items than this ends paging. For example, 20 items sets
	 * noMoreData.
	 */
	private static final int PAGE_SIZE = 38;

	/**
	 * Tab position taken from the "position" argument. It picks the feed type and the index into
	 * the request-key arrays.
	 */
	private int NewsId;
	private String NewsName;
	private PullListView list;
	private TopArticleAdapter adapter = null;
	private NewsJokeAdapter jokeAdapter;
	private BeautyPicsAdapter beautyPicsAdapter;
	private List<ArticleBean> data = null;
	private List<ArticleBean> jokeDatas;
	private List<ArticleBean> beautyPicDatas;
	private List<ArticleBean> sqlListData;
	private List<ArticleBean> sqlPicData;
	/**
	 * Zero-based page of the current fetch. At 0 the loaders empty both the in-memory list and the
	 * cached rows before refilling them.
	 */
	private int page = 0;
	/**
	 * Set by the fetch threads when a page comes back short or empty. The loaders then show the
	 * end footer instead of the load-more footer. onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Set when a received item has both an empty title and an empty groupId. onScrollEnd then
	 * shows the end footer.
	 */
	private boolean nullData = false;
	/**
	 * Carousel items. The carousel fetch thread replaces the whole list, and loadPicsData then
	 * trims it to its first item.
	 */
	protected List<ArticleBean> picsData;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;// 头部viewpager适配器
	/**
	 * Shared by ScrollTask, which advances it, and MyPageChangeListener, which follows manual
	 * swipes.
	 */
	private int currentItem = 0; // 当前图片的索引号

	private ScheduledExecutorService scheduledExecutorService;
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;
	private View headView;// ListView头部的View
	private LinearLayout dotsLayout; // 小圆点父布局
	private TextView tv_title; // 标题
	private List<View> dots; // 图片标题正文的那些点
	private ViewPager viewPager;
	private boolean isFirstIn = true;// 是否第一次进入
	private RelativeLayout ll_loading;
	protected Thread getBeautyPicsThread = null;
	protected Thread getJokeThread = null;
	private LogicProxy lc;
	protected DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	// -----------------------------------数据库--------------------------------
	private DBUtil dbUtil;
	/**
	 * Next order_id for each kind of cached row. onRefresh resets them to 0, so writes after a
	 * fresh page-0 load number from 0 again.
	 */
	private int listOrderId = 0;
	private int jokeOrderId = 0;
	private int viewPagerOrderId = 0;
	/**
	 * Database req_type keys for this tab, set in setListParam. Both default to index 0, and the
	 * carousel key keeps that default on positions 7 and 8.
	 */
	private String REQTYPE_LIST = REQTYPE_LISTS[0];// 根据当前页数据变化
	private String REQTYPE_VIEW_PAGER = REQTYPE_VIEW_PAGERS[0];// 根据当前页数据变化

	// 三十分钟重新读取一次数据
	private long loadAgainTime;
	private long nowTime;
	/**
	 * Network request keys, separate from the database keys above. reqTypeForViewPager stays 0 on
	 * the picture and joke tabs.
	 */
	private String reqTypeForList;
	private int reqTypeForViewPager;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the name falls back to an empty string and the position to 0, the
		// first news tab.
		NewsName = args != null ? args.getString("text") : "";
		NewsId = args != null ? args.getInt("position", 0) : 0;
		// 根据当前页数据变化
		setListParam(NewsId);

		lc = new LogicProxy();
		beautyPicDatas = new ArrayList<>();
		jokeDatas = new ArrayList<>();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		data = new ArrayList<ArticleBean>();
		// Application-wide database handle. Every cache insert, delete and select below goes
		// through it.
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<>();
		sqlPicData = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		ll_loading = (RelativeLayout) v.findViewById(R.id.ll_loading);
		loading_bg_pb = (ProgressBar) v.findViewById(R.id.loading_bg_pb);
		loading_bg_tv = (TextView) v.findViewById(R.id.loading_bg_tv);
		list = (PullListView) v.findViewById(R.id.lv_list);
		// The fragment is both listeners: a pull-down lands in onRefresh and reaching the bottom
		// lands in onScrollEnd.
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);

		// The picture and joke tabs attach their adapter at once over an empty list and start a
		// page-0 fetch through onRefresh. News tabs only build the carousel header here; their
		// adapter is created on first data in loadNewsDatas or loadSqlNewsDatas.
		if (NewsId == 7) {
			Log.e("beauty", "美图适配");
			beautyPicsAdapter = new BeautyPicsAdapter(getActivity(),
					beautyPicDatas, 1, handler);
			list.setAdapter(beautyPicsAdapter);
			onRefresh();

		} else if (NewsId == 8) {
			jokeAdapter = new NewsJokeAdapter(getActivity(), jokeDatas, handler);
			list.setAdapter(jokeAdapter);
			onRefresh();
		}

		else {
			loadPicViewPager();
			list.setDividerHeight(0);
		}
		// 获取数据
		loadAgainTime = System.currentTimeMillis();
		// loadAgainTime, stamped just above, is the base for the 30-minute check in onResume. page
		// is still 0 here, so this is a first-page load.
		refreshDatas(page);
		return v;
	}

	@Override
	public void onResume() {

		// Reports SCREEN_NAME on every resume, before the staleness check.
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);

		super.onResume();
		// 30 * 60 * 1000L is 1,800,000 ms, and the long literal keeps the product in long
		// arithmetic. Only after that gap does a resume show the list's loading state, reload page
		// 0 through onRefresh and restart the interval.
		nowTime = System.currentTimeMillis();
		// 三十分钟重新读取一次数据
		if ((nowTime - loadAgainTime) > (30 * 60 * 1000L)) {

			list.loading();// 请求网络开始loding
			onRefresh();
			loadAgainTime = nowTime;
		}
	}

	/**
	 * 根据当前页数据变化 设置调用ListView列表内容和图片轮播指标
	 * 
	 * @param id
	 *            当前页位置 0-8，7为美图，8为搞笑
	 */
	private void setListParam(int id) {
		// Positions 7 and 8 set only the list keys: the carousel arrays have indices 0 to 6, so
		// reading index 7 or 8 would throw ArrayIndexOutOfBoundsException. An id outside 0 to 8
		// throws the same way from ListReqTypes. For example, id 2 takes index 2 from all four
		// arrays.
		if (id == 7) {
			reqTypeForList = ListReqTypes[id];
			REQTYPE_LIST = REQTYPE_LISTS[id];
		} else if (id == 8) {
			reqTypeForList = ListReqTypes[id];
			REQTYPE_LIST = REQTYPE_LISTS[id];
		} else {
			reqTypeForList = ListReqTypes[id];// 列表指标
			reqTypeForViewPager = ViewPagerReqTypes[id];// 图片轮播指标
			REQTYPE_LIST = REQTYPE_LISTS[id];// 数据库列表指标
			REQTYPE_VIEW_PAGER = REQTYPE_VIEW_PAGERS[id];// 数据库图片轮播指标
		}

		Log.e(tag, "setListParam--->id--->" + id + " , reqTypeForList--->"
				+ reqTypeForList + " , reqTypeForViewPager--->"
				+ reqTypeForViewPager + " , REQTYPE_LIST--->" + REQTYPE_LIST
				+ " , REQTYPE_VIEW_PAGER--->" + REQTYPE_VIEW_PAGER);
	}

	/**
	 * 获取数据
	 */
	protected void refreshDatas(int page) {

		// Offline, the cached rows are read on this thread into sqlListData (and into sqlPicData
		// for news tabs) before NO_NET is queued, so the handler finds them filled. Online, every
		// call starts new threads. News tabs fetch the list and the carousel in parallel, and both
		// post back to handler.
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (NewsId == 7 || NewsId == 8) {
				selectArticleList();
				Log.e("mgs", "走了" + NewsId);

			} else {
				selectArticleList();
				selectPicList();

			}

			handler.sendEmptyMessage(NO_NET);
		} else {
			if (NewsId == 7) {
				getBeautyPicsThread = new Thread(new GetBeautyPicsRunnable(
						reqTypeForList, page));
				getBeautyPicsThread.start();
			} else if (NewsId == 8) {
				getJokeThread = new Thread(new GetJokeRunnable(reqTypeForList,
						page));
				getJokeThread.start();
			} else {
				getNewsThread = new Thread(new GetNewsRunnable(reqTypeForList,
						page));
				getNewsThread.start();

				getViewPagerPicsThread = new Thread(
						new GetViewPagerPicsRunnable(reqTypeForViewPager));
				getViewPagerPicsThread.start();
			}
		}
	}

	/**
	 * Same as refreshDatas, except that news tabs online fetch only the list, so onRefresh leaves
	 * the carousel alone.
	 */
	protected void refreshDatas2(int page) {

		if (!StaticString.isNetworkConnected(getActivity())) {
			if (NewsId == 7 || NewsId == 8) {
				selectArticleList();

			} else {
				selectArticleList();
				selectPicList();

			}

			handler.sendEmptyMessage(NO_NET);
		} else {
			if (NewsId == 7) {
				Log.e("beauty", "刷新");
				getBeautyPicsThread = new Thread(new GetBeautyPicsRunnable(
						reqTypeForList, page));
				getBeautyPicsThread.start();
			} else if (NewsId == 8) {
				getJokeThread = new Thread(new GetJokeRunnable(reqTypeForList,
						page));
				getJokeThread.start();
			} else {
				getNewsThread = new Thread(new GetNewsRunnable(reqTypeForList,
						page));
				getNewsThread.start();

			}
		}
	}

	/**
	 * Fetches carousel items for a board id and stores them in picsData from the worker thread.
	 * The LOAD_VIEW_PAGER message then tells the UI side to read that field.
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
	 * A Handler built with no argument binds to the Looper of the thread that creates the
	 * fragment, and worker results are applied there. Codes 0 to 3 are the named constants, and 4
	 * and 5 come from the picture and joke runnables. Codes 6 to 9 are not posted in this class;
	 * the handler is also passed to the picture and joke adapters.
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER:
				// ScrollTask has already advanced currentItem; only the page switch happens here.
				viewPager.setCurrentItem(currentItem);
				break;
			// 新闻
			case LOAD_ARTICLE_LIST:
				ArrayList<ArticleBean> articleList = (ArrayList<ArticleBean>) msg.obj;
				loadNewsDatas(articleList);
				break;
			case LOAD_VIEW_PAGER:
				// An empty carousel result keeps the old cached rows and the current carousel.
				// Otherwise the REQTYPE_VIEW_PAGER rows are deleted before loadPicsData writes the
				// new first item.
				if (picsData.size() != 0) {
					// 删除数据库中对应指标轮播图数据
					dbUtil.deleteArticle("article_list", "req_type = ?",
							new String[] { REQTYPE_VIEW_PAGER });
					loadPicsData();
				}
				break;
			case NO_NET:
				// A copy is passed because the loadSql*Datas methods can clear sqlListData before
				// refilling it from their argument. Passing sqlListData itself would empty it
				// before the loop ran.
				ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
				list.addAll(sqlListData);
				// 列表数据
				if (sqlListData.size() != 0) {
					if (NewsId == 7) {
						loadSqlBeautyDatas(list);
					} else if (NewsId == 8) {
						loadSqlJokeDatas(list);
					} else {
						loadSqlNewsDatas(list);
					}
				}
				// 轮播图数据
				if (sqlPicData.size() != 0) {
					loadSqlPicsData();
				}
				// With no cached list rows, the offline overlay and its 10-second failure notice
				// take over. Cached carousel rows alone do not prevent this.
				if (sqlListData.size() == 0) {
					loadNoNet();
				}
				break;
			case 4:
				loadBeautyPicDatas(msg);
				break;
			case 5:
				loadJokeDatas(msg);
				break;
			case 6:
				Bundle b1 = (Bundle) msg.obj;
				// resultCode "1" shows a toast and reloads the current page through refreshDatas.
				// Any other code shows resultDesc.
				if (b1.getString("resultCode").equals("1")) {
					Toast.makeText(getActivity(), "评论成功！", Toast.LENGTH_SHORT)
							.show();
					refreshDatas(page);

				} else {
					Toast.makeText(getActivity(), b1.getString("resultDesc"),
							Toast.LENGTH_SHORT).show();

				}

				break;
			case 7:
				Bundle b = (Bundle) msg.obj;
				// "1" reloads the same way as a comment result. "100" opens LoginActivity with the
				// postcontent extra and shows no toast.
				if (b.getString("resultCode").equals("1")) {
					Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT)
							.show();
					refreshDatas(page);

				} else if (b.getString("resultCode").equals("100")) {

					Intent i = new Intent(getActivity(), LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), b.getString("resultDesc"),
							Toast.LENGTH_SHORT).show();

				}
				break;
			case 8:
				// Unlike codes 6 and 7, this outcome arrives in arg1, using the same 1 and 100
				// values.
				if (msg.arg1 == 1) {
					Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT)
							.show();
					refreshDatas(page);

				} else if (msg.arg1 == 100) {

					Intent i = new Intent(getActivity(), LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), "取消收藏失败！", Toast.LENGTH_SHORT)
							.show();

				}
				break;

			case 9:
				// Restarts from page 0, the same way a pull-down does.
				onRefresh();

				break;

			default:
				break;
			}
		}
	};

	// 把数据加入List和Adapter适配器显示
	private void loadNewsDatas(ArrayList<ArticleBean> articleBeans) {
		// Ends both refresh animations and drops any end footer first, so the footer chosen at the
		// bottom reflects this page only.
		ll_loading.setVisibility(View.GONE);
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
		// -----------------------------------------数据库删除-----------------------
		if (page == 0) {
			// Page 0 starts over: the shown list and this tab's cached rows are both emptied, so
			// the cache matches what has been fetched since the last page-0 load.
			data.clear();
			// 删除数据库中对应指标列表数据
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		// 标题和groupId都为空时视为没有更多数据
		for (ArticleBean articleBean : articleBeans) {
			// The first item with both title and groupId empty ends the page. Neither it nor any
			// later item is cached or shown, and nullData tells onScrollEnd to add the end footer.
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			insertArticleList(articleBean);
			data.add(articleBean);
		}

		// On older ListView versions a header must be added before setAdapter, so it is added only
		// here, once, when the adapter is first created.
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.addHeaderView(headView);

			list.setAdapter(adapter);
		}

		else
			adapter.refresh(data);
		// 如果获取到的数据不足页面容量，则说明没有更多的文章
		if (noMoreData)
			list.addEndFoot();
		else {
			// GetNewsRunnable sets noMoreData before posting, so a short page takes the end footer
			// above. Otherwise the load-more footer comes back.
			list.footerLoadfinished();// 加载完毕
			list.addFoot();
		}

	}

	// 无网络时把数据库中的数据加入List和Adapter适配器显示
	private void loadSqlNewsDatas(ArrayList<ArticleBean> articleBeans) {

		// Rebuilds sqlListData from the copy passed in the NO_NET case and stops at the first item
		// with an empty title and groupId. Offline there is no paging, so the end footer is always
		// added. An adapter that already exists is reattached and refreshed with a further copy.
		ll_loading.setVisibility(View.GONE);
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		sqlListData.clear();

		// 标题和groupId都为空时视为没有更多数据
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
		}

		else {
			list.setAdapter(adapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);
			adapter.refresh(list);
		}
		list.addEndFoot();

	}

	// 美图----从数据库中读取加入list和适配器
	private void loadSqlBeautyDatas(ArrayList<ArticleBean> articleBeans) {
		// Clears sqlListData only on page 0; the caller's copy keeps the rows available for the
		// loop. The first adapter wraps sqlListData itself, and later refreshes get a copy.
		list.onRefreshComplete();
		list.onUpRefreshComplete();

		if (page == 0) {
			sqlListData.clear();
		}
		// 标题和groupId都为空时视为没有更多数据
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			sqlListData.add(articleBean);

			Log.e("msg", "数据" + sqlListData.toString());
		}

		if (beautyPicsAdapter == null) {

			beautyPicsAdapter = new BeautyPicsAdapter(getActivity(),
					sqlListData, 1, handler);
			list.setAdapter(beautyPicsAdapter);

		}

		else {
			list.setAdapter(beautyPicsAdapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);

			beautyPicsAdapter.refreshDatas(list);

		}
		list.addEndFoot();
	}

	// 无网提示
	public void loadNoNet() {
		// The overlay becomes visible at once. After 10000 ms (10 s), a Timer thread swaps the
		// progress bar for the failure text on the UI thread, unless a load has hidden the
		// overlay by then, and tapping the overlay retries through onRefresh.
		ll_loading.setVisibility(View.VISIBLE);
		// A new Timer per call runs the delayed task on its own background thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the single run lets the Timer's thread end once this task
				// finishes.
				timer.cancel();
				final Activity activity = getActivity();
				// getActivity returns null if the fragment was detached during the 10 seconds, and
				// then nothing is shown.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ll_loading.getVisibility() != View.VISIBLE) {
							return;
						}
						loading_bg_pb.setVisibility(View.GONE);
						loading_bg_tv.setVisibility(View.VISIBLE);
						Toast.makeText(activity, " 网络请求失败，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		};
		timer.schedule(task, 10000);

		// Each call replaces the click listener. A tap brings back the spinner and reloads page 0,
		// and the overlay stays until a load hides it.
		ll_loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loading_bg_tv.setVisibility(View.GONE);
				loading_bg_pb.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
	}

	/**
	 * 把数据库中的图片轮播数据加载到轮播中显示，只保留第一张
	 */
	private void loadSqlPicsData() {

		// The dot row is emptied and dots is reset, since only one carousel item is kept.
		// sqlPicData is trimmed in place to its first row, which a newly created adapter wraps
		// directly.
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
			viewPager.setAdapter(viewPagerPicsAdapter);// 图片列表适配器
		} else {
			viewPager.setAdapter(viewPagerPicsAdapter);// 图片列表适配器
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlPicData);

			viewPagerPicsAdapter.refresh(list);
		}

	}

	/**
	 * 保存列表布局的数据到数据库
	 * 
	 * @param articleBean
	 */
	private void insertArticleList(ArticleBean articleBean) {
		// After the first row, order_id advances by two. The first call stores 0 and leaves 1; the
		// second bumps it to 2, stores 2 and leaves 3; then 4, 6 and so on. The values still
		// ascend, so "order by order_id" in selectArticleList returns rows in insertion order.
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
		String notes = articleBean.getNotes();

		int img_num = articleBean.getPicNum();
		// Joins the picture entries with commas: [a, b, c] becomes a,b,c, and an empty list
		// becomes an empty string. selectArticleList splits on the same comma.
		ArrayList<String> imgList = (ArrayList<String>) articleBean.getPicList();
		String imgListString = "";
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString = imgListString + imgList.get(i);
			}
		}
		ContentValues values = new ContentValues();
		// Rows are keyed by REQTYPE_LIST, the same key that the page-0 deletes and the offline
		// select match on.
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
		values.put("img_list", imgListString);
		values.put("source", source);
		values.put("img_num", img_num);
		values.put("notes", notes);
		values.put("isfav", articleBean.getIsfav());

		dbUtil.insertArticleList(values);
		listOrderId++;
	}

	/**
	 * Unlike loadNewsDatas, every received item is cached and shown, including items with an empty
	 * title and groupId. Page 0 first clears jokeDatas and the cached REQTYPE_LIST rows.
	 */
	private void loadJokeDatas(Message msg) {
		ll_loading.setVisibility(View.GONE);
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();

		if (page == 0) {
			jokeDatas.clear();
			// 删除数据库中对应指标列表数据
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });

		}
		@SuppressWarnings("unchecked")
		List<ArticleBean> articleBeans = (List<ArticleBean>) msg.obj;
		for (ArticleBean articleBean : articleBeans) {
			insertArticleList(articleBean);

			jokeDatas.add(articleBean);
		}

		if (jokeAdapter == null) {

			jokeAdapter = new NewsJokeAdapter(getActivity(), jokeDatas, handler);
			list.setAdapter(jokeAdapter);

		}

		else
			jokeAdapter.refreshDatas(jokeDatas);
		if (noMoreData)
			list.addEndFoot();
		else {
			list.footerLoadfinished();// 加载完毕
			list.addFoot();
		}

	}

	/**
	 * Offline counterpart for jokes. It refills sqlListData from the copy, stops at an item with
	 * an empty title and groupId, and always ends with the end footer.
	 */
	private void loadSqlJokeDatas(ArrayList<ArticleBean> articleBeans) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();

		if (page == 0) {

			sqlListData.clear();
		}
		// 标题和groupId都为空时视为没有更多数据
		for (ArticleBean articleBean : articleBeans) {
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			sqlListData.add(articleBean);

			Log.e("msg", "数据" + sqlListData.toString());
		}

		if (jokeAdapter == null) {

			jokeAdapter = new NewsJokeAdapter(getActivity(), sqlListData,
					handler);
			list.setAdapter(jokeAdapter);

		}

		else {
			list.setAdapter(jokeAdapter);
			ArrayList<ArticleBean> list = new ArrayList<ArticleBean>();
			list.addAll(sqlListData);

			jokeAdapter.refreshDatas(list);

		}
		list.addEndFoot();
	}

	/**
	 * Same page-0 clearing and caching as loadJokeDatas, applied to beautyPicDatas. The
	 * refresh-complete calls here run after the footer is chosen.
	 */
	private void loadBeautyPicDatas(Message msg) {
		ll_loading.setVisibility(View.GONE);
		if (page == 0) {

			beautyPicDatas.clear();
			// 删除数据库中对应指标列表数据
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_LIST });
		}
		@SuppressWarnings("unchecked")
		List<ArticleBean> articleBeans = (List<ArticleBean>) msg.obj;
		for (ArticleBean articleBean : articleBeans) {
			insertArticleList(articleBean);

			beautyPicDatas.add(articleBean);
		}

		if (beautyPicsAdapter == null) {
			Log.e("beauty", "新创建adapter");
			beautyPicsAdapter = new BeautyPicsAdapter(getActivity(),
					beautyPicDatas, 1, handler);
			list.setAdapter(beautyPicsAdapter);
		}

		else {
			Log.e("msgmsg", "shuanxinbeauty");
			beautyPicsAdapter.refreshDatas(beautyPicDatas);
		}

		if (noMoreData)
			list.addEndFoot();
		else {
			list.footerLoadfinished();// 加载完毕
			list.addFoot();
		}

		list.onRefreshComplete();
		list.onUpRefreshComplete();
		list.removeEndFoot();
	}

	/**
	 * Turns the "data" field, itself a JSON array held as a string, into ArticleBean objects on a
	 * worker thread. A WSError or JSONException stops parsing, but the items parsed so far are
	 * still posted as message 5.
	 */
	public class GetJokeRunnable implements Runnable {
		String reqType;
		int page;

		public GetJokeRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		@Override
		public void run() {
			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();

			try {
				// Uses the same request call as the picture feed; only the fields read from each
				// item differ.
				JSONObject result = lc.requestNewsBeauty(reqType, page);
				Log.e("msg123", result.toString());
				JSONArray jsonArray = new JSONArray(result.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray
							.get(i);
					String boardID = jsonObject.optString("boardID");
					int imgNum = jsonObject.optInt("imgNum");
					String articleID = jsonObject.optString("articleID");
					String BoardsName = jsonObject.optString("BoardsName");
					String replyNum = jsonObject.optString("total_reply");
					String author = jsonObject.optString("author");
					String title = jsonObject.optString("title");
					String isfav = jsonObject.optString("isfav");
					String favId = jsonObject.optString("favId");
					// optString returns an empty string when imgList is missing, and new
					// JSONArray("") throws JSONException, which ends the loop at that item.
					org.json.JSONArray imgList = new org.json.JSONArray(
							jsonObject.optString("imgList"));
					String pic;
					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {

						pic = (String) imgList.get(j);

						picList.add(pic);

					}
					String notes = jsonObject.optString("notes");
					String readNum = jsonObject.optString("read_num");
					String posttime = jsonObject.optString("postTime");
					String groupID = jsonObject.optString("groupID");
					String source = jsonObject.optString("source");

					articleBean.setNotes(notes);
					articleBean.setBoardName(BoardsName);
					articleBean.setBoardNameEn(jsonObject.optString("BoardsEngName"));
					articleBean.setPicNum(imgNum);
					articleBean.setTitle(title);
					articleBean.setIsfav(isfav);
					articleBean.setFavIdjoke(favId);
					articleBean.setWriter(author);
					articleBean.setReplyNum(replyNum);

					// The combined count is reply/read; for example, 3 replies and 120 reads give
					// 3/120.
					articleBean.setReplyAndReading(replyNum + "/" + readNum);

					articleBean.setPicList(picList);

					articleBean.setArticleId(articleID);
					articleBean.setGroupId(groupID);
					articleBean.setBoardId(boardID);
					articleBean.setSource(source);
					articleBean.setPostTime(posttime);

					articleBeans.add(articleBean);
				}

			} catch (WSError e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 5;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
			// An empty result marks the feed as ended, which later loads and onScrollEnd read.
			if (articleBeans.size() == 0) {
				noMoreData = true;
			}
		}
	}

	/**
	 * Picture-feed twin of GetJokeRunnable that posts message 4. It reads img_num into picNums and
	 * imgNum into picNum, and it does not read isfav or favId.
	 */
	public class GetBeautyPicsRunnable implements Runnable {
		String reqType;
		int page;

		public GetBeautyPicsRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		@Override
		public void run() {

			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
			try {
				JSONObject result = lc.requestNewsBeauty(reqType, page);
				Log.e("msg1234", result.toString());
				JSONArray jsonArray = new JSONArray(result.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleBean articleBean = new ArticleBean();
					org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray
							.get(i);
					String notes = jsonObject.optString("notes");
					String title = jsonObject.optString("title");
					int picNum = jsonObject.optInt("img_num");
					String readNum = jsonObject.optString("read_num");
					String replyNum = jsonObject.optString("total_reply");
					String BoardsName = jsonObject.optString("BoardsName");
					int imgNum = jsonObject.optInt("imgNum");
					String author = jsonObject.optString("author");
					String groupID = jsonObject.optString("groupID");
					String articleID = jsonObject.optString("articleID");
					String boardID = jsonObject.optString("boardID");
					String source = jsonObject.optString("source");
					String posttime = jsonObject.optString("postTime");

					org.json.JSONArray imgList = new org.json.JSONArray(
							jsonObject.optString("imgList"));
					String pic;
					List<String> picList = new ArrayList<String>();
					for (int j = 0; j < imgList.length(); j++) {

						pic = (String) imgList.get(j);

						picList.add(pic);

					}

					articleBean.setPicNums(picNum);
					articleBean.setNotes(notes);

					articleBean.setBoardName(BoardsName);
					articleBean.setPicNum(imgNum);
					articleBean.setTitle(title);

					articleBean.setWriter(author);

					articleBean.setReplyNum(replyNum);

					articleBean.setReplyAndReading(replyNum + "/" + readNum);

					articleBean.setPicList(picList);

					articleBean.setArticleId(articleID);
					articleBean.setGroupId(groupID);
					articleBean.setBoardId(boardID);
					articleBean.setSource(source);
					articleBean.setPostTime(posttime);

					articleBeans.add(articleBean);
				}

			} catch (WSError e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			Message msg = new Message();
			msg.what = 4;
			msg.obj = articleBeans;
			handler.sendMessage(msg);

			if (articleBeans.size() == 0) {
				noMoreData = true;
			}
		}
	}

	/**
	 * 从数据库提取列表数据
	 */
	private void selectArticleList() {

		// Replaces the contents of sqlListData with every cached REQTYPE_LIST row, in order_id
		// order. It runs on the calling thread, which is the UI thread in the offline path of
		// refreshDatas.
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
			articleBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			articleBean.setReadingNum(cursor.getString(cursor
					.getColumnIndex("read_num")));
			articleBean.setReplyNum(cursor.getString(cursor
					.getColumnIndex("reply_num")));
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num")) + "/" + cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
			// 美图、搞笑的适配器还读图片数、内容和收藏状态
			articleBean.setPicNums(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
			articleBean.setIsfav(cursor.getString(cursor.getColumnIndex("isfav")));
			ArrayList<String> imgList = new ArrayList<String>();
			// An empty img_list string gives an empty picture list. Otherwise the string is split
			// on commas: a,b gives [a, b].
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
		cursor.close();

		Log.e("msg", NewsId + "数据" + sqlListData.toString());
	}

	/**
	 * 读取数据库中的轮播图片信息
	 */
	private void selectPicList() {
		// Same read for REQTYPE_VIEW_PAGER rows into sqlPicData, without notes, isfav or picNums.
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
					.getColumnIndex("reply_num")) + "/" + cursor.getString(cursor.getColumnIndex("read_num")));
			articleBean.setPicNum(cursor.getInt(cursor.getColumnIndex("img_num")));
			articleBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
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

	/**
	 * Fetches one news page through datasFactory on a worker thread and posts it as
	 * LOAD_ARTICLE_LIST.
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

			// 如果获取到的数据不足页面容量，则说明没有更多的文章
			if (articleBeans.size() < PAGE_SIZE)
				noMoreData = true;
			// noMoreData is set before the message is sent, so loadNewsDatas already sees it. For
			// example, 12 items against PAGE_SIZE 38 end paging.
			Message msg = new Message();
			msg.what = LOAD_ARTICLE_LIST;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 把图片轮播数据存入数据库并加载到轮播中显示，只保留第一张
	 */
	private void loadPicsData() {

		// Reached only with a non-empty picsData, which the LOAD_VIEW_PAGER case checks, so get(0)
		// has an item. Only that first item is cached, used for the title and kept; picsData is
		// trimmed in place to it.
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
			viewPager.setAdapter(viewPagerPicsAdapter);// 图片列表适配器
		} else {
			// The existing adapter gets the picsData list that the fetch thread has just assigned.
			viewPagerPicsAdapter.refresh(picsData);
		}

	}

	/**
	 * 保存图片轮播图数据到数据库
	 * 
	 * @param articleBean
	 */
	private void insertPicList(ArticleBean articleBean) {
		// Same order_id stepping as insertArticleList, on viewPagerOrderId. These rows carry
		// REQTYPE_VIEW_PAGER and have no notes or isfav columns.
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
	 * 设置页面切换监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Last selected page, so the next selection can reset its dot before highlighting the new
		 * one.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.position
		 * is the index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			// currentItem follows manual swipes too, so ScrollTask continues from the page the
			// user picked.
			currentItem = position;
			tv_title.setText(picsData.get(position).getTitle());
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * This method will be invoked when the current page is scrolled, either
		 * as part of a programmatically initiated smooth scroll or a user
		 * initiated touch scroll. position Position index of the first page
		 * currently being displayed. Page position+1 will be visible if
		 * positionOffset is nonzero.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * 图片轮播切换到下一张的任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Advances with wrap-around: with 3 items it goes 0, 1, 2, 0, and with 1 item it stays
			// at 0. The switch itself is posted to handler, because views are changed only on the
			// UI thread.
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
	 * 初始化列表头部的图片轮播
	 */
	private void loadPicViewPager() {

		// Builds the header for news tabs only. loadNewsDatas and loadSqlNewsDatas add it when
		// they first create the adapter.
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		// The height is dmWidth / 16 * 9 in integer arithmetic. A width of 1080 gives 67 * 9 =
		// 603, just under the exact 607.5.
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// 设置Viewpager布局，高宽比16:9
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				StaticString.dmWidth / 16 * 9));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	@Override
	public void onRefresh() {
		Log.e("beauty", "刷新");
		// Clears the end state so paging can resume. It zeroes page and the order ids, so the next
		// load empties and renumbers the cache. It fetches through refreshDatas2, which leaves the
		// news carousel as it is.
		if (noMoreData) {
			list.removeEndFoot();// 重新下拉的时候，移去底部的提示item
			noMoreData = false;
			nullData = false;
		}
		page = 0;
		listOrderId = 0;
		jokeOrderId = 0;
		viewPagerOrderId = 0;


		refreshDatas2(page);

	}

	@Override
	public void onScrollEnd() {
		// isBottomLoading gates the automatic next-page fetch. page is incremented before the
		// call, so it holds the page being requested.
		if (list.isBottomLoading) {
			// 底部已经稳定停住了，也就是底部item可见了，开始加载数据
			refreshDatas(++page);
		}

		// The footer listener is set again on every scroll end. A tap shows the loading footer and
		// requests the next page.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				list.footerIsLoading();
				refreshDatas(++page);

			}
		});
		// 无数据填充
		if (nullData)
			list.addEndFoot();

	}

}
