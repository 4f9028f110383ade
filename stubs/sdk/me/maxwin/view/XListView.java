// Stand-in for the XListView library (me.maxwin.view): a ListView with a pull-down refresh header
// and a load-more footer, built from plain views in code. Pulling the list down past the header
// height and letting go refreshes; pulling up at the end, scrolling to the end or tapping the
// footer loads more. The footer can also show an "end of list" line instead.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XListView extends ListView {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_BUSY = 2;

	/** Finger travel is divided by this, so pulling feels stiff. */
	private static final float PULL_RATIO = 1.8f;

	private static final String HEADER_NORMAL = "下拉刷新";
	private static final String HEADER_READY = "松开刷新";
	private static final String HEADER_BUSY = "正在刷新...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_READY = "松开载入更多";
	private static final String FOOTER_BUSY = "正在加载...";
	private static final String FOOTER_END = "没有更多了";

	private final int barHeight;

	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private TextView endView;

	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private OnScrollListener userScrollListener;

	private boolean enablePullRefresh;
	private boolean enablePullLoad;
	private boolean refreshing;
	private boolean loading;
	private boolean footerRemoved;
	private boolean endShown;
	private int headerState = STATE_NORMAL;
	private int footerPull;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barHeight = dp(60);
		initHeader(context);
		initFooter(context);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
				// Scrolled by the user to the footer: ask for more.
				if (scrollState != OnScrollListener.SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
					startLoadMore();
				}
			}
		});
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initHeader(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		headerHint = new TextView(context);
		headerHint.setText(HEADER_NORMAL);
		headerHint.setPadding(dp(8), 0, 0, 0);
		headerContent.addView(headerHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(container, null, false);
	}

	private void initFooter(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, dp(12), 0, dp(12));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		footerHint = new TextView(context);
		footerHint.setText(FOOTER_NORMAL);
		footerHint.setPadding(dp(8), 0, 0, 0);
		footerContent.addView(footerHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		container.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		endView = new TextView(context);
		endView.setText(FOOTER_END);
		endView.setGravity(Gravity.CENTER);
		endView.setPadding(0, dp(12), 0, dp(12));
		container.addView(endView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		addFooterView(container, null, false);
		updateFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		userScrollListener = listener;
	}

	/** Turns pull-down refresh on (or off, for null) and names who refreshes. */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
		enablePullRefresh = listener != null;
		if (!enablePullRefresh && !refreshing) {
			setHeaderHeight(0);
		}
	}

	/** Turns load-more on (or off, for null), bringing the footer back, and names who loads. */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		enablePullLoad = listener != null;
		footerRemoved = false;
		updateFooter();
	}

	/** Shows the header refreshing and starts a refresh. */
	public void startRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		setHeaderState(STATE_BUSY);
		setHeaderHeight(barHeight);
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** Leaves the list idle at the start: no refresh is shown or started. */
	public void NotRefreshAtBegin() {
		refreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** The refresh is over: hides the header. */
	public void stopRefresh() {
		refreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** The load is over: the footer offers more again. */
	public void stopLoadMore() {
		loading = false;
		footerPull = 0;
		updateFooter();
	}

	/** Shows the end-of-list line in place of the load-more footer; no more loads are asked. */
	public void addFootViewEnd() {
		endShown = true;
		loading = false;
		footerPull = 0;
		updateFooter();
	}

	/** Takes the end-of-list line away; the load-more footer comes back. */
	public void removeFootViewEnd() {
		endShown = false;
		updateFooter();
	}

	/** Takes the load-more footer away (until load-more is enabled again). */
	public void removeFootView() {
		footerRemoved = true;
		loading = false;
		footerPull = 0;
		updateFooter();
	}

	private boolean canLoad() {
		return enablePullLoad && !footerRemoved && !endShown && !loading;
	}

	private void startLoadMore() {
		if (!canLoad()) {
			return;
		}
		loading = true;
		footerPull = 0;
		updateFooter();
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	private void updateFooter() {
		boolean showLoad = enablePullLoad && !footerRemoved && !endShown;
		footerContent.setVisibility(showLoad ? View.VISIBLE : View.GONE);
		endView.setVisibility(endShown ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			footerHint.setText(FOOTER_BUSY);
		} else if (footerPull > barHeight) {
			footerHint.setText(FOOTER_READY);
		} else {
			footerHint.setText(FOOTER_NORMAL);
		}
		footerContent.setPadding(0, dp(12), 0, dp(12) + footerPull);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	/**
	 * Sets the height at once, with no animation, both while pulling and when the header opens or
	 * closes for a refresh. Maxwin's XListView scrolls the header back with a Scroller instead.
	 */
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent
				.getLayoutParams();
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerProgress.setVisibility(state == STATE_BUSY ? View.VISIBLE : View.GONE);
		if (state == STATE_BUSY) {
			headerHint.setText(HEADER_BUSY);
		} else if (state == STATE_READY) {
			headerHint.setText(HEADER_READY);
		} else {
			headerHint.setText(HEADER_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight(headerHeight() + (int) (dy / PULL_RATIO));
				setHeaderState(headerHeight() > barHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			} else if (canLoad() && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || dy < 0)) {
				footerPull = Math.max(0, footerPull - (int) (dy / PULL_RATIO));
				updateFooter();
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (enablePullRefresh && headerState == STATE_READY) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderHeight(0);
				}
			}
			if (footerPull > 0) {
				// Load-more fires only after the footer has been pulled past barHeight, which is
				// 60dp. Maxwin's XListView uses a fixed 50-pixel pull.
				boolean ready = footerPull > barHeight;
				footerPull = 0;
				updateFooter();
				if (ready) {
					startLoadMore();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
