/*
 * Shows a paged list of board articles in a pull-to-refresh list, fetching each page on a
 * background thread and passing the results to a main-thread Handler. onCreateView starts the
 * first load of page 1. Pulling down goes back to page 1, scrolling to the end asks for the next
 * page, and resuming after more than thirty minutes refreshes. loadData turns the JSON reply into
 * ArticleBean objects, works out the page count, and posts message 0, 2 or 3 depending on the
 * isDownRefreshing and isLoadMore flags, or message 1 on error. The same handler is given to the
 * adapter, and messages 5 and 6 carry a row position that opens that article or its author.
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

public class ZmitYiminTaolunVisaFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	/**
	 * Used both for the request offset in loadData and for turning the server's article count into
	 * pageTotal.
	 */
	private static final int PAGE_SIZE = 20;
	private ZmitYiminTaolunArticleAdapter myArticleAdapter = null;
	/**
	 * The list the adapter shows; the handler replaces its contents on a load or refresh and
	 * appends to it on load-more.
	 */
	private ArrayList<ArticleBean> articleListYimin;
	/**
	 * The batch parsed by one loadData call, sent to the handler as the message object.
	 */
	private ArrayList<ArticleBean> articleListYiminMore;
	private Thread getTopArticleThread = null;
	private ProgressDialog progressDialog = null;
	private boolean isDownRefreshing = false;
	private ArticleBean articleB;
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * The page number from before a load-more or refresh, restored by message 1 if that request
	 * fails.
	 */
	private int preCurrentPage = 1;
	/**
	 * True once currentPage reaches pageTotal; while set, onScrollEnd requests nothing more.
	 */
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private PullListView list;
	/**
	 * Time of the last automatic reload, checked in onResume against a thirty-minute gap.
	 */
	private long loadAgainTime;
	private long nowTime;
	private boolean loadAgain;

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
		// Only message 1 closes this dialog; nothing here shows it.
		progressDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		list = (PullListView) v.findViewById(R.id.listview_yimin);
		list.setFadingEdgeLength(0);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		articleListYimin = new ArrayList<ArticleBean>();
		// Both flags are still false, so this first load reports back as message 0.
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

	// 加载数据.pageNum 当前页数
	private synchronized void loadData(int pageNum) {
		// A new list on each call, so the list already handed to the handler is not changed by the
		// next load.
		articleListYiminMore = new ArrayList<ArticleBean>();
		try {
			// The offset is 1-based: page 3 with 20 per page asks from item (3 - 1) * 20 + 1 = 41.
			JSONObject result = lc.getYiminBoardAticleList("306",
					PAGE_SIZE, (pageNum - 1) * PAGE_SIZE+1,currentPage);
			String dataString = result.getString("data");
			Log.e("---------------->", dataString);
			if (dataString != "null") {
				jsonArrayGroup = new JSONArray(dataString);
			} else {
				mWSError = new WSError("NO DATA", WSError.NO_DATA);
				throw mWSError;
			}
			for (int i = 0; i < jsonArrayGroup.length(); i++) {
				ArticleBean articleB = new ArticleBean();
				JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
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
				articleB.setReplyAndReading(jsonObject.optString("replyNum")
						+ "/" + jsonObject.optString("readnum"));
				articleListYiminMore.add(articleB);
			}
			// Rounds the page count up: 45 articles give 45 / 20 + 1 = 3 pages, 40 give exactly 2.
			// A count of 0 gives 0 pages, so isEnd stays false.
			int articlecount = result.optInt("articleCount");
			if (articlecount % PAGE_SIZE == 0) {
				pageTotal = articlecount / PAGE_SIZE;
			} else {
				pageTotal = articlecount / PAGE_SIZE + 1;
			}
			// Compares currentPage, which callers set before starting the thread, not the pageNum
			// argument.
			if (currentPage == pageTotal) {
				isEnd = true;
			} else {
				isEnd = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), WSError.PARSE);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// A refresh reports as 2, a load-more as 3, and the first load as 0. The flags are cleared
		// only in the handler, after the message arrives.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, articleListYiminMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, articleListYiminMore).sendToTarget();
			} else {
				handler.obtainMessage(0, articleListYiminMore).sendToTarget();
			}
		} else {
			// mWSError stays set so message 1 can show its tip, then message 1 clears it for the
			// next load.
			handler.sendEmptyMessage(1);
		}
	}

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
				// The adapter is created only on the first successful load or refresh. Case 3 uses
				// it without a null check.
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				break;
			case 1:
				// On failure the footer is set from isEnd as left by the last successful load.
				if (isEnd) {
					list.removeFoot();
					list.addEndFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				StaticString.closeDialog(progressDialog);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), mWSError.getTip(getActivity()),
							Toast.LENGTH_LONG).show();
				}
				mWSError = null;
				// Rolls back the page advanced by onScrollEnd or reset by onRefresh, so the next
				// scroll asks for the same page again.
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
				list.onRefreshComplete();
				// A refresh replaces the whole list with page 1.
				articleListYimin.clear();
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				showList();
				isDownRefreshing = false;
				break;
			case 3:
				if (isEnd) {
					list.addEndFoot();
					list.removeFoot();
				} else {
					list.removeEndFoot();
					list.addFoot();
				}
				list.onUpRefreshComplete();
				// Load-more appends the new page after the rows already shown.
				articleListYimin.addAll((ArrayList<ArticleBean>) msg.obj);
				myArticleAdapter.setData(articleListYimin);
				myArticleAdapter.notifyDataSetChanged();
				isLoadMore = false;
				break;
			case 5:// 帖子内容跳转
				// The object is an Integer row index into articleListYimin, so it must still be in
				// range when the message arrives.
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
			case 6:// 用户信息界面跳转
				// Same row lookup as message 5, but opens the author's profile with the writer's
				// name and image URL.
				int positionUserInfo = (Integer) msg.obj;
				articleB = articleListYimin.get(positionUserInfo);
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

	@Override
	public void onScrollEnd() {
		// Allows one request at a time and none after the last page.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			list.addFoot();
			// Saved before the increment so message 1 can undo it; from page 2 this loads page 3,
			// starting at item 41.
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

	@Override
	public void onRefresh() {
		// Ignored while another load is running, so the two flags are never both set by this
		// class.
		if (!isLoadMore && !isDownRefreshing) {
			preCurrentPage = currentPage;
			currentPage = 1;
			reFresh();
		}
	}

	// 刷新
	private void reFresh() {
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
		// loadAgain is false on the first resume after creation, so the load started in
		// onCreateView is not repeated.
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 30 * 60 * 1000 = 1,800,000 ms, thirty minutes since loadAgainTime.
			if (nowTime - loadAgainTime > 30 * 60 * 1000 && !isLoadMore && !isDownRefreshing) {
				list.loading();
				preCurrentPage = currentPage;
				currentPage = 1;
				reFresh();
				// Resets the timer only when a reload actually starts.
				loadAgainTime = nowTime;
			}
		}
		loadAgain = true;
	}

	/**
	 * Runs the initial page-1 load started from onCreateView.
	 */
	class getTopArticleRunnable implements Runnable {
		@Override
		public void run() {
			loadData(1);
		}
	}
}
