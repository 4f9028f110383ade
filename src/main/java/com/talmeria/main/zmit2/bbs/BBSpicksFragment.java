/*
 * Shows the forum's featured posts as an expandable list with one group per board, and keeps a
 * copy of them in the local article_list table for use offline. refreshDatas picks the source.
 * With a network, a worker thread calls DatasFactory.loadBBSpicks and posts the result to the
 * handler; loadBBSpicksDatas then replaces the cached rows and binds the list. Without one,
 * selectArticleList rebuilds the 12 groups from the table into sqlListData, and the NO_NET message
 * binds a copy of it. onResume loads on the first showing, and after that reloads through the
 * pull-to-refresh header once 30 minutes have passed; BbsActivity also calls onResume directly
 * when this tab's button is picked.
 */
package com.talmeria.main.zmit2.bbs;

import android.annotation.SuppressLint;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.adapter.BBSpicksAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BbsBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.news.RefreshableView;
import com.talmeria.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛精选文章列表
 */

public class BBSpicksFragment extends Fragment implements RefreshableView.RefreshListener {

	private static final String SCREEN_NAME = "FeaturedTopicList";// 页面名

	/**
	 * Message codes the handler switches on: LOAD_BBS_SPICKS_DATA carries the server list in
	 * msg.obj, and NO_NET carries nothing and tells the handler to show sqlListData.
	 */
	private static final int LOAD_BBS_SPICKS_DATA = 0;
	private static final int NO_NET = 12;

	/**
	 * Request type passed to DatasFactory.loadBBSpicks by GetBBSpicksRunnable.
	 */
	private static final String BBS_PICKS_REQTYPE = "0402";
	// 文章列表表类型
	private static final String[] REQUEST_TYPE = { "1301", "1302", "1303",
			"1304", "1305", "1306", "1307", "1308", "1309", "1310", "1311",
			"1313" };
	// 板块名称
	private static final String[] BBS_NAMES = { "新闻中心", "海外生活", "华人世界",
			"体育健身", "娱乐休闲", "情感杂想", "文学艺术", "校友联谊", "乡里乡情", "电脑网络",
			"学术学科", "本站系统" };
	private ExpandableListView elist;
	private BBSpicksAdapter eAdapter = null;
	private List<BbsBean> datas = null;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private Thread getBBSpicksThread;
	/**
	 * False until the first onResume after onCreateView, which loads at once; later resumes
	 * reload only after 30 minutes.
	 */
	private boolean loadAgain;
	/**
	 * Time of the last load started from onResume, set in onCreateView and moved forward after
	 * each 30-minute reload.
	 */
	private long loadAgainTime;
	private long nowTime;

	/**
	 * Set by onRefresh so that whichever loader finishes first closes the pull-down header with
	 * finishRefresh and clears the flag.
	 */
	private boolean isRefresh = false;
	/**
	 * True only for a pull-down refresh, so the no-network toast shows for a user's pull and not
	 * for an automatic load; the NO_NET branch of the handler clears it again.
	 */
	private boolean isOnRefreshShowToast;

	private RefreshableView refreshableViewHead;

