/*
 * Shows one board's article list in pages of 50, fetching each page on a worker thread and
 * applying it through the handler. refreshDatas starts a GetBoardArticleListRunnale, which loads
 * by the host intent's boardID extra and posts the result tagged with its start and load
 * generation. loadArticleList then replaces or appends rows and picks the footer. Pull-to-refresh
 * and a post flagged by the host activity reload from start 1, while reaching the end or tapping
 * the footer advances by PAGE_SIZE.
 */
package com.talmeria.main.zmit2.bbs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.adapter.BoardArticleListAdapter;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;

import java.util.ArrayList;
import java.util.List;

public class BoardArticleListFragment extends Fragment implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	private PullListView list;
	private BoardArticleListAdapter adapter;
	private List<ArticleBean> datas;
	private static final int PAGE_SIZE = 50;
	/**
	 * One-based start of the last page requested: 1, 51, 101 and so on.
	 */
	private int startPos = 1;
	private Thread getBoardArticleListThread = null;
	/**
	 * Bumped on each reload from start 1; results tagged with an older value are dropped.
	 */
	private int loadGeneration = 0;

	private boolean noMoreData = false;
	private Bundle b;

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = getActivity().getIntent().getExtras();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		datas = new ArrayList<ArticleBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zmit_fragment_board_article_list,
				null);
		list = (PullListView) v.findViewById(R.id.lv_list);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		list.setDividerHeight(0);
		startPos = 1;
		tipsFactory.showLoadingDialog(getActivity());
		refreshDatas(startPos);
		return v;
	}

	@Override
	public void onResume() {
		// The cast requires the host to be BoardArticleListIndexActivity, which sets postFlag
		// after a successful post.
		if (((BoardArticleListIndexActivity) context).postFlag) {
			startPos = 1;
			refreshDatas(startPos);
		}
		super.onResume();
	}

	private void refreshDatas(int startPos) {
		if (startPos == 1) {
			// Page loads keep the current generation, so only a reload discards fetches still in
			// flight. For example, at generation 1 a fetch from 51 is running when the user
			// refreshes; the generation becomes 2 and the late page is ignored.
			loadGeneration++;
		}
		getBoardArticleListThread = new Thread(new GetBoardArticleListRunnale(
				startPos));
		getBoardArticleListThread.start();
	}

	/**
	 * Built without a looper, so it delivers on the thread that constructs the fragment, which is
	 * where the list views are updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadArticleList(msg);
				break;

			default:
				break;
			}
		}
	};
	private Context context;

	private void loadArticleList(Message msg) {
		if (msg.arg2 != loadGeneration) {
			return;
		}
		tipsFactory.dismissLoadingDialog();
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		// A start of 1 means a refresh, so results replace the list instead of being appended.
		// This reads the start value the worker used.
		if (msg.arg1 == 1) {
			datas.clear();
		}
		@SuppressWarnings("unchecked")
		List<ArticleBean> articleBeans = (List<ArticleBean>) msg.obj;
		// Fewer than PAGE_SIZE results marks the last page. Only onRefresh
		// clears the flag again.
		if (articleBeans.size() < PAGE_SIZE) {
			noMoreData = true;
		}
		for (ArticleBean articleBean : articleBeans) {

			datas.add(articleBean);
		}
		// The adapter is made on the first result; later results hand it the same growing list.
		if (adapter == null) {
			adapter = new BoardArticleListAdapter(getActivity(), datas);
			list.setAdapter(adapter);
		} else {
			adapter.refreshDatas(datas);
		}
		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}
	}

	@Override
	public void onRefresh() {
		if (noMoreData) {
			list.removeEndFoot();
			noMoreData = false;
		}
		startPos = 1;
		refreshDatas(startPos);
	}

	@Override
	public void onScrollEnd() {
		if (list.isBottomLoading) {
			// The start advances before the fetch returns, so consecutive requests run 1, 51, 101.
			startPos = startPos + PAGE_SIZE;
			refreshDatas(startPos);
		}

		// The footer listener is replaced on every scroll end; a tap shows the loading footer and
		// requests the next page.
		list.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.footerIsLoading();
				startPos = startPos + PAGE_SIZE;
				refreshDatas(startPos);

			}
		});

	}

	class GetBoardArticleListRunnale implements Runnable {
		int startPos;
		/**
		 * Captured when the runnable is built on the calling thread, before a later reload can
		 * change the counter.
		 */
		int generation = loadGeneration;

		public GetBoardArticleListRunnale(int startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			List<ArticleBean> articleBeans = datasFactory.loadBoardArticleList(
					b.getInt("boardID"), startPos, PAGE_SIZE);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = articleBeans;
			msg.arg1 = startPos;
			msg.arg2 = generation;
			handler.sendMessage(msg);
		}
	}
}
