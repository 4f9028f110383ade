/*
 * Implements pull-to-refresh. A header view is added as the first child, with a negative top
 * margin equal to its own measured height, so it sits hidden above the content child at index 1.
 * onInterceptTouchEvent takes over a downward drag only when that ListView or ScrollView is
 * scrolled to its top; onTouchEvent then moves the header margin through doMovement, updating the
 * arrow, prompt and elapsed-time text. On release, fling either calls refresh, which shows the
 * whole header and notifies the listener, or scrolls the header back up. The owner must call
 * finishRefresh when its work ends; that hides the header, re-arms the listener and records the
 * refresh time.
 */
package com.talmeria.news;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.talmeria.mainChina.R;

import java.util.Date;

public class JiaYeRefreshableView extends LinearLayout {

	private static final String TAG = "LILITH";

	private ImageView arrowImageView;
	private View headView;
	private TextView downTextView;
	private ProgressBar progressBar;
	private TextView tipsTextviewtime;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Distance in pixels the header is pushed above the layout when hidden; it equals
	 * headContentHeight, is set once in init, and computeScroll never lets the top margin go below
	 * its negative.
	 */
	private int refreshTargetTop;
	private JiaYeRefreshListener refreshListener;

	private int headContentHeight;
	private int headContentWidth;

	private Context mContext;

	/**
	 * 是否启用刷新
	 */
	private boolean isRefreshEnabled = true;

	private LinearLayout.LayoutParams lp;

	private String releaseTextString;
	private String downTextString;

	/**
	 * lastY below holds the last raw screen Y seen by either onInterceptTouchEvent or
	 * onTouchEvent; both read and overwrite it, so each move's delta is measured from the previous
	 * event whichever method handled it.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Drives the header's top margin during the animations started by refresh, returnInitState and
	 * finishRefresh; computeScroll reads it on each frame.
	 */
	private Scroller scroller;

	/**
	 * 标识是否正在刷新中
	 */
	private boolean isRefreshing = false;

	private boolean isDragging = false;

	private Long refreshTime = null;

	public JiaYeRefreshableView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public JiaYeRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		scroller = new Scroller(mContext);

		headView = LayoutInflater.from(mContext).inflate(
				R.layout.jiaye_pulllistview_head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		downTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);

		tipsTextviewtime = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextviewtime.setVisibility(View.VISIBLE);
		headView.setBackgroundColor(mContext.getResources().getColor(
				R.color.main_color));

		downTextView.setTextColor(mContext.getResources().getColor(
				R.color.white));
		tipsTextviewtime.setTextColor(mContext.getResources().getColor(
				R.color.white));

		// The header is inflated without a parent and not yet laid out, so it is measured here to
		// learn the height used as the hidden offset.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		refreshTargetTop = headContentHeight;

		// Arrow flip for the release prompt: rotates to -180 degrees about its center in 250 ms,
		// and setFillAfter keeps it flipped after the animation ends; reverseAnimation below turns
		// it back in 200 ms.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// The header's height equals its measured height and its top margin is the negative of
		// that, so at rest it lies just above the visible area and the next child starts at the
		// top.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, refreshTargetTop);
		lp.topMargin = -refreshTargetTop;

		lp.gravity = Gravity.CENTER;
		addView(headView, lp);

