/*
 * Shows a paged list of articles for one board, which is given by the boardID and titlebar extras.
 * Each load runs getYiminNewsDataRunnable on a new thread. That thread calls
 * LogicProxy.requestArticleListByBoard for SHOW_NUM items from a start offset, turns the JSON into
 * ArticleBean objects and posts them to handler with the requested start in arg1. The handler
 * copies that start into loadedPos and calls loadData, which replaces data when loadedPos is 1 and
 * appends otherwise. A pull-down resets startPos to 1, while reaching the list end or tapping the
 * footer advances it by SHOW_NUM.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminLawArticleFragment extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	// Intent的属性
	private Bundle bundle;
	/**
	 * The board whose articles are listed; read from the boardID extra and sent with every
	 * request.
	 */
	private int boardId;
	private String titleBar;

	// 排序方式，每页条数
	private static final int SORT_TYPE = 1;
	/**
	 * Page size, and also the step for startPos, so pages start at 1, 51, 101 and so on.
	 */
	private static final int SHOW_NUM = 50;

	// Handler常量
	private static final int LOAD_YIMIN_NEWS_SUCCESS = 1;
	private static final int LOAD_YIMIN_NEWS_FAIL = 2;
	/**
	 * Posted by refreshData itself when offline; the handler then loads an empty list so the
	 * refresh indicators stop.
	 */
	private static final int NO_NETWORK = 3;
	/**
	 * Carries a row position in obj; toContent opens the article in that row of data.
	 */
	private static final int TO_CONTENT = 4;

	/**
	 * Written by the worker thread from the response's result field; "1" is the only value taken
	 * as success.
	 */
	private String resultCode;
	/**
	 * Set by the worker thread when a page comes back empty or the server result is not "1";
	 * loadData then shows the end footer, and onRefresh clears it.
	 */
	private boolean noMoreData = false;

	// 控件变量
	private PullListView list;
	private TextView titleTextView;
	private ImageView titleBack;
	private Button titleright;

	private ZmitYiminLawArticleAdapter adapter; // 适配器
	private List<ArticleBean> data; // ListView的数据源
	private Thread getDataThread;
	/**
	 * A 1-based offset. The value 1 means the first page; a response for it makes loadData replace
	 * the list instead of appending.
	 */
	private int startPos = 1; // 查询起始点
	/**
	 * Start offset of the page last delivered to the handler, copied from msg.arg1; the value 1
	 * tells loadData to clear the list first.
	 */
	private int loadedPos = 1;

	private ArticleBean yiminNewsBean;
	private LogicProxy lc;

	/**
	 * loadAgain is false only until the first onResume ends; loadAgainTime marks the last load for
	 * the thirty-minute check.
	 */
	private boolean loadAgain;
	private long loadAgainTime, nowTime;
	private TipsFactory tipsFactory;

	// Handler方法
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message type overwrites loadedPos from arg1 before the switch runs.
			loadedPos = msg.arg1;
			switch (msg.what) {
			case LOAD_YIMIN_NEWS_SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<ArticleBean> newsSuccessArrayList = (ArrayList<ArticleBean>) msg.obj;
				loadData(newsSuccessArrayList);
				break;
			// A failure still goes through loadData with an empty list, so the header and footer
			// states are reset and the footer is updated.
			case LOAD_YIMIN_NEWS_FAIL:
				tipsFactory.dismissLoadingDialog();
				@SuppressWarnings("unchecked")
				ArrayList<ArticleBean> newsFailArrayList = (ArrayList<ArticleBean>) msg.obj;
				loadData(newsFailArrayList);
				break;
			case NO_NETWORK:
				tipsFactory.dismissLoadingDialog();
				ArrayList<ArticleBean> newsNetArrayList = new ArrayList<ArticleBean>();
				loadData(newsNetArrayList);
				break;
			case TO_CONTENT:
				tipsFactory.dismissLoadingDialog();
				toContent(msg);
				break;
			}
		};
	};

	// 打开所点帖子的内容页
	private void toContent(Message msg) {
		// Indexes data directly, so the position must be valid in the current list.
		int position = (Integer) msg.obj;
		ArticleBean articleB = data.get(position);
		Intent showContent = new Intent();// 新建Intent
		showContent.putExtra("boardId", articleB.getBoardId());
		showContent.putExtra("groupId", articleB.getGroupId());
		showContent.putExtra("articleId", articleB.getArticleId());

		showContent.putExtra("yimin", true);
		showContent.setClass(ZmitYiminLawArticleFragment.this,
				NewsContentActivity.class);
		StaticString.myStartActivity(showContent, ZmitYiminLawArticleFragment.this,
				false);
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_listarticlemore12_08);
		setNeedBackGesture(true);

		lc = new LogicProxy();
		data = new ArrayList<ArticleBean>();
		tipsFactory = TipsFactory.getInstance();
		loadAgainTime = System.currentTimeMillis();

		bundle = this.getIntent().getExtras();

		// Read with getInt, which matches the int that the law adapter puts under boardID.
		boardId = bundle.getInt("boardID");
		titleBar = bundle.getString("titlebar");
		initView();
		Log.e("lawArticle", "bundle data--->boardId:" + boardId + "titleBar"
				+ titleBar);
	}

	private void initView() {
		// 初始化ListView控件，设置相关的事件监听。
		list = (PullListView) findViewById(R.id.zmit_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);

		list.setFadingEdgeLength(0); // 除去listview各item不必要边框
		list.setDividerHeight(0); // 除去listview各item border

		// 初始化移民标题栏控件，设置相关的事件监听。
		titleBack = (ImageView) this
				.findViewById(R.id.zmit_yimin_law_article_head_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleTextView = (TextView) this
				.findViewById(R.id.zmit_yimin_law_article_head_title);
		titleTextView.setText(titleBar);
		titleright = (Button) this
				.findViewById(R.id.zmit_yimin_law_article_head_button);
		// The button is hidden but keeps its layout space.
		titleright.setVisibility(View.INVISIBLE);
	}

	// Activity方法
	@Override
	public void onResume() {
		super.onResume();
		// The first resume loads from startPos, which is still 1, behind a loading dialog.
		if (loadAgain == false) { // 第一次加载此页面
			tipsFactory.showLoadingDialog(this);
			refreshData(startPos);
		} else { // 距上次加载超过三十分钟后再次展示，页面自动刷新
			nowTime = System.currentTimeMillis();
			// 1000 * 60 * 30 is 1,800,000 ms; for example, a resume 31 minutes after the last load
			// gives 1,860,000, which is larger, so the list refreshes.
			if ((nowTime - loadAgainTime) > 1000 * 60 * 30) {
				list.loading();
				// An auto-refresh restarts at the first page like a pull-down, so the old list is
				// cleared.
				onRefresh();
				loadAgainTime = nowTime;
			}
		}
		
		// Set after the check so that only the first resume takes the initial-load branch.
		loadAgain = true;
		
	}

	// 刷新数据
	private void refreshData(int startPos) {
		// When offline, the page step already made by onScrollEnd is undone. From a start of 51
		// the field returns to 1, so the next scroll asks for 51 again. The message carries 51, so
		// loadedPos is not 1 and the list is kept.
		if (StaticString.isNetworkConnected(this) == false) {
			Toast toast = Toast.makeText(this, "网络不给力，请稍后重试",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if (startPos > 1) {
				this.startPos = startPos - SHOW_NUM;
			}
			handler.obtainMessage(NO_NETWORK, startPos, 0).sendToTarget();
		} else {
			getDataThread = new Thread(new getYiminNewsDataRunnable(String.valueOf(startPos)));
			getDataThread.start();
		}
	}

	// 加载ListView的数据
	private void loadData(ArrayList<ArticleBean> beans) {

		// Both the pull-down header and the bottom loading state end before the list changes, on
		// success and on failure alike.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// 加载data
		if (loadedPos == 1) {
			// loadedPos 1 means a first or refreshed page, so older rows are dropped; a reply for
			// start 51 instead keeps rows 1 to 50 and appends.
			data.clear();
		}
		List<ArticleBean> articleBeans = beans;

		for (int i = 0; i < articleBeans.size(); i++) {
			data.add(articleBeans.get(i));
		}

		// The adapter is created once, around data itself; later loads hand it the same list
		// through refresh.
		if (adapter == null) {
			adapter = new ZmitYiminLawArticleAdapter(this, data, handler);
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
		// An empty data set also gets the end footer, even when noMoreData is false.
		if (data.size() <= 0) {
			list.addEndFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	// 接口方法
	@Override
	public void onRefresh() {
		// Clearing noMoreData and removing its end footer lets paging resume after a refresh.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		startPos = 1;
		refreshData(startPos);
	}

	@Override
	public void onScrollEnd() {
		// Advances only while the list reports bottom loading; for example, startPos 1 becomes 51.
		if (list.isBottomLoading) {
			startPos += SHOW_NUM;
			refreshData(startPos);
		}
		// The footer listener is set again on every scroll end; a tap marks the footer as loading
		// and requests the next page, which also adds SHOW_NUM.
		list.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				startPos += SHOW_NUM;
				refreshData(startPos);
			}
		});
	}

	/**
	 * 用于请求“移民”页面数据的线程
	 */
	class getYiminNewsDataRunnable implements Runnable {
		/**
		 * The start offset is kept as a string and parsed back to an int for the request and for
		 * arg1.
		 */
		String startPos;

		public getYiminNewsDataRunnable(String startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			try {
				List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
				JSONObject result = lc.requestArticleListByBoard(boardId,
						Integer.parseInt(startPos), SHOW_NUM, SORT_TYPE);

				Log.e("getLawArticle", "getLawArticle result--->"
						+ result.toString());
				// getString throws JSONException when the result key is absent, and that leads to
				// the FAIL message in the catch below.
				resultCode = result.getString("result");
				if (resultCode.equals("1")) {
					JSONArray jsonArray = new JSONArray(result.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						ArticleBean articleBean = new ArticleBean();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// An empty JSON object ends the loop, so any items after it are dropped.
						if (jsonObject.length() <= 0) {
							break;
						} else {
							articleBean = jsonToArticleBean(articleBean,
									jsonObject);
						}
						articleBeans.add(articleBean);
					}
					// An empty page sets noMoreData, which loadData turns into the end footer.
					if (articleBeans.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_YIMIN_NEWS_SUCCESS;
					msg.arg1 = Integer.parseInt(startPos);
					msg.obj = articleBeans;
					handler.sendMessage(msg);
				} else {
					Log.e("getYiminNewsRunnable", "error!");
					// This list is always empty, so the size check always sets noMoreData for a
					// result other than "1".
					List<ArticleBean> dataList = new ArrayList<ArticleBean>();
					if (dataList.size() == 0) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_YIMIN_NEWS_FAIL;
					msg.arg1 = Integer.parseInt(startPos);
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
				// Request and parse errors both post FAIL with an empty list, but unlike a result
				// other than "1" they leave noMoreData unchanged.
				e.printStackTrace();
				handler.obtainMessage(LOAD_YIMIN_NEWS_FAIL, Integer.parseInt(startPos), 0,
						new ArrayList<ArticleBean>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_YIMIN_NEWS_FAIL, Integer.parseInt(startPos), 0,
						new ArrayList<ArticleBean>()).sendToTarget();
			}
		}
	}

	/**
	 * 将jsonObject转化为ArticleBean
	 */
	private ArticleBean jsonToArticleBean(ArticleBean articleBean,
			JSONObject jsonObject) {
		// optInt returns 0 for a missing or non-numeric field, so the ids become the string "0" in
		// that case.
		articleBean.setBoardId(jsonObject.optInt("boardID") + "");
		articleBean.setGroupId(jsonObject.optInt("groupID") + "");
		articleBean.setWriter(jsonObject.optString("author"));
		articleBean.setReadingNum(jsonObject.optInt("readnum") + "");
		articleBean.setPostTime(jsonObject.optString("postTime"));
		articleBean.setTitle(jsonObject.optString("title"));
		articleBean.setBoardIconUrl(jsonObject.optString("headimgURL"));
		articleBean.setArticleId(jsonObject.optInt("articleID") + "");
		articleBean.setBoardName(jsonObject.optString("BoardsName"));
		articleBean.setBoardNameEn(jsonObject.optString("BoardsEngName"));

		return articleBean;
	}
}
