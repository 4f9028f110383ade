/*
 * Shows a paged list of articles from one board in a pull-to-refresh list, loading pages of 20 on
 * background threads. Each load runs loadData, which parses the JSON reply into ArticleBean
 * objects, works out the page count and posts a message to the handler. The handler replaces or
 * extends articleListYimin and sets the list footers. The isDownRefreshing and isLoadMore flags
 * choose which message loadData sends and keep a refresh and a page load from starting together.
 * preCurrentPage lets a failed load restore currentPage. Messages 5 and 6 open an article or its
 * writer's profile.
 */
package com.talmeria.main.zmit2.yimin;

import android.app.ProgressDialog;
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
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitYiminTaolunOverseasLifeFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private PullListView list;
	private LogicProxy lc = new LogicProxy();
	/**
	 * articleListYimin is the list the adapter shows; articleListYiminMore is rebuilt on each
	 * loadData call and handed to the handler as msg.obj.
	 */
	private ArrayList<ArticleBean> articleListYimin, articleListYiminMore;
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private ArticleBean articleB;
	private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;
	private Thread getTopArticleThread = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Set in reFresh and cleared when message 2 or 1 is handled.
	 */
	private boolean isDownRefreshing = false;

	/**
	 * loadAgain stays false until the first onResume has run, so the first resume never reloads;
	 * loadAgainTime is when the last full load began.
	 */
	private boolean loadAgain;
	private long loadAgainTime, nowTime;

	private static final int PAGE_SIZE = 20;
	/**
	 * Stays -1 until the first reply gives an article count.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * Holds currentPage from before the latest refresh or page load, so message 1 can put it back.
	 */
	private int preCurrentPage = 1;
	private boolean isEnd = false;
	private boolean isLoadMore = false;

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

		// Created once here; message 1 closes it after a failed load.
		progressDialog = new ProgressDialog(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		// 获取list.
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		// 设定刷新的listener.
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		// 实例化各种内部类中用到的新变量.
		articleListYimin = new ArrayList<ArticleBean>();
		// 开启线程拿数据.
		getTopArticleThread = new Thread(new getTopArticleRunnable());
		// The first load runs with neither flag set, so success sends message 0.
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

	/**
	 * Synchronized, so a second load on this fragment waits for the running one; mWSError and
	 * jsonArrayGroup are shared with it.
	 */
	private synchronized void loadData(int pageNum) {
		articleListYiminMore = new ArrayList<ArticleBean>();
		try {

			// The start index is one-based: for pageNum 3 it is (3 - 1) * 20 + 1 = 41. The last
			// argument is currentPage rather than pageNum.
			JSONObject result = lc.getYiminBoardAticleList(
					"69", PAGE_SIZE,
					(pageNum - 1) * PAGE_SIZE + 1, currentPage);
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
			// A reply whose data is the literal text "null" is treated as no data and ends as
			// message 1 through the WSError catch below.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", WSError.NO_DATA);
			}
			jsonArrayGroup = new JSONArray(dataString);
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
				// Only the text "1" sets a flag; a missing key gives an empty string from
				// optString and so false.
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
				articleB.setArticleType(jsonObject.optString("flagtype"));
				articleB.setWriterImg(jsonObject.optString("headimgURL"));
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
				// Joined as replies, a slash, then reads, for example "5/120".
				articleB.setReplyAndReading(jsonObject.optString("replyNum")
						+ "/" + jsonObject.optString("readnum"));
				articleListYiminMore.add(articleB);
			}

			// Rounds up: 41 articles give 41 / 20 = 2 with remainder 1, so 3 pages; 40 give
			// exactly 2. A missing count reads as 0 and gives 0 pages.
			int articlecount = result.optInt("articleCount");
			if (articlecount % PAGE_SIZE == 0) {
				pageTotal = articlecount / PAGE_SIZE;
			} else {
				pageTotal = articlecount / PAGE_SIZE + 1;
			}
			// Compares currentPage, not pageNum, so with 0 pages isEnd stays false.
			if (currentPage == pageTotal) {
				isEnd = true;
			} else {
				isEnd = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The error waits in mWSError until message 1 shows it and clears it.
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// Which message is sent depends on the running mode: 2 replaces the list for a pull
		// refresh, 3 appends a loaded page, 0 replaces it with the first load.
		if (mWSError == null) {
			// 放回消息队列，主线程处理
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListYiminMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListYiminMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListYiminMore).sendToTarget();
			}
		} else {
			// Message 1 carries no list; the handler reads mWSError instead.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScrollEnd() {
		// 在listainer中处理更新.
		if (!isDownRefreshing) {
			// isLoadMore lets only one page load run at a time; it is cleared when message 3 or 1
			// is handled.
			if (!isEnd && !isLoadMore) {
				isLoadMore = true;
				list.addFoot();
				// currentPage is raised before the thread starts, and the thread reads the field
				// when it runs.
				preCurrentPage = currentPage;
				currentPage++;
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadData(currentPage);
					}
				}).start();
			}

		}

	}

	@Override
	public void onRefresh() {
		// 在listainer中处理更新.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			// A refresh always restarts from page 1, and the list is replaced on success.
			currentPage = 1;
			reFresh();
		}
	}

	private void reFresh() {
		// 新开一个线程.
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
			// 30 * 60 * 1000 = 1,800,000 ms, so a resume reloads only after thirty minutes since
			// the last full load.
			if ((nowTime - loadAgainTime) > 30 * 60 * 1000 && !isLoadMore && !isDownRefreshing) {
				list.loading();
				preCurrentPage = currentPage;
				currentPage = 1;
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}

	/**
	 * Built with the looper of the thread that creates the fragment, so the cases below run there
	 * and not on the loader threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 成功
			case 0:
				// Replaces rather than appends, since this answers a first-page load.
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				if (isEnd) {
					list.addEndFoot();
				} else {
					list.addFoot();
				}
				// The adapter is built on the first successful load or refresh; message 3 expects
				// it to exist already.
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
				StaticString.closeDialog(progressDialog);
				if (isDownRefreshing || isLoadMore) {
					// A failed page load from page 3 had raised currentPage to 4; this puts it
					// back to 3, so the next scroll asks for page 4 again.
					currentPage = preCurrentPage;
				}
				if (isDownRefreshing) {
					list.onRefreshComplete();
				}
				isDownRefreshing = false;
				isLoadMore = false;
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							mWSError.getTip(getActivity()), Toast.LENGTH_LONG).show();
				}
				// loadData never clears mWSError itself, so without this every later load would be
				// reported as a failure.
				mWSError = null;
				break;
			// 下拉刷新成功
			case 2:
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onRefreshComplete();
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				isDownRefreshing = false;
				break;
			// 上拉加载成功
			case 3:
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onUpRefreshComplete();
				// Appends the new page after the rows already shown.
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListYimin);
				myArticleAdapter.notifyDataSetChanged();
				isLoadMore = false;
				break;
			case 5:
				// 去楼主
				int position1 = (Integer) msg.obj;
				// The position in msg.obj indexes articleListYimin, the list the adapter shows.
				articleB = articleListYimin.get(position1);
				Intent i = new Intent();
				i.setClass(getActivity(),
						PostContentActivity.class);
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
				// 去用户空间
				int position2 = (Integer) msg.obj;
				articleB = articleListYimin.get(position2);
				Intent userinfo = new Intent();
				userinfo.setClass(getActivity(),
						FriendsInfoActivity.class);
				userinfo.putExtra("userName", articleB.getWriter());
				userinfo.putExtra("userIconUrl", articleB.getWriterImg());
				// userid 传占位值
				userinfo.putExtra("num_userid", "x");
				StaticString.myStartActivity(userinfo, getActivity(), false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used only for the first load started in onCreateView.
	 */
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(1);
		}
	}

}
