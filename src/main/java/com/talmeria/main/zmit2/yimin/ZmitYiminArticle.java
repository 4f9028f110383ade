/*
 * Shows a paged list of articles requested with the fixed code "0211", with pull-down refresh,
 * load-more at the scroll end, and a reload on resume after 30 minutes. Every load runs loadData
 * on a new thread, which parses one page into ArticleBean objects and posts to the handler.
 * Message 0 appends a page, 2 replaces the list after a refresh, and 1 reports the error. The
 * flags isDownRefreshing and isLoadMore choose the message and keep the two kinds of load apart,
 * and currentPage holds the next page number. Message 3, which carries a list position, opens that
 * article.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminArticle extends Activity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	
	private LogicProxy lc;
	/**
	 * Written by whichever worker thread is loading, and used only inside loadData.
	 */
	private JSONArray jsonArrayGroup;
	
	private ArrayList<ArticleBean> articleListLaw;
	/**
	 * The article last opened by message 3.
	 */
	private ArticleBean articleB;
	
	private TipsFactory tipsFactory;
	private PullListView list;	
	private ZmitYiminArticleAdapter myArticleAdapter;
	private Thread getTopArticleThread;
	private boolean isDownRefreshing;
	private boolean isLoadMore;
	private int currentPage;
	/**
	 * False until the first onResume has finished, so the resume that follows onCreate does not
	 * reload.
	 */
	private boolean loadAgain;	
	private long loadAgainTime, nowTime;

	// 生成adapter
	protected void createAdapter() {
		// The handler is passed so the adapter can post messages to it, such as a position for
		// case 3.
		myArticleAdapter = new ZmitYiminArticleAdapter(this,
				articleListLaw, handler);
	}

	/** Makes the adapter on the first shown page, and refreshes it on later ones. */
	private void showList() {
		if (myArticleAdapter == null) {
			createAdapter();
			list.setAdapter(myArticleAdapter);
		} else {
			myArticleAdapter.setData(articleListLaw);
			myArticleAdapter.notifyDataSetChanged();
		}
	}
	
	public ZmitYiminArticle(){
		super();
		lc = new LogicProxy();
		jsonArrayGroup = null;
		myArticleAdapter = null;
		getTopArticleThread = null;
		isDownRefreshing = false;
		isLoadMore = false;
		currentPage = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_yimin_article_layout);
		tipsFactory = TipsFactory.getInstance();
		list = (PullListView) findViewById(R.id.listview_yimin);			
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setFadingEdgeLength(0);
		articleListLaw = new ArrayList<ArticleBean>();
		// 直接开始加载第一页的文章内容
		tipsFactory.showLoadingDialog(this);
		// Runs loadData(0) with isDownRefreshing false, so a successful first page arrives as
		// message 0.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
		loadAgainTime = System.currentTimeMillis();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(0);
		}
	}

	private void loadData(int pg) {
		ArrayList<ArticleBean> articleListLawMore = new ArrayList<ArticleBean>();		
		WSError error = null;
		try {
			JSONObject result = lc.requestYiminArticle("0211", pg);
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				// optString returns an empty string for a missing key, so a missing field never
				// fails the parse; only a missing "data" or malformed JSON does.
				articleB.setBoardId(jsonObject.optString("boardID"));
				articleB.setGroupId(jsonObject.optString("groupID"));
				articleB.setArticleId(jsonObject.optString("articleID"));
				articleB.setTitle(jsonObject.optString("title"));
				articleB.setBoardName(jsonObject.optString("BoardsName"));
				articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
				articleB.setPostTime(jsonObject.optString("posttime"));
				articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
				articleB.setWriter(jsonObject.optString("author"));
				articleB.setReadingNum(jsonObject.optString("readNum"));
				articleB.setReplyNum(jsonObject.optString("relyNum"));
				articleB.setBigpicName(jsonObject.optString("bigpicname"));
				articleB.setPicName(jsonObject.optString("picname"));
				// For example, picname "a.jpg" gives BASE_URL + "/yimin/images/a.jpg".
				articleB.setLawIconUrl(StaticString.BASE_URL+"/yimin/images/"+jsonObject.optString("picname"));
				articleListLawMore.add(articleB);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			error = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			error = e;
		}
		if (error == null) {
			// The flag is read only after the request finishes, so a refresh started during this
			// load still gets its result treated as message 2.
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListLawMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListLawMore).sendToTarget();
			}
		} else {
			handler.obtainMessage(1, error).sendToTarget();
		}
	}
	
	private Handler handler = new Handler() {			
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			// 加载成功的处理
			case 0:				
				articleListLaw.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				// currentPage, the next page to request, advances only after a page succeeds;
				// case 2 advances it past the refreshed first page.
				if (isLoadMore) {					
					isLoadMore = false;
				}
				// 成功后自动更新页数
				currentPage++;
				// 进行全局状态下的头尾标记的重设
				list.addFoot();
				list.onRefreshComplete();
				list.onUpRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				break;
			// 警告提示框处理，根据是否所在为更新头计数的加载进行对应的错误处理
			case 1:
				// Both flags are cleared so the next refresh or load-more can start. currentPage
				// is unchanged, so the failed page is requested again.
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				// 重置“更多”加载的标记
				if (isLoadMore) {
					isLoadMore = false;
				}
				list.onRefreshComplete();
				list.onUpRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(ZmitYiminArticle.this,
						((WSError) msg.obj).getTip(ZmitYiminArticle.this), Toast.LENGTH_LONG)
						.show();
				break;			
			// 下拉刷新后更新adapter的数据
			case 2:				
				// Unlike case 0, this completes only the pull-down header and does not dismiss the
				// loading dialog.
				list.onRefreshComplete();
				articleListLaw.clear();
				articleListLaw.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				currentPage++;
				isDownRefreshing = false;
				break;			
			case 3:
				// The position indexes articleListLaw, the same list the adapter was given.
				int position = (Integer)msg.obj;
				articleB = articleListLaw.get(position);
				Intent i = new Intent();
				i.setClass(ZmitYiminArticle.this, NewsContentActivity.class);
				i.putExtra("boardId", articleB.getBoardId());
				i.putExtra("groupId", articleB.getGroupId());
				i.putExtra("articleId", articleB.getArticleId());
				i.putExtra("yimin", true);
				StaticString.myStartActivity(i, ZmitYiminArticle.this, false);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onScrollEnd() {
		// Load-more is ignored during a refresh and refresh is ignored during load-more, so only
		// one kind of load changes the list at a time. Here loadData runs on a new thread.
		if (!isDownRefreshing && !isLoadMore) {
			isLoadMore = true;
			// Copied before the thread starts, so the thread requests the page that was next at
			// the moment of the scroll.
			final int page = currentPage;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData(page);
				}
			}).start();
		}		
	}

	@Override
	public void onRefresh() {
		reFresh();		
	}
	
	private void reFresh() {
		if (!isLoadMore) {
			isDownRefreshing = true;
			Log.e("---------------->", "cccccccccccccc");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reset on the worker thread, just before page 0 is requested.
					currentPage = 0;
					loadData(currentPage);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 超过30分钟重新加载
			if (nowTime - loadAgainTime > 1800000) {
				list.loading();
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}
}
