/*
 * Shows the user's saved picture articles in a pull-to-refresh XListView, loading each page on a
 * worker thread and handing the results to a main-thread Handler. onRefresh and onLoadMore set the
 * page, and refreshDatas either reports that there is no network (message 6) or starts a
 * GetBeautyPicsRunnable, which posts message 7 for loadBeautyPicDatas. Item actions reach the same
 * handler as positions: message 2 starts a background cancel that answers with 3 or 4, and message
 * 5 opens the article. The inflated view and the list shared with the adapter are kept and reused
 * across view re-creation.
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
import com.talmeria.main.zmit2.adapter.BeautyPicsAdapter;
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

public class ZmitBeautyCollectionFragment extends Fragment implements IXListViewRefreshListener,IXListViewLoadMore {

	/**
	 * Stays true until the first page is delivered, so that onActivityCreated starts the refresh
	 * animation only before any data has arrived.
	 */
	private boolean isFirstIn = true;
	/**
	 * Cached root view; onCreateView returns it on later calls, so the list and adapter survive
	 * view re-creation.
	 */
	private View view;
	private RelativeLayout ll_loading;
	private XListView mXListView;
	private ProgressBar loading_bg_pb;
	private TextView loading_bg_tv;
	private ArrayList<ArticleBean> data;

	private View headView;
	private BeautyPicsAdapter beautyPicsAdapter;

	/**
	 * Last page requested: onRefresh resets it to 1, onLoadMore increments it, and the retry click
	 * in loadNoNet reloads it.
	 */
	private int page;

	private List<ArticleBean> picsDatas;

	protected DatasFactory datasFactory;
	private LogicProxy logicProxy;
	/**
	 * Backing list shared with the adapter; it is changed only inside handler callbacks (clear/add
	 * in loadBeautyPicDatas, remove in case 3).
	 */
	private List<ArticleBean> beautyPicDatas;
	private ArticleBean articleB;
	protected Thread getBeautyPicsThread = null;
	private String reqType;
	private int boardId;
	private static final int PAGE_SIZE = 38;
	private static final int LOAD_HAS_NO_NET = 0;
	/**
	 * Set by the worker thread when a page comes back empty, read by loadBeautyPicDatas to show
	 * the end footer, and cleared by onRefresh.
	 */
	private boolean noMoreData = false;
	/**
	 * Cancelled when a page arrives, so the failure prompt scheduled by loadNoNet does not appear
	 * after data has loaded.
	 */
	private Timer noNetTimer;
	private int previousEnabledPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		datasFactory = DatasFactory.getInstance();
		logicProxy = new LogicProxy();
		data=new ArrayList<ArticleBean>();
		beautyPicDatas = new ArrayList<ArticleBean>();
		// Starts a page-1 load before any view exists; a second page-1 load follows in
		// onCreateView, and because page 1 clears the list first, the later result replaces the
		// earlier one rather than appending to it.
		onRefresh();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			return view;
		} else {
			view = inflater.inflate(R.layout.fragment_content, null);
			ll_loading = (RelativeLayout) view.findViewById(R.id.ll_loading);
			loading_bg_pb = (ProgressBar) view.findViewById(R.id.loading_bg_pb);
			loading_bg_tv = (TextView) view.findViewById(R.id.loading_bg_tv);
			mXListView = (XListView) view.findViewById(R.id.xv_xlistView);
			// The two true flags pause image loading while the list scrolls and while it flings.
			mXListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true));
			// The handler is given to the adapter; cases 2 and 5 below treat msg.obj as an Integer
			// list position.
			beautyPicsAdapter = new BeautyPicsAdapter(getActivity(),
					beautyPicDatas, 2, handler);
			mXListView.setAdapter(beautyPicsAdapter);
			refreshDatas(page);
			return view;
		}
	}

	/**
	 * Message codes: 6 no network, 2 cancel by position, 3 cancel succeeded (obj is the bean), 4
	 * cancel failed, 5 open by position, 7 page loaded.
	 */
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 6:
				ll_loading.setVisibility(View.VISIBLE);
				loadNoNet();
				mXListView.stopRefresh();
				break;
			case 2 :
				int position=(Integer)msg.obj;
				// articleB must be set before the worker thread starts, because the worker takes
				// its item from it.
				articleB = beautyPicDatas.get(position);
				deleteThisArticle();
				break;
			case 3 :
				// Removes by object rather than by index, so the right item goes even if positions
				// shifted while the request ran.
				beautyPicDatas.remove(msg.obj);
				beautyPicsAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				  Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				int position1 = (Integer) msg.obj;
				articleB = beautyPicDatas.get(position1);
				// Board "603" opens the picture viewer with the whole list, "601" opens the joke
				// view, and any other board opens the news view; all three pass flag "2".
				if (articleB.getBoardId().equals("603")) {
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					// The whole beautyPicDatas list goes into the bundle as the single element of
					// this wrapper list.
					ArrayList list = new ArrayList();
					list.add(beautyPicDatas);
					bundle.putString("title", articleB.getTitle());
					bundle.putParcelableArrayList("list", list);
					bundle.putString("boardId", articleB.getBoardId());
					bundle.putString("articleId", articleB.getArticleId());
					bundle.putString("groupId", articleB.getGroupId());
					bundle.putString("flag", "2");
					i.putExtras(bundle);
					i.setClass(getActivity(), BeautyPicsContent.class);
					startActivityForResult(i, 100);
				} else if (articleB.getBoardId().equals("601")) {
					Intent i = new Intent();
					i.setClass(getActivity(), NewsJokeContent.class);
					i.putExtra("boardId", articleB.getBoardId());
					i.putExtra("articleId", articleB.getArticleId());
					i.putExtra("groupId", articleB.getGroupId());
					i.putExtra("flag", "2");
					startActivityForResult(i, 100);
				} else {
					Intent i = new Intent();
					i.setClass(getActivity(), NewsContentActivity.class);
					i.putExtra("boardId", articleB.getBoardId());
					i.putExtra("articleId", articleB.getArticleId());
					i.putExtra("groupId", articleB.getGroupId());
					i.putExtra("flag", "2");
					startActivityForResult(i, 100);
				}
				break;
			case 7:
				loadBeautyPicDatas(msg);
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Called on the main thread with arg1 = page and obj = that page's articles.
	 */
	private void loadBeautyPicDatas(Message msg) {
		int page = msg.arg1;
		if (noNetTimer != null) {
			noNetTimer.cancel();
		}
		ll_loading.setVisibility(View.GONE);
		// Page 1 means a refresh, so the old items are dropped; later pages append.
		if(page == 1){
			beautyPicDatas.clear();
		}
		List<ArticleBean> articleBeans = (List<ArticleBean>)msg.obj;
		Log.e("msg1234", articleBeans.toString());
		for (ArticleBean articleBean : articleBeans) {
			beautyPicDatas.add(articleBean);
		}
		if (beautyPicsAdapter == null) {
			Log.e("1", "新建");
			beautyPicsAdapter = new BeautyPicsAdapter(getActivity(),
					beautyPicDatas, 2, handler);
			mXListView.setAdapter(beautyPicsAdapter);
		} else {
			Log.e("1", "fuyong");
			beautyPicsAdapter.notifyDataSetChanged();
		}
		// A first page of 1–4 items drops the load-more footer (3 items → no footer); an empty
		// first page keeps it.
		if(beautyPicDatas.size() > 0 && beautyPicDatas.size() < 5 
				&& page == 1){
			mXListView.removeFootView();
		}
		if(noMoreData){
			mXListView.addFootViewEnd();
		}else{
			mXListView.stopLoadMore();
		}
		mXListView.stopRefresh();
		isFirstIn = false;
	}

	/**
	 * 开子线程取消收藏
	 */
	private void deleteThisArticle() {
		// Captures the current articleB, so a later tap that reassigns articleB cannot change
		// which item this thread cancels.
		final ArticleBean article = articleB;
		new Thread(new Runnable() {

			public void run() {
				deleteArticleCollection(article);
			}

		}).start();
	}

	/**
	 * 调接口 取消文章收藏
	 */
	private void deleteArticleCollection(ArticleBean article) {
		try {
			// Request type "1004" with the item's favId; a result of "1" posts message 3 with the
			// bean, and anything else posts 4.
			String result = logicProxy.cancleCollection("1004", article.getFavId()).optString("result");
			if ("1".equals(result)) {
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
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This fragment receives both the pull-to-refresh and the load-more callbacks.
		mXListView.setPullRefreshEnable(this);
		mXListView.setPullLoadEnable(this);
		if(isFirstIn){
			mXListView.startRefresh();
			Log.e("1", "oncreateactivity");
		}else{
			mXListView.NotRefreshAtBegin();
		}
	}

	/**
	 * 网络请求失败提示
	 */
	public void loadNoNet() {
		// One-shot timer stored in noNetTimer so that an arriving page can cancel it.
		final Timer timer = new Timer();
		noNetTimer = timer;
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// The timer cancels itself after its single run.
				timer.cancel();
				final Activity activity = getActivity();
				// The fragment may be detached by the time the task runs; in that case it does
				// nothing.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loading_bg_pb.setVisibility(View.GONE);
						loading_bg_tv.setVisibility(View.VISIBLE);
						Toast.makeText(activity, " 网络请求失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
			};
		};
		// After 10 * 1000 ms (10 s) the spinner is swapped for the retry text and a toast,
		// unless a page has loaded first.
		timer.schedule(timerTask, 10 * 1000);
		// Tapping the loading area swaps the retry text for the spinner and reloads the current
		// page.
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
		// Without a network no thread is started; message 6 shows the loading area and schedules
		// the failure prompt.
		if (!BaseTools.isNetworkConnected(getActivity())) {
			handler.sendEmptyMessage(6);
			Log.e("msgmsgmsg", "没网");
		} else {
			getBeautyPicsThread = new Thread(new
					GetBeautyPicsRunnable(page));
			getBeautyPicsThread.start();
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
		page++;
		refreshDatas(page);
	}

	/**
	 * Holds its own copy of the page, so a later change to the fragment's page field does not
	 * alter a request already in flight.
	 */
	public class GetBeautyPicsRunnable implements Runnable {

		int page;
		String reqType ="1009";

		public GetBeautyPicsRunnable(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			Log.e("beautyFav","进来了");
			List<ArticleBean> articles = datasFactory.loadBeautyfav(reqType,page);
			// noMoreData is written before the message is sent, so loadBeautyPicDatas sees it for
			// this same page.
			if(articles.size() == 0){
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = 7;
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
