/*
 * Shows a paged list of articles under a one-picture header carousel, for subclasses to fill.
 * onCreateView builds the list and header, then onRefresh resets to page 0 and calls refreshDatas,
 * which is empty here. GetNewsRunnable and GetViewPagerPicsRunnable fetch through DatasFactory on
 * another thread and post to handler, which appends news in loadNewsDatas or rebuilds the header
 * in loadPicsData. The page, noMoreData and nullData fields, shared by the refresh and scroll
 * callbacks and the runnables, decide when another page is asked for and when the end footer
 * shows.
 */
package com.talmeria.main.zmit2.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.adapter.TopArticleAdapter;
import com.talmeria.main.zmit2.adapter.ViewPagerPicsAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 这是文章列表单个Fragment,其他Fragment继承于该类
 * <p>
 */
public class NewsFragment extends Fragment implements PullListView.OnScrollEndListener,
		PullListView.OnRefreshListener {

	/**
	 * A page shorter than this marks the list as finished: a page of 20 items sets noMoreData.
	 */
	private static final int PAGE_SIZE = 38;

	// 文章列表
	private PullListView list;

	private TopArticleAdapter adapter = null;
	private List<ArticleBean> data = null;
	private int page = 0;
	private boolean noMoreData = false;
	private boolean nullData = false;

	// 图片自动变换
	private ViewPager viewPager;
	protected List<ArticleBean> picsData;
	private ViewPagerPicsAdapter viewPagerPicsAdapter = null;
	private int currentItem = 0;
	// 存放图片的点
	private List<View> dots;
	private ScheduledExecutorService scheduledExecutorService;
	private LinearLayout dotsLayout;

	private View headView;
	private TextView tv_title;
	private TipsFactory tipsFactory;
	private long loadAgainTime;
	private long nowTime;

	protected DatasFactory datasFactory;
	protected Thread getNewsThread = null;
	protected Thread getViewPagerPicsThread = null;

	/**
	 * what 0 moves the carousel, 1 carries a page of articles, 2 signals that picsData was
	 * replaced; it handles them on the thread of the Looper it was created with.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(currentItem);
				break;
			case 1:
				loadNewsDatas(msg);
				break;
			case 2:
				if (picsData.size() != 0) {
					loadPicsData();
				}
				break;
			}
		};
	};

	public class GetNewsRunnable implements Runnable {

		String reqType;
		int page;

		public GetNewsRunnable(String reqType, int page) {
			this.reqType = reqType;
			this.page = page;
		}

		@Override
		public void run() {
			// noMoreData is set before the message is posted, so loadNewsDatas makes its end
			// footer decision with this page counted.
			List<ArticleBean> articleBeans = datasFactory.loadNews(reqType, page);
			if (articleBeans.size() < PAGE_SIZE) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = articleBeans;
			handler.sendMessage(msg);
		}
	}

	public class GetViewPagerPicsRunnable implements Runnable {
		int boardId;

		public GetViewPagerPicsRunnable(int boardId) {
			this.boardId = boardId;
		}

		@Override
		public void run() {
			// picsData is replaced on this worker thread; the handler reads it only after message
			// 2 arrives.
			picsData = datasFactory.loadViewPagerPics(boardId);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasFactory = DatasFactory.getInstance();
		data = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_top_article, null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);

		loadPicViewPager();

		list.loading();
		onRefresh();
		loadAgainTime = System.currentTimeMillis();
		return v;
	}

	/**
	 * Empty here, so onRefresh and onScrollEnd load nothing unless a subclass overrides this with
	 * the fetch for the given page.
	 */
	protected void refreshDatas(int page) {
	}

	/**
	 * 加载新闻列表
	 * <p>
	 * 
	 * @param msg
	 */
	private void loadNewsDatas(Message msg) {
		// Both the pull-down and the bottom loading indicators are closed, whatever the page
		// brought.
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// Page 0 is a refresh, so it replaces the list instead of appending.
		if (page == 0) {
			data.clear();
		}
		List<ArticleBean> articleBeans = (List<ArticleBean>) msg.obj;
		for (ArticleBean articleBean : articleBeans) {
			// An item with both an empty title and an empty group id ends the feed: it and every
			// item after it are dropped, and nullData makes the next scroll end show the end
			// footer.
			if (articleBean.getTitle().length() < 1
					&& articleBean.getGroupId().length() < 1) {
				nullData = true;
				break;
			}
			data.add(articleBean);
		}
		// The adapter is made once and bound to data; later pages only refresh it.
		if (adapter == null) {
			adapter = new TopArticleAdapter(getActivity(), data, 1);
			list.setAdapter(adapter);
		} else {
			adapter.refresh(data);
		}
		if (noMoreData) {
			list.addEndFoot();
		}
	}

	/**
	 * 初始化ViewPager
	 * <p>
	 */
	private void loadPicViewPager() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.zmit_fragment_top_article_head_view, null);
		// 存放图片的点的布局
		dotsLayout = (LinearLayout) headView.findViewById(R.id.ll_dots);
		// 放标题的TextView
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		// 图片轮播器
		viewPager = (ViewPager) headView.findViewById(R.id.vp);
		// 按屏幕宽度计算16:9的高度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int W = dm.widthPixels;// 屏幕的像素
		// Integer division comes first: a 1080-pixel width gives 1080 / 16 = 67, times 9 = 603.
		int needHeight = W / 16 * 9;// 保持16:9
		Log.e("W&H", W + "  " + needHeight);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 加载ViewPager顶部轮播图及切换时的新闻标题
	 * <p>
	 */
	private void loadPicsData() {
		// 将上次的点清空
		dotsLayout.removeAllViews();
		// 存放点
		dots = new ArrayList<View>();
		// Needs at least one picture; the handler calls this only when picsData is not empty.
		tv_title.setText(picsData.get(0).getTitle());
		// 只保留第一张图
		ArticleBean picArticleBean = picsData.get(0);
		// picsData is cut to its first item in place, and that trimmed list is what the adapter
		// receives.
		picsData.clear();
		picsData.add(picArticleBean);
		if (viewPagerPicsAdapter == null) {
			viewPagerPicsAdapter = new ViewPagerPicsAdapter(getActivity(),
					picsData, true);
			viewPager.setAdapter(viewPagerPicsAdapter);
			// The header is added only when the adapter is first made, so later loads don't add it
			// again.
			list.addHeaderView(headView);
		} else {
			viewPagerPicsAdapter.refresh(picsData);
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {// 要求所有变换都是同步的
				System.out.println("currentItem: " + currentItem);
				// Wraps around: with 3 pictures, item 2 goes to 0; the view change itself is
				// posted as message 0.
				currentItem = (currentItem + 1) % picsData.size();
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 图片切换时，让点和标题切换
	 * 
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Storing the swiped position lets ScrollTask continue from the page the user chose.
			currentItem = position;
			tv_title.setText(picsData.get(position).getTitle());
			// Moves the focused dot from the previous page to the new one; oldPosition remembers
			// which dot to reset next time.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/* 以下是加载新闻列表控制方法 */

	@Override
	public void onRefresh() {
		// Removes the end footer and clears both flags so a fresh load can page again.
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
			nullData = false;
		}
		page = 0;
		refreshDatas(page);
	}

	@Override
	public void onScrollEnd() {
		if (noMoreData) {
			return;
		}
		// An empty-item cut-off found earlier becomes the end state at the next scroll end, with
		// no further request.
		if (nullData) {
			list.addEndFoot();
			noMoreData = true;
			return;
		}
		list.addFoot();
		// page is incremented before the call, so the first scroll end asks for page 1.
		refreshDatas(++page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 距离上次加载超过30分钟，则重新加载
		nowTime = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms, so returning after more than 30 minutes reloads the
		// carousel and page 0.
		if (nowTime - loadAgainTime > 30 * 60 * 1000) {
			list.loading();
			onRefresh();
			// Restarts the 30-minute window from this reload.
			loadAgainTime = nowTime;
		}
	}
}
