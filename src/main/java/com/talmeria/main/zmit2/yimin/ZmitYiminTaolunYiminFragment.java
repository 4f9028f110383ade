/*
 * Shows a paged list of one board's articles in a PullListView. onCreateView starts a background
 * load of page one, pull-to-refresh reloads page one, and reaching the end of the list loads the
 * next page. Each load runs loadData on a new thread, which parses the server's JSON into
 * ArticleBean objects and posts one message to the handler. The handler then replaces or appends
 * to articleListYimin, swaps the list footer, and on failure puts currentPage back. The
 * isDownRefreshing and isLoadMore flags keep a refresh and a load-more from starting together, and
 * onResume reloads page one when the data is over thirty minutes old.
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
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminTaolunYiminFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	/**
	 * Set by loadData on the worker thread when a load fails and read by the handler's error case,
	 * which clears it so the next load starts without a stale error.
	 */
	private WSError mWSError = null;
	private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;
	private ArrayList<ArticleBean> articleListYimin;
	private ArticleBean articleB;
	private ArrayList<ArticleBean> articleListYiminMore;
	private PullListView list;
	private TipsFactory tipsFactory;
	private Thread getTopArticleThread = null;
	/**
	 * True while a pull-to-refresh load runs; together with isLoadMore it stops a second refresh
	 * or load-more from starting until the handler clears it.
	 */
	private boolean isDownRefreshing = false;
	/**
	 * False until the first onResume finishes, so the resume that follows the initial load in
	 * onCreateView never triggers a reload.
	 */
	private boolean loadAgain;
	private long nowTime;
	/**
	 * Time of the last full load, compared in onResume against the thirty-minute limit.
	 */
	private long loadAgainTime;
	private static final int PAGE_SIZE = 20;
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * Page number to restore in the error case if a refresh or load-more fails.
	 */
	private int preCurrentPage = 1;
	/**
	 * Set by loadData when currentPage reaches pageTotal; it stops onScrollEnd from asking for
	 * more and picks the end footer instead of the loading footer.
	 */
	private boolean isEnd = false;
	private boolean isLoadMore = false;

	/**
	 * Codes 0 (first load), 1 (any failed load), 2 (refresh) and 3 (load-more) are posted by
	 * loadData; codes 5 and 6 carry a row position in obj and open that article or its writer's
	 * profile. The handler is also passed to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isEnd) {
					list.addEndFoot();
				} else {
					list.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				// Case 0 answers the initial load, so it also closes the loading dialog shown in
				// onCreateView.
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				break;
			case 1:
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							mWSError.getTip(getActivity()), Toast.LENGTH_LONG).show();
				}
				mWSError = null;
				// Undoes the page change made by onScrollEnd or onRefresh, so the next scroll asks
				// for the same page again; for example, a failed load of page 3 puts currentPage
				// back to 2.
				if (isDownRefreshing || isLoadMore) {
					currentPage = preCurrentPage;
				}
				if (isDownRefreshing) {
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;
				break;
			case 2:
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				isDownRefreshing = false;
				list.onRefreshComplete();
				break;
			case 3:
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				// Appends instead of replacing, so the rows of earlier pages stay in the list.
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListYimin);
				myArticleAdapter.notifyDataSetChanged();
				list.onUpRefreshComplete();
				isLoadMore = false;
				break;
			case 5:
				// obj holds the tapped row's index into articleListYimin; the article's ids, title
				// and counts go to PostContentActivity in a Bundle.
				int position = (Integer) msg.obj;
				articleB = articleListYimin.get(position);
				Intent i = new Intent();
				i.setClass(getActivity(), PostContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("boardId", articleB.getBoardId());
				bundle.putString("groupId", articleB.getGroupId());
				bundle.putString("title", articleB.getTitle());
				bundle.putString("replyAndRead", articleB.getReplyAndReading());
				bundle.putString("boardName", articleB.getBoardName());
				bundle.putString("articleId", articleB.getArticleId());
				bundle.putInt("flag", 1);
				i.putExtras(bundle);
				StaticString.myStartActivity(i, getActivity(), false);
				break;
			case 6:
				int position2 = (Integer) msg.obj;
				articleB = articleListYimin
						.get(position2 );
				Intent userinfo = new Intent();
				userinfo.setClass(getActivity(), FriendsInfoActivity.class);
				userinfo.putExtra("userName", articleB.getWriter());
				userinfo.putExtra("userIconUrl", articleB.getWriterImg());
				userinfo.putExtra("num_userid", "x");
				StaticString.myStartActivity(userinfo, getActivity(), false);
				break;
			default:
				break;
			}
		}

	};

	protected void createAdapter() {
		myArticleAdapter = new ZmitYiminTaolunArticleAdapter(getActivity(),
				articleListYimin, handler);
	}

	/** Makes the adapter on the first shown page, and refreshes it on later ones. */
	private void showList() {
		if (myArticleAdapter == null) {
			createAdapter();
			list.setAdapter(myArticleAdapter);
		} else {
			myArticleAdapter.setData(articleListYimin);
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
		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		// Created before the first load thread starts, because its message fills this list.
		articleListYimin = new ArrayList<ArticleBean>();
		tipsFactory.showLoadingDialog(getActivity());
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		getTopArticleThread.start();
		loadAgainTime = System.currentTimeMillis();
		return v;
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
			loadData(1);
		}
	}

	/**
	 * Synchronized, so two worker threads never fill articleListYiminMore or update pageTotal and
	 * isEnd at the same time; a later request waits for the earlier one. num sets the start index,
	 * e.g. page 3 starts at (3-1)*20+1 = 41.
	 */
	private synchronized void loadData(int num) {
		// A new list on each call, because the previous one was handed to the handler in a
		// message.
		articleListYiminMore = new ArrayList<ArticleBean>();
		JSONObject jsonObject;

		try {
			JSONObject result = lc.getYiminBoardAticleList("182", PAGE_SIZE,
					(num - 1) * PAGE_SIZE + 1, currentPage);
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
			// The server sends the text "null" when there is nothing to show. This is reported as
			// WSError.NO_DATA.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				jsonObject = (JSONObject) jsonArrayGroup.get(i);

				// optString gives an empty string for a missing key, so a missing flag counts as
				// false; only the exact text 1 sets it.
				if ("1".equals(jsonObject.optString("attflag"))) {
					articleB.setHasImage(true);
				} else {
					articleB.setHasImage(false);
				}
				if ("1".equals(jsonObject.optString("stick"))) {
					articleB.setSticked(true);
				} else {
					articleB.setSticked(false);
				}
				articleB.setArticleType(jsonObject
						.optString("flagtype"));
				articleB
						.setWriterImg(jsonObject.optString("headimgURL"));
				articleB.setBoardId(jsonObject.optString("boardID"));
				articleB.setGroupId(jsonObject.optString("groupID"));
				articleB.setArticleId(jsonObject.optString("articleID"));
				articleB.setTitle(jsonObject.optString("title"));
				articleB.setBoardName(jsonObject.optString("BoardsName"));
				articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
				articleB.setPostTime(jsonObject.optString("postTime"));
				articleB.setBoardIconUrl(jsonObject.optString("boardicon"));
				articleB.setPicName(jsonObject.optString("picname"));
				articleB.setWriter(jsonObject.optString("author"));
				// Stored as replies/reads; for example, 3 replies and 120 reads give 3/120.
				articleB.setReplyAndReading(jsonObject.optString("replyNum")
						+ "/" + jsonObject.optString("readnum"));
				articleListYiminMore.add(articleB);
			}
			// Ceiling division of the total article count by PAGE_SIZE: 45 articles give 45/20 + 1
			// = 3 pages, 40 give exactly 2. optInt yields 0 if the key is missing.
			int articlecount = result.optInt("articleCount");
			if (articlecount % PAGE_SIZE == 0) {
				pageTotal = articlecount / PAGE_SIZE;
			} else {
				pageTotal = articlecount / PAGE_SIZE + 1;

			}
			// The last page counts as reached only when currentPage equals pageTotal exactly.
			if (currentPage == pageTotal) {
				isEnd = true;
			} else {

				isEnd = false;
			}
			
		} catch (JSONException e) {
			// JSON and HTTP parse errors are both reported as WSError.PARSE, so the handler shows
			// the same kind of tip for both.
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// Each call posts exactly one message, and that message's case is what clears the refresh
		// or load-more flag again.
		if (mWSError == null) {
			// A refresh or the first load replaces the list. Load-more appends to it.
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListYiminMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListYiminMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListYiminMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScrollEnd() {
		// Ignored while a load runs or after the last page. The footer is shown and the page
		// advanced before the thread starts, and preCurrentPage keeps the old page for the error
		// case.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			list.addFoot();
			preCurrentPage = currentPage;
			currentPage++;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads currentPage when the thread runs, which is the value just incremented
					// by onScrollEnd.
					loadData(currentPage);
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		// Starts only when no load is in progress; currentPage goes back to 1 because a refresh
		// reloads from the first page.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			currentPage = 1;
			reFresh();
		}
	}

	private void reFresh() {
		// Set before the thread starts, so loadData sends its result as message 2, and the guards
		// in onScrollEnd and onRefresh see a load in progress.
		isDownRefreshing = true;
		Log.e("---------------->", "cccccccccccccc");
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(1);
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// reload when the list is older than 30 minutes
			if (nowTime - loadAgainTime > 1000 * 60 * 30 && !isLoadMore && !isDownRefreshing) {
				// Shows the refresh header as if the user had pulled, then takes the same path as
				// onRefresh; the timer restarts from now.
				list.loading();
				preCurrentPage = currentPage;
				currentPage = 1;
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}

}
