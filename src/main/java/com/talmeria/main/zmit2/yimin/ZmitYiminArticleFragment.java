/*
 * Shows a paged list of articles in a PullListView and loads each page from LogicProxy on a
 * background thread. loadData parses one page into new ArticleBeans and posts message 0 to append
 * it, 2 to replace the list after a pull refresh, or 1 on failure. The handler updates the adapter
 * through showList and advances currentPage. The loader threads and the UI thread share the
 * isLoadMore and isDownRefreshing flags, which stop a pull refresh from starting while a footer
 * load runs. Message 3, posted by the adapter on a row tap, opens NewsContentActivity for that
 * article.
 */
package com.talmeria.main.zmit2.yimin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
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

public class ZmitYiminArticleFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private static final String SCREEN_NAME = "ImmigrantListView_ColumnistArticleList";
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;

	private ArrayList<ArticleBean> articleListLaw;
	private ZmitYiminArticleAdapter myArticleAdapter = null;

	/**
	 * False until the first onResume, so the load started in onCreateView is not repeated on the
	 * first resume.
	 */
	private boolean loadAgain;
	private long nowTime;
	/**
	 * Time in milliseconds of the last full load, compared in onResume.
	 */
	private long loadAgainTime;

	private TipsFactory tipsFactory;

	private PullListView list;
	private ArticleBean articleB;

	private Thread getTopArticleThread = null;

	/**
	 * Set by reFresh and read by loadData on the loader thread to choose message 2 over 0;
	 * messages 1 and 2 clear it.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * Set when a footer load starts and cleared by messages 0 and 1; while it is true, reFresh and
	 * footer taps do nothing.
	 */
	private boolean isLoadMore = false;

	/**
	 * Next page to request. Messages 0 and 2 increment it. A pull refresh resets it to 0 before
	 * loading page 0.
	 */
	private int currentPage = 0;

	protected void createAdapter() {
		// 创建adapter
		myArticleAdapter = new ZmitYiminArticleAdapter(getActivity(),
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_yimin_article_layout, null);

		list = (PullListView) view.findViewById(R.id.listview_yimin);
		list.setDividerHeight(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setFadingEdgeLength(0);

		// 准备数据
		articleListLaw = new ArrayList<ArticleBean>();

		// Messages 0 and 1 dismiss this dialog.
		tipsFactory.showLoadingDialog(getActivity());

		// The first page is requested off the UI thread because loadData blocks on the network.
		getTopArticleThread = new Thread(new getYiminArticleRunnable());
		getTopArticleThread.start();
		loadAgainTime = System.currentTimeMillis();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(getActivity(), SCREEN_NAME);

		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 1800000 ms is 30 minutes: a resume 31 minutes after the last load refreshes, and one
			// after 10 minutes does not. loadAgainTime is restamped even when reFresh skips the
			// load because a footer load is running.
			if (nowTime - loadAgainTime > 1800000) {
				list.loading();
				reFresh();
				loadAgainTime = nowTime;
			}
		}

		loadAgain = true;
	}

	/** Loads currentPage on a new thread; loadData reports to the handler. */
	private void loadCurrentPage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(currentPage);
			}
		}).start();
	}

	/**
	 * This does the network request on the calling thread, then reports the outcome to the
	 * handler, which merges the page. Each call fills its own articleListLawMore.
	 */
	private void loadData(int pageNum) {
		ArrayList<ArticleBean> articleListLawMore = new ArrayList<ArticleBean>();
		WSError error = null;
		try {
			JSONObject result = lc.requestYiminArticle("0211", pageNum);

			// getString throws JSONException if "data" is missing, which becomes WSError.PARSE and
			// then message 1.
			String dataString = result.getString("data");
			Log.e("data", result.toString());
			// The server sends the literal string "null" when there is no data. That is turned
			// into WSError.NO_DATA.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}

			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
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
				// optString returns "" for a missing "picname", so the URL then ends in "images/".
				articleB.setLawIconUrl(StaticString.BASE_URL + "/yimin/" + "images/"
						+ jsonObject.optString("picname"));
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
		// The error of this load is kept locally, so other loads do not see it.
		if (error == null) {

			// The flag is read when the load finishes. A pull refresh started during an ordinary
			// load therefore turns that load's result into a replacing message 2.
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListLawMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListLawMore).sendToTarget();
			}

		} else {
			// The error is not passed on. currentPage stays unchanged, so the next footer load
			// asks for the same page again.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScrollEnd() {
		Log.e("yiminArticle", "onScrollEnd--->ok");
		// Reaching the end starts a load only when the list reports isBottomLoading; otherwise the
		// footer tap below starts it.
		if (list.isBottomLoading) {
			isLoadMore = true;
			loadCurrentPage();
		}
		// A new footer listener replaces the previous one on every scroll end.
		list.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap while a page is loading would request the same page again.
				if (isLoadMore) {
					return;
				}
				isLoadMore = true;
				list.footerIsLoading();
				loadCurrentPage();
			}
		});
	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	private void reFresh() {
		// A pull refresh is ignored while a footer load runs, so two loads never post results into
		// the list at once.
		if (!isLoadMore) {
			isDownRefreshing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// currentPage is reset on the loader thread just before page 0 is requested,
					// and message 2 then sets it to 1.
					currentPage = 0;
					loadData(currentPage);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// For example, the first load of page 0 appends its rows and sets currentPage to 1. A
			// footer load then fetches page 1, appends it and sets currentPage to 2.
			case 0:
				articleListLaw.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();

				if (isLoadMore) {
					isLoadMore = false;
				}
				list.onRefreshComplete();
				list.onUpRefreshComplete();
				currentPage++;
				list.footerLoadfinished();
				list.addFoot();
				tipsFactory.dismissLoadingDialog();

				break;
			// Both flags are cleared here.
			case 1:
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				if (isLoadMore) {
					isLoadMore = false;
				}
				list.onRefreshComplete();
				list.onUpRefreshComplete();
				tipsFactory.dismissLoadingDialog();
				break;
			// This creates the adapter if no earlier message 0 has created it.
			case 2:
				list.onRefreshComplete();
				// The same list object is cleared and refilled, so the adapter keeps its list and
				// showList only needs to notify it.
				articleListLaw.clear();
				articleListLaw.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				currentPage++;
				isDownRefreshing = false;
				break;
			case 3:
				// The position comes from the adapter's tap listener and indexes articleListLaw,
				// the list the adapter shows.
				final int position = (Integer) msg.obj;
				articleB = articleListLaw.get(position);
				Intent i = new Intent();
				i.setClass(getActivity(), NewsContentActivity.class);

				i.putExtra("boardId", articleB.getBoardId());
				i.putExtra("groupId", articleB.getGroupId());
				i.putExtra("articleId", articleB.getArticleId());
				Log.e("ZmitYiminArticleFragmen", articleB.getBoardId() + " "
						+ articleB.getGroupId() + " " + articleB.getArticleId());
				i.putExtra("yimin", true);
				StaticString.myStartActivity(i, getActivity(), false);

				break;

			}
		}
	};

	class getYiminArticleRunnable implements Runnable {

		public void run() {
			loadData(0);
		}
	}

}