		downTextString = "下拉刷新";
	}

	/**
	 * Measures a view that has not been attached: missing layout params default to fill width and
	 * wrap height, and the height is exact only for a positive fixed height, otherwise unspecified
	 * so the view takes its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private long oldTime;
	private long oldTime1;

	/**
	 * Writes the time since oldTime in the largest fitting unit: under 60 s in seconds, under 60
	 * min in minutes, under 24 h in hours, else whole days. For example, a gap of 150000 ms is 150
	 * s, so it shows 2 minutes. Before the first finishRefresh, oldTime is 0 and the text reads 0
	 * seconds.
	 */
	private void setRefreshText(String time) {
		tipsTextviewtime.setVisibility(View.VISIBLE);
		if (oldTime != 0) {
			long nowTime = System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			// 根据时间来处理时，分秒
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
						+ "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60 * 24)
						+ "天");
			}
		} else {
			tipsTextviewtime.setText("距离上次刷新:0秒");
		}
	}

	private long preTime = 0;

	/**
	 * Receives the drag once onInterceptTouchEvent has claimed it, or when no child consumed the
	 * touch; returning true keeps the rest of the gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			int m = y - lastY;
			// Downward steps of 0 to 5 px and upward steps of more than 6 px move the header;
			// other steps move it only while isDragging is false.
			if (m < 6 && m > -1 || m < -6 || !isDragging) {
				doMovement(m);
			}
			lastY = y;
			break;
		}
		return true;
	}

	/**
	 * On release, the header must be pulled past its full height (top margin above 0) with refresh
	 * enabled to start a refresh; anything less scrolls it back.
	 */
	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		if (lp.topMargin > 0 && isRefreshEnabled) {
			refresh();
		} else {// 箭头翻转180度是初始状态
			returnInitState();
		}

	}

	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		// Animates the margin downward from its current value by the header height; computeScroll
		// clamps at -refreshTargetTop, so from -40 with a 100 px header the target of -140 stops
		// at -100.
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		progressBar.setVisibility(View.GONE);
		arrowImageView.clearAnimation();
		arrowImageView.setImageResource(R.drawable.goicon2);

		downTextView.setText("下拉刷新");
		invalidate();
	}

	/**
	 * Public, so a refresh can also be started from code. Scrolls the margin from its current
	 * value to 0, leaving the header exactly in view with the progress bar showing while the
	 * listener works.
	 */
	public void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		progressBar.setVisibility(View.VISIBLE);
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(View.GONE);
		downTextView.setText("正在刷新...");
		scroller.startScroll(0, i, 0, -i);
		invalidate();

		// isRefreshing is set only when a listener exists, just before onRefresh is called, and
		// while it is set onRefresh is not called again.
		if (refreshListener != null && !isRefreshing) {
			isRefreshing = true;
			refreshListener.onRefresh(this);
		}
	}

	/**
	 * Called during drawing; while the scroller runs, it copies the current Y into the header's
	 * top margin, never below the hidden position, and invalidate makes the next frame call it
	 * again until the scroll ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
					.getLayoutParams();
			lp.topMargin = Math.max(i, -refreshTargetTop);

			headView.setLayoutParams(lp);
			headView.invalidate();
			invalidate();
		}
	}

	/**
	 * Moves the header by 30 percent of the finger movement, so a 20 px drag changes the margin by
	 * 6 px; the cast truncates, so -100 + 6.9 becomes -93. The new margin picks the state: partly
	 * shown gives the pull prompt and elapsed time, exactly 0 while moving down flips the arrow to
	 * the release prompt, and exactly 0 while moving up flips it back.
	 */
	private void doMovement(int moveY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		float f1 = lp.topMargin;
		float f2 = moveY * 0.3f;
		int i = (int) (f1 + f2);
		lp.topMargin = i;
		headView.setLayoutParams(lp);
		headView.invalidate();
		invalidate();

		if (lp.topMargin > -headContentHeight && lp.topMargin < 0) { // 下拉刷新状态
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon1);
			downTextView.setText("下拉刷新");
			// 距离上次刷新:5分钟
			long nowTime = System.currentTimeMillis();
			// oldTime stays 0 until the first finishRefresh, so this is milliseconds since the
			// epoch. It falls through to the last branch, where setRefreshText shows 0 seconds.
			// Gaps of 24 hours or more show the days there.
			long time = nowTime - oldTime;

			// 根据时间来处理时，分秒
			if (time / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time / 1000 + "秒");
			} else if (60 > time / (1000 * 60) && time / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60) + "分钟");
			} else if (24 > time / (1000 * 60 * 60)
					&& time / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60 * 60)
						+ "小时");
			} else {
				setRefreshText("1234");
			}
		} else if (lp.topMargin == 0 && moveY > 0) { // 松开刷新状态
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			downTextView.setText("松开刷新");
		} else if (lp.topMargin == 0 && moveY < 0) { // 重新下拉刷新状态
			progressBar.setVisibility(View.GONE);
			downTextView.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			downTextView.setText("下拉刷新");
			// 距离上次刷新:5分钟

			long nowTime = System.currentTimeMillis();
			long time = nowTime - oldTime;

			// 根据时间来处理时，分秒
			if (time / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time / 1000 + "秒");
			} else if (60 > time / (1000 * 60) && time / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60) + "分钟");
			} else if (24 > time / (1000 * 60 * 60)
					&& time / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60 * 60)
						+ "小时");
			} else {
				setRefreshText("1234");
			}
		}
	}

	public void setRefreshEnabled(boolean refreshEnabled) {
		isRefreshEnabled = refreshEnabled;
	}

	public void setRefreshListener(JiaYeRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface JiaYeRefreshListener {
		public void onRefresh(JiaYeRefreshableView view);
	}

	private void setRefreshTime(Long refreshTime) {
		tipsTextviewtime.setText(new StringBuilder("最近更新:").append(new Date()
				.toLocaleString()));
	}

	/**
	 * The refresh owner calls this when its work ends; until then isRefreshing stays set and
	 * refresh does not notify again.
	 */
	public void finishRefresh() {
		Log.i(TAG, "执行了=====finishRefresh");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i1 = lp.topMargin;
		progressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(View.VISIBLE);
		// topMargin % 2 is 0 or ±1, so the hide animation starts from about the fully shown
		// position wherever the header is, then scrolls up by the header height.
		i1 = i1 % 2;
		Log.i(TAG, "执行了=====finishRefresh i " + i1 + "/ " + refreshTargetTop);

		scroller.startScroll(0, i1, 0, -refreshTargetTop);
		invalidate();
		setRefreshText("1234");
		isRefreshing = false;

		// Measured before oldTime is updated below, so the text shows the gap between the previous
		// finishRefresh and this one.
		long nowTime = System.currentTimeMillis();
		long time1 = nowTime - oldTime;
		// 根据时间来处理时，分秒
		if (time1 / 1000 < 60) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
		} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60) + "分钟");
		} else if (24 > time1 / (1000 * 60 * 60)
				&& time1 / (1000 * 60 * 60) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
					+ "小时");
		} else {
			setRefreshText("1234");
		}
		// Becomes the reference point for the elapsed-time text on later drags.
		oldTime = System.currentTimeMillis();

	}

	/**
	 * Children receive touches until a single move step goes down by more than 6 px while
	 * canScroll reports the content at its top; returning true then routes the rest of the gesture
	 * to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			lastY = y;
			if (m > 6) {
				if (canScroll()) {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * Looks only at the child at index 1, the content placed after the header; with no such child
	 * or any other view type, the pull is never allowed.
	 */
	private boolean canScroll() {
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				// A list with no visible row counts as at the top.
				View firstRow = ((ListView) childView).getChildAt(0);
				if (firstRow == null) {
					return true;
				}
				int top = firstRow.getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// The list counts as at its top when position 0 is the first visible row and that
				// row's top is within 3 px of the list's top padding.
				if ((Math.abs(top - pad) < 3)
						&& ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

}
