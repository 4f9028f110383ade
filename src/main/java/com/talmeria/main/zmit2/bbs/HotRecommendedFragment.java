/*
 * Shows four expandable groups: hot boards, hot clubs, top topics and recommended articles.
 * refreshData either starts a worker thread that loads all four lists from DatasFactory into the
 * temp fields, or, when offline, reads cached topics and articles from the article_list table.
 * Each path posts a message to the handler, which builds a new HotAdapter on the main thread.
 * After an online load, the topics and articles lists are written back to the table, so the
 * offline path shows the last fetched lists. The boards and clubs groups are not cached and stay
 * empty offline.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.HotAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.RefreshableView;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *          当前热门和推荐阅读
 * 
 */
public class HotRecommendedFragment extends Fragment implements
		RefreshableView.RefreshListener {

	private static final String SCREEN_NAME = "HotArticlesAndBoards";
	//消息类型
	private static final int LOAD_HOT_RECOMMENDED_DATA = 0;
	/**
	 * Posted when there is no network, after the cache has been read into sqlTopicsListData and
	 * sqlArticlesListData.
	 */
	private static final int NO_NET = 12;
	//板块，俱乐部，作者话题，推荐阅读具体文章
	private static final String HOT_BOARDS_REQTYPE = "0104";
	private static final String HOT_CLUBS_REQTYPE = "0106";
	private static final String HOT_TOPICS_REQTYPE = "0102";
	private static final String HOT_ARTICLES_REQTYPE = "0103";
	//本地缓存的热门话题列表，推荐文章列表
	private static final String REQTYPE_TOPICS_LIST = "1201";
	private static final String REQTYPE_ARTICLES_LIST = "1202";

	private ExpandableListView elist;
	private List<BoardBean> boards;
	private List<ClubBean> clubs;
	private List<ArticleBean> topics;
	private List<ArticleBean> articles;
	/**
	 * The worker thread fills these temp fields. They are read only after its
	 * LOAD_HOT_RECOMMENDED_DATA message reaches the main thread.
	 */
	private List<BoardBean> tempBoards;
	private List<ClubBean> tempClubs;
	private List<ArticleBean> tempTopics;
	private List<ArticleBean> tempArticles;
	private HotAdapter eAdapter = null;
	private List<String> hotTitles;
	private Thread getHotRecommendedThread = null;
	private DatasFactory datasFactory;
	private boolean isRefresh = false;
	private TipsFactory tipsFactory;
	private RefreshableView refreshableViewHead;
	private DBUtil dbUtil;
	/**
	 * These counters give the order_id of the next cached row for each list. onRefresh resets them
	 * to 0.
	 */
	private int topicsListOrderId = 0;
	private int articlesListOrderId = 0;
	/**
	 * Set only by onRefresh and cleared when the offline data is shown, so the offline toast
	 * appears only after a pull-refresh.
	 */
	private boolean isOnRefreshShowToast;
	private List<ArticleBean> sqlTopicsListData;
	private List<ArticleBean> sqlArticlesListData;
	/**
	 * False until the first onResume, which always loads. Later resumes check the 30-minute limit.
	 */
	private boolean loadAgain;
	private long nowTime;
	private long loadAgainTime;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_HOT_RECOMMENDED_DATA:
				loadHotRecommendedDatas();
				break;
			// The cached lists are copied before they go to the adapter. A later selectArticleList
			// call clears those fields, and that must not empty the lists on screen.
			case NO_NET:
				isOnRefreshShowToast = false;
				ArrayList<ArticleBean> tempSqlTopicsList = new ArrayList<ArticleBean>();
				tempSqlTopicsList.addAll(sqlTopicsListData);
				ArrayList<ArticleBean> tempSqlArticlesList = new ArrayList<ArticleBean>();
				tempSqlArticlesList.addAll(sqlArticlesListData);
				loadSqlHotRecommendedDatas(tempSqlTopicsList,
						tempSqlArticlesList);
			default:
				break;
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasFactory = DatasFactory.getInstance();
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlTopicsListData = new ArrayList<ArticleBean>();
		sqlArticlesListData = new ArrayList<ArticleBean>();
		tipsFactory = TipsFactory.getInstance();
		hotTitles = new ArrayList<String>();
		hotTitles.add("当前热门版面");
		hotTitles.add("当前热门俱乐部");
		hotTitles.add("十大热门话题");
		hotTitles.add("十大推荐文章");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_hot_recommended, null);
		elist = (ExpandableListView) v.findViewById(R.id.elv_list);
		refreshableViewHead = (RefreshableView) v
				.findViewById(R.id.refresh_head);
		refreshableViewHead.setRefreshListener(this);
		tipsFactory.showLoadingDialog(getActivity());
		loadAgainTime = System.currentTimeMillis();
		loadAgain = false;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		// The first resume after onCreateView always loads. After that, a reload runs only when
		// more than 30 × 60 × 1000 = 1,800,000 ms have passed since loadAgainTime.
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			if (nowTime - loadAgainTime > 30 * 60 * 1000) {
				refreshableViewHead.refresh();
				refreshData();
				loadAgainTime = nowTime;
			}
		} else {
			refreshData();
		}
		loadAgain = true;
	}

	/**
	 * Offline, this reads both cached lists right away on the calling thread, then shows them
	 * through the handler. Online, the worker thread does the load.
	 */
	public void refreshData() {
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (isOnRefreshShowToast) {
				Toast toast = Toast.makeText(getActivity(), "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			selectArticleList(REQTYPE_TOPICS_LIST);
			selectArticleList(REQTYPE_ARTICLES_LIST);
			handler.sendEmptyMessage(NO_NET);
			return;
		}
		getHotRecommendedThread = new Thread(new getHotRecommendedRunnable());
		getHotRecommendedThread.start();
	}

	/**
	 * The list for reqType is cleared before it is refilled, so a repeat call does not add rows
	 * twice. Rows come back sorted by order_id, which keeps the order they were saved in.
	 */
	private void selectArticleList(String reqType) {
		if (REQTYPE_TOPICS_LIST.equals(reqType)) {
			if (sqlTopicsListData.size() > 0) {
				sqlTopicsListData.clear();
			}
		} else {
			if (REQTYPE_ARTICLES_LIST.equals(reqType)) {
				if (sqlArticlesListData.size() > 0) {
					sqlArticlesListData.clear();
				}
			}
		}
		String sql = "select * from article_list where req_type = ? order by order_id;";
		Cursor cursor = dbUtil.selectArticle(sql, new String[] { reqType });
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
			// Combined as reply count, slash, read count. For example, 3 replies and 120 reads
			// give "3/120".
			articleBean.setReplyAndReading(cursor.getString(cursor
					.getColumnIndex("reply_num"))
					+ "/"
					+ (cursor.getString(cursor.getColumnIndex("read_num"))));
			articleBean.setPicNum(cursor.getInt(cursor
					.getColumnIndex("img_num")));
			ArrayList<String> imgList = new ArrayList<String>();
			// An empty img_list gives an empty picture list. Otherwise the value is split on
			// commas, which undoes the join in insertArticleList.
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
			if (REQTYPE_TOPICS_LIST.equals(reqType)) {
				sqlTopicsListData.add(articleBean);
			} else {
				if (REQTYPE_ARTICLES_LIST.equals(reqType)) {
					sqlArticlesListData.add(articleBean);
				}
			}
		}
		cursor.close();
	}

	class getHotRecommendedRunnable implements Runnable {

		@Override
		public void run() {
			// The four requests run one after another on this thread. Only one message is sent,
			// after all four have returned.
			tempBoards = datasFactory.loadHotBoards(HOT_BOARDS_REQTYPE);
			tempClubs = datasFactory.loadHotClubs(HOT_CLUBS_REQTYPE);
			tempTopics = datasFactory.loadHotArticles(HOT_TOPICS_REQTYPE);
			tempArticles = datasFactory.loadHotArticles(HOT_ARTICLES_REQTYPE);
			Message msg = new Message();
			msg.what = LOAD_HOT_RECOMMENDED_DATA;
			handler.sendMessage(msg);
		}
	}

	private void loadHotRecommendedDatas() {

		// Stops the pull-refresh header only when onRefresh started this load.
		if (isRefresh) {
			refreshableViewHead.finishRefresh();
			isRefresh = false;
		}
		boards = tempBoards;
		clubs = tempClubs;
		topics = tempTopics;
		articles = tempArticles;
		eAdapter = new HotAdapter(getActivity(), this, hotTitles, boards,
				clubs, topics, articles);
		elist.setAdapter(eAdapter);

		if (boards.size() != 0) {
			elist.expandGroup(0);
		}

		if (clubs.size() != 0) {
			elist.expandGroup(1);
		}
		// The cache for a list is deleted and rewritten only when the new list has items. An empty
		// result keeps the old cached rows.
		if (topics.size() != 0) {
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_TOPICS_LIST });
			for (int i = 0; i < topics.size(); i++) {
				ArticleBean articleBean = topics.get(i);
				insertArticleList(articleBean, REQTYPE_TOPICS_LIST);
			}
			elist.expandGroup(2);
		}

		if (articles.size() != 0) {
			dbUtil.deleteArticle("article_list", "req_type = ?",
					new String[] { REQTYPE_ARTICLES_LIST });
			for (int i = 0; i < articles.size(); i++) {
				ArticleBean articleBean = articles.get(i);
				insertArticleList(articleBean, REQTYPE_ARTICLES_LIST);
			}
			elist.expandGroup(3);
		}
		tipsFactory.dismissLoadingDialog();

	}

	private void loadSqlHotRecommendedDatas(ArrayList<ArticleBean> topics,
			ArrayList<ArticleBean> articles) {
		if (isRefresh) {
			refreshableViewHead.finishRefresh();
			isRefresh = false;
		}

		// New empty lists are used because the cache holds no boards or clubs, so groups 0 and 1
		// stay collapsed.
		boards = new ArrayList<BoardBean>();
		clubs = new ArrayList<ClubBean>();

		eAdapter = new HotAdapter(getActivity(), this, hotTitles, boards,
				clubs, topics, articles);
		elist.setAdapter(eAdapter);

		if (boards.size() != 0) {
			elist.expandGroup(0);
		}
		if (clubs.size() != 0) {
			elist.expandGroup(1);
		}

		if (topics.size() != 0) {
			elist.expandGroup(2);
		}

		if (articles.size() != 0) {
			elist.expandGroup(3);
		}
		tipsFactory.dismissLoadingDialog();
	}

	private void insertArticleList(ArticleBean articleBean, String reqType) {
		// After a reset to 0, successive rows get order_id 0, 2, 4 and so on. The values rise with
		// each insert, so the ORDER BY in selectArticleList reads them back in insertion order.
		int orderId = 0;
		if (REQTYPE_TOPICS_LIST.equals(reqType)) {
			if (topicsListOrderId != 0) {
				topicsListOrderId += 1;
			}
			orderId = topicsListOrderId;
		} else {
			if (REQTYPE_ARTICLES_LIST.equals(reqType)) {
				if (articlesListOrderId != 0) {
					articlesListOrderId += 1;
				}
				orderId = articlesListOrderId;
			}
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
		// Joins the image URLs with commas and no comma after the last one. For example, [a, b]
		// becomes "a,b".
		for (int i = 0; i < imgList.size(); i++) {
			if (i != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(i) + ",";
			} else {
				imgListString = imgListString + imgList.get(i);
			}
		}

		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("req_type", reqType);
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
		if (REQTYPE_TOPICS_LIST.equals(reqType)) {
			topicsListOrderId += 1;
		} else {
			if (REQTYPE_ARTICLES_LIST.equals(reqType)) {
				articlesListOrderId += 1;
			}
		}
	}

	/**
	 * Resets both order counters before a user refresh, so the rows that are saved next are
	 * numbered from 0 again.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		isRefresh = true;
		topicsListOrderId = 0;
		articlesListOrderId = 0;
		isOnRefreshShowToast = true;
		refreshData();
	}

}
