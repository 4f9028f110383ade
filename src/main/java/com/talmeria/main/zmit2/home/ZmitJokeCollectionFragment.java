/*
 * Shows the user's saved articles in a pull-to-refresh, load-more XListView and lets each one be
 * opened or removed. Refresh and load-more set page and call refreshDatas. When offline, that
 * method posts code 6, which shows the loading overlay and starts a 10-second no-network timer.
 * Otherwise it starts a GetJokeRunnable, which fetches one page on a worker thread and posts code
 * 8. The main-thread handler then merges the page into jokeDatas, the list the adapter also holds,
 * and sets the footer state. Removal sends the cancel request on a worker thread, which answers
 * with code 3 or 4.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.adapter.JokeFavAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.news.BeautyPicsContent;
import com.talmeria.main.zmit2.news.NewsContentActivity;
import com.talmeria.main.zmit2.news.NewsJokeContent;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

import org.apache.http.ParseException;
import org.json.JSONObject;

public class ZmitJokeCollectionFragment extends Fragment implements
		IXListViewRefreshListener, IXListViewLoadMore {

	private RelativeLayout ll_loading;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;

	/**
	 * Stays true until the first page of data is applied, so onActivityCreated starts a refresh
	 * only before any data has loaded.
	 */
	private boolean isFirstIn = true;
	protected Thread getJokeThread = null;

	private ArticleBean articleB;

	/**
	 * The page requested last. onRefresh resets it to 1 and onLoadMore raises it before the
	 * request, so a failed load-more still advances it.
	 */
	private int page;
	/**
	 * Only used as the single element of the "list" extra for board "603"; onCreate creates it
	 * empty.
	 */
	private ArrayList<ArticleBean> data;

	private JokeFavAdapter jokeAdapter;
	/**
	 * The same list instance is given to JokeFavAdapter, so changing it and then calling
	 * notifyDataSetChanged updates the rows. The shown code changes it only inside the handler.
	 */
	private List<ArticleBean> jokeDatas;

	private LogicProxy lc;
	private View view;
	private XListView mXListView;
	private static final int PAGE_SIZE = 38;
	/**
	 * Set by GetJokeRunnable on a worker thread when a page comes back empty; cleared by onRefresh
	 * and read in loadJokeDatas.
	 */
	private boolean noMoreData = false;
	protected DatasFactory datasFactory;
	private static final int LOAD_HAS_NO_NET = 0;
	private Timer noNetTimer;

	/**
	 * Built without a Looper argument, so it runs on the thread that created the fragment. Worker
	 * threads post here so that views are touched only on that thread. Codes 2 and 5 are not sent
	 * in this class and carry a list position in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:// 取消收藏成功
				// obj is the item whose cancel succeeded, so a later choice of articleB does not
				// change which item goes.
				jokeDatas.remove(msg.obj);
				jokeAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "取消收藏成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(), "取消收藏失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:// 当下拉刷新的时候没网络时
				ll_loading.setVisibility(View.VISIBLE);
				loadNoNet();
				mXListView.stopRefresh();
				break;
			case 8:// 下拉刷新的时候有网络并刷新完列表数据
				loadJokeDatas(msg);
				break;
			case 5: {
				// The position indexes jokeDatas as it is now, so the list must not have shrunk
				// since the message was sent.
				int position = (Integer) msg.obj;
				articleB = jokeDatas.get(position);
				// Picks the screen by board id and calls getBoardId().equals, so a null board id
				// throws here. All three branches pass flag "2" and request code 100.
				if (articleB.getBoardId().equals("603")) {
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					ArrayList list = new ArrayList();
					list.add(data);
					bundle.putString("title", articleB.getTitle());
					bundle.putParcelableArrayList("list", list);
					bundle.putString("boardId", articleB.getBoardId());
					bundle.putString("articleId", articleB.getArticleId());
					bundle.putString("groupId", articleB.getGroupId());
					bundle.putString("flag", "2");
					i.putExtras(bundle);
					i.setClass(getActivity(), BeautyPicsContent.class);
					startActivityForResult(i, 100);
					break;
				} else if (articleB.getBoardId().equals("601")) {
					Intent i = new Intent();
					i.setClass(getActivity(), NewsJokeContent.class);
					i.putExtra("boardId", articleB.getBoardId());
					i.putExtra("articleId", articleB.getArticleId());
					i.putExtra("groupId", articleB.getGroupId());
					i.putExtra("flag", "2");
					startActivityForResult(i, 100);
					break;
				}
				Intent i = new Intent();
				i.setClass(getActivity(), NewsContentActivity.class);
				i.putExtra("boardId", articleB.getBoardId());
				i.putExtra("articleId", articleB.getArticleId());
				i.putExtra("groupId", articleB.getGroupId());
				i.putExtra("flag", "2");
				startActivityForResult(i, 100);
				break;
			}
			case 2: {
				int position = (Integer) msg.obj;
				// Records the tapped item in articleB, which deleteThisArticle copies before its
				// worker thread starts.
				articleB = jokeDatas.get(position);
				deleteThisArticle();
				break;
			}
			}
		}
	};

	private void loadJokeDatas(Message msg) {
		// Uses the page carried in arg1, not the field, so the response is applied as the page it
		// was requested for.
		int page = msg.arg1;
		// Stops a pending no-network toast from appearing once data has arrived.
		if (noNetTimer != null) {
			noNetTimer.cancel();
			noNetTimer = null;
		}
		ll_loading.setVisibility(View.GONE);
		// Page 1 replaces the list and later pages append. For example, a refresh with 10 items
		// leaves 10, and a page 2 with 10 more makes 20.
		if (page == 1)
			jokeDatas.clear();

		@SuppressWarnings("unchecked")
		List<ArticleBean> articleBeans = (List<ArticleBean>) msg.obj;
		for (ArticleBean articleBean : articleBeans) {
			jokeDatas.add(articleBean);
		}
		Log.e("msgjoke", "进来了" + jokeDatas);
		if (jokeDatas == null) {
			jokeAdapter = new JokeFavAdapter(getActivity(), jokeDatas, handler);
			mXListView.setAdapter(jokeAdapter);
		} else {
			jokeAdapter.notifyDataSetChanged();
		}

		// A first page of 1 to 4 items removes the footer.
		if (jokeDatas.size() > 0 && jokeDatas.size() < 5 && page == 1) {
			mXListView.removeFootView();
		}

		// Once an empty page has been seen, the end footer is shown instead of just ending the
		// load-more spinner.
		if (noMoreData) {
			mXListView.addFootViewEnd();
		} else {
			mXListView.stopLoadMore();
		}

		mXListView.stopRefresh();
		isFirstIn = false;
	}

	private void deleteThisArticle() {
		// Copied into a final local so the worker thread cancels the item chosen now, even if
		// articleB is reassigned later.
		final ArticleBean article = articleB;
		new Thread(new Runnable() {

			@Override
			public void run() {
				deleteArticleCollection(article);
			}
		}).start();
	}

	private void deleteArticleCollection(ArticleBean article) {
		try {
			// A "result" of "1" counts as success. ParseException and WSError are only printed and
			// post no message, so no toast appears in those cases.
			JSONObject json = lc.cancleCollection("1004", article.getFavId());
			if ("1".equals(json.optString("result"))) {
				handler.sendMessage(handler.obtainMessage(3, article));
			} else {
				handler.sendEmptyMessage(4);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// These fields are set before onCreateView, which hands jokeDatas to the adapter.
		datasFactory = DatasFactory.getInstance();
		lc = new LogicProxy();
		data = new ArrayList<ArticleBean>();
		jokeDatas = new ArrayList<ArticleBean>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view inflated earlier when the fragment's view is recreated, so the list, the
		// adapter and the data stay as they were.
		if (view != null) {
			return view;
		}

		view = inflater.inflate(R.layout.fragment_content, null);
		ll_loading = (RelativeLayout) view.findViewById(R.id.ll_loading);
		loading_bg_pb = (ProgressBar) view.findViewById(R.id.loading_bg_pb);
		loading_bg_tv = (TextView) view.findViewById(R.id.loading_bg_tv);
		mXListView = (XListView) view.findViewById(R.id.xv_xlistView);
		mXListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		jokeAdapter = new JokeFavAdapter(getActivity(), jokeDatas, handler);
		mXListView.setAdapter(jokeAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mXListView.setPullRefreshEnable(this);
		mXListView.setPullLoadEnable(this);
		// Only the first attach triggers startRefresh; later attaches call NotRefreshAtBegin and
		// keep the current rows.
		if (isFirstIn) {
			mXListView.startRefresh();
			Log.e("1", "oncreateactivity");
		} else {
			mXListView.NotRefreshAtBegin();
		}
	}

	/**
	 * 当没网络的时候,用了loading同时Timer计时10秒钟
	 */
	public void loadNoNet() {

		// The task runs on the Timer's thread, so it switches to the UI thread to touch views. It
		// returns early if the fragment is no longer attached.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				final Activity activity = getActivity();
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading_bg_pb.setVisibility(View.GONE);
						loading_bg_tv.setVisibility(View.VISIBLE);
						Toast.makeText(activity, " 网络请求失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		// Cancels any earlier timer so that repeated offline results leave only one pending task.
		if (noNetTimer != null)
			noNetTimer.cancel();
		Timer timer = new Timer();
		noNetTimer = timer;
		timer.schedule(task, 10000);

		// Tapping the overlay retries the current page.
		ll_loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading_bg_tv.setVisibility(View.INVISIBLE);
				loading_bg_pb.setVisibility(View.VISIBLE);
				refreshDatas(page);

			}
		});
	}

	protected void refreshDatas(int page) {
		if (!BaseTools.isNetworkConnected(getActivity())) {
			handler.sendEmptyMessage(6);
			Log.e("msgmsgmsg", "没网");
		} else {
			getJokeThread = new Thread(new GetJokeRunnable(page));
			getJokeThread.start();
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		noMoreData = false;
		refreshDatas(page);

	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. For example, from page 1 this asks for page 2.
		++page;
		refreshDatas(page);

	}

	public class GetJokeRunnable implements Runnable {

		String reqType = "1008";
		int page;

		public GetJokeRunnable(int page) {
			// The page is fixed when the runnable is built, so later changes to the fragment's
			// page field do not alter this request.
			this.page = page;
		}

		@Override
		public void run() {
			List<ArticleBean> articles = datasFactory
					.loadBeautyfav(reqType, page);
			if (articles.size() == 0)
				noMoreData = true;
			// Posts code 8 even for an empty list, so the handler still stops the refresh and
			// load-more indicators.
			Message msg = new Message();
			msg.what = 8;
			msg.arg1 = page;
			msg.obj = articles;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) getView()).removeView(view);
		super.onDestroyView();
	}

}