	/**
	 * Groups rebuilt from the database by selectArticleList; it is cleared and refilled on each
	 * offline load, which is why the handler binds a copy of it.
	 */
	private List<BbsBean> sqlListData; // 从本地数据库取出的的lsitData
	private DBUtil dbUtil;
	/**
	 * Running order_id for the group whose articles are being written; insertArticleList advances
	 * it and loadBBSpicksDatas sets it back to 0 for each group.
	 */
	private int listOrderId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbUtil = AppApplication.getApp().getDBUtil();
		sqlListData = new ArrayList<BbsBean>();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_hot_recommended, null);
		elist = (ExpandableListView) v.findViewById(R.id.elv_list);
		refreshableViewHead = (RefreshableView) v
				.findViewById(R.id.refresh_head);
		refreshableViewHead.setRefreshListener(this);
		// 显示进度对话框
		tipsFactory.showLoadingDialog(getActivity());
		// Starts the 30-minute window used by onResume; the loading dialog shown just above is
		// closed by whichever loader binds the list first.
		loadAgainTime = System.currentTimeMillis();
		loadAgain = false;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 1000 * 60 * 30 = 1,800,000 ms. A resume within that window leaves the list alone; a
			// later one spins the header and runs the same path as a user's pull.
			if (nowTime - loadAgainTime > 1000 * 60 * 30) {
				// 执行下拉操作
				refreshableViewHead.refresh();
				onRefresh(refreshableViewHead);
				loadAgainTime = nowTime;
			}
		} else {
			refreshDatas();
		}
		// Set after the first pass, so only the first resume after onCreateView loads without the
		// time check.
		loadAgain = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Chooses online or offline loading. Both paths end on the main thread, through the handler,
	 * with the list bound and the loading dialog dismissed.
	 */
	private void refreshDatas() {
		if (!StaticString.isNetworkConnected(getActivity())) {
			if (isOnRefreshShowToast) {
				Toast mToast = Toast.makeText(getActivity(), "网络不给力，请稍后重试",
						Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			}

			// Runs the database read on the calling thread before NO_NET is posted, so sqlListData
			// is already filled when the handler copies it.
			selectArticleList();
			handler.sendEmptyMessage(NO_NET);
		} else {
			getBBSpicksThread = new Thread(new GetBBSpicksRunnable());
			getBBSpicksThread.start();
		}
	}

	/**
	 * Network fetch off the main thread; it never touches views and hands its result, possibly
	 * null, to the handler as msg.obj.
	 */
	class GetBBSpicksRunnable implements Runnable {

		@Override
		public void run() {
			List<BbsBean> bbsBeans = datasFactory.loadBBSpicks(BBS_PICKS_REQTYPE);
			Message msg = new Message();
			msg.what = LOAD_BBS_SPICKS_DATA;
			msg.obj = bbsBeans;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds one BbsBean per board from article_list. Board i is named BBS_NAMES[i] and read
	 * with REQUEST_TYPE[i], so the two arrays must stay aligned and both hold 12 entries. A board
	 * with no cached rows still becomes a group, with an empty article list.
	 */
	private void selectArticleList() {
		if (sqlListData.size() > 0) {
			sqlListData.clear();
		}
		Cursor cursor = null;
		for (int i = 0; i < 12; i++) {
			BbsBean bbsBean = new BbsBean();
			bbsBean.setBbsTitle(BBS_NAMES[i]);
			List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
			String sql = "select * from article_list where req_type = ? order by order_id;";

			// 查询数据库
			cursor = dbUtil.selectArticle(sql, new String[] { REQUEST_TYPE[i] });
			while (cursor.moveToNext()) {
				ArticleBean articleBean = new ArticleBean();
				// 序号
				articleBean.setOrderId(cursor.getInt(cursor
						.getColumnIndex("order_id")));
				// 版ID
				articleBean
						.setBoardId(cursor.getString(cursor
								.getColumnIndex("board_id")));
				// 版块名
				articleBean.setBoardName(cursor.getString(cursor
						.getColumnIndex("boards_name")));
				// 版块英文名
				articleBean.setBoardNameEn(cursor.getString(cursor
						.getColumnIndex("boards_name_en")));
				// 组ID
				articleBean
						.setGroupId(cursor.getString(cursor
								.getColumnIndex("group_id")));
				// 发帖编号
				articleBean.setArticleId(cursor.getString(cursor
						.getColumnIndex("article_id")));
				// 作者ID
				articleBean.setWriter(cursor.getString(cursor
						.getColumnIndex("author")));
				// 发帖日期
				articleBean.setPostTime(cursor.getString(cursor
						.getColumnIndex("posttime")));
				// 标题
				articleBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				// 阅读数
				articleBean.setReadingNum(cursor.getString(cursor
						.getColumnIndex("read_num")));
				// 回复数
				articleBean.setReplyNum(cursor.getString(cursor
						.getColumnIndex("reply_num")));
				// Display text reply/read, e.g. reply_num "5" and read_num "120" give "5/120".
				articleBean.setReplyAndReading(cursor.getString(cursor
						.getColumnIndex("reply_num"))
						+ "/"
						+ cursor.getString(cursor.getColumnIndex("read_num")));

				articleBean.setPicNum(cursor.getInt(cursor
						.getColumnIndex("img_num")));

				ArrayList<String> imgList = new ArrayList<String>();
				// Skips an empty img_list because "".split(",") returns one empty string, which
				// would add a blank image entry; with the check an empty column gives an empty
				// list.
				if (cursor.getString(cursor.getColumnIndex("img_list"))
						.toString().length() > 0) {
					cursor.getString(cursor.getColumnIndex("img_list"))
							.toString();
					String imgListArray[] = cursor
							.getString(cursor.getColumnIndex("img_list"))
							.toString().split(",");
					for (int j = 0; j < imgListArray.length; j++) {
						imgList.add(imgListArray[j]);
					}
				}
				articleBean.setPicList(imgList);
				// 添加至列表
				articleBeans.add(articleBean);
			}
			// Each board's cursor is closed before the next query reuses the variable.
			cursor.close();
			bbsBean.setArticles(articleBeans);
			sqlListData.add(bbsBean);
		}
	}

	/**
	 * Binds a server result on the main thread. The 12 cached request types are deleted only when
	 * the result is non-empty, so a failed or empty fetch keeps the old offline copy, although the
	 * list is still bound to that empty result. Articles are then written back under the type of
	 * their group.
	 */
	private void loadBBSpicksDatas(Message msg) {
		if (isRefresh) {
			refreshableViewHead.finishRefresh();
			isRefresh = false;
		}
		datas = (List<BbsBean>) msg.obj;
		// 删表
		if (datas != null && datas.size() != 0) {
			for (int i = 0; i < 12; i++) {
				dbUtil.deleteArticle("article_list", "req_type = ?",
						new String[] { REQUEST_TYPE[i] });
			}
		}

		eAdapter = new BBSpicksAdapter(getActivity(), datas);
		elist.setAdapter(eAdapter);
		if (datas != null && datas.size() != 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).getArticles().size() != 0) {
					// 展开所有组
					listOrderId = 0;
					for (int j = 0; j < datas.get(i).getArticles().size(); j++) {
						ArticleBean articleBean = datas.get(i)
								.getArticles().get(j);
						insertArticleList(articleBean,
								getlistSqlType(datas.get(i).getBbsTitle()));
					}
					// The group index i is the adapter's position, since the adapter was built
					// from this same list.
					elist.expandGroup(i);
				}
			}
		}
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Maps a board title to its request type by position in BBS_NAMES. A title not in the array
	 * yields "1312", which is not one of the REQUEST_TYPE values.
	 */
	private String getlistSqlType(String bbsName) {
		for (int i = 0; i < BBS_NAMES.length; i++) {
			if (bbsName.equals(BBS_NAMES[i])) {
				return REQUEST_TYPE[i];
			}
		}
		return "1312";
	}

	/**
	 * Writes one article row under sqlListType. Together with the increment at the end, the id
	 * rises 0, 2, 4, … within a group (0 is stored and becomes 1, then 1 becomes 2 and is stored,
	 * and so on), so reading by order_id keeps the server order.
	 */
	private void insertArticleList(ArticleBean articleBean, String sqlListType) {
		if (listOrderId != 0) {
			listOrderId++;
		}
		String boardId = articleBean.getBoardId();// 版块Id
		String boardName = articleBean.getBoardName();
		String boardNameEn = articleBean.getBoardNameEn();
		String groupId = articleBean.getGroupId();// 组ID
		String articleId = articleBean.getArticleId();// 发帖编号
		String author = articleBean.getWriter();// 作者ID
		String posttime = articleBean.getPostTime();// 发帖日期
		String title = articleBean.getTitle();// 标题
		String readNum = articleBean.getReadingNum();// 阅读数
		String replyNum = articleBean.getReplyNum();// 回复数
		int imgNum = articleBean.getPicNum();
		ArrayList<String> imgList = (ArrayList<String>) articleBean
				.getPicList();
		String imgListString = "";
		// Joins the image list with commas and no trailing comma, e.g. ["a","b"] gives "a,b", so
		// that the split in selectArticleList restores the same list; an empty list stores "".
		for (int k = 0; k < imgList.size(); k++) {
			if (k != imgList.size() - 1) {
				imgListString = imgListString + imgList.get(k) + ",";
			} else {
				imgListString = imgListString + imgList.get(k);
			}
		}

		ContentValues values = new ContentValues();
		values.put("order_id", listOrderId);
		values.put("req_type", sqlListType);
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

	/**
	 * Binds the offline groups and expands every group that has articles; unlike loadBBSpicksDatas
	 * it writes nothing to the database.
	 */
	private void loadSqlBBSpicksDatas(ArrayList<BbsBean> bbsBeans) {
		if (isRefresh) {
			refreshableViewHead.finishRefresh();
			isRefresh = false;
		}
		eAdapter = new BBSpicksAdapter(getActivity(), bbsBeans);
		elist.setAdapter(eAdapter);
		if (bbsBeans != null && bbsBeans.size() != 0) {
			for (int i = 0; i < bbsBeans.size(); i++) {
				if (bbsBeans.get(i).getArticles().size() != 0) {
					// 展开所有组
					elist.expandGroup(i);
				}
			}
		}
		tipsFactory.dismissLoadingDialog();
	}

	/**
	 * Created during field initialisation, so it uses the looper of the thread that builds the
	 * fragment; the worker's result and NO_NET are both handled there, where views are updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_BBS_SPICKS_DATA:
				loadBBSpicksDatas(msg);
				break;
			case NO_NET:
				isOnRefreshShowToast = false;
				// Binding a copy keeps the adapter's list apart from sqlListData, which the next
				// selectArticleList clears and refills.
				ArrayList<BbsBean> sqlListCopy = new ArrayList<BbsBean>();
				sqlListCopy.addAll(sqlListData);
				loadSqlBBSpicksDatas(sqlListCopy);
				break;
			default:
				break;
			}
		};
	};

	@Override
	// 下拉更新(由于更新后是重新加载全部数据，因此不用写分页)
	public void onRefresh(RefreshableView view) {
		// Resetting listOrderId and allowing the toast must come before refreshDatas, which reads
		// isOnRefreshShowToast at once.
		isRefresh = true;
		listOrderId = 0;
		isOnRefreshShowToast = true;
		refreshDatas();
	}
}
