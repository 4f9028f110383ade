/*
 * A LinearLayout that adds a pull-to-refresh header as its first child and hides it above the view
 * with a top margin of minus the header height. onInterceptTouchEvent takes over a downward drag
 * only when the content child is scrolled to its top. onTouchEvent then moves the margin by 30% of
 * the finger travel through doMovement, which updates the arrow, the prompt and the elapsed-time
 * label. On release, fling calls refresh when the margin is past 0, or slides the header back
 * otherwise. Scroller animations are applied to the margin in computeScroll. A listener started by
 * refresh must call finishRefresh, which hides the header, clears isRefreshing and records oldTime
 * for the elapsed-time label.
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

public class RefreshableView extends LinearLayout {
	private static final String TAG = "LILITH";

	private Context mContext;
	private Scroller scroller;
	private RefreshListener refreshListener;

	private View headView;
	private LayoutParams lp;
	private ProgressBar progressBar;
	private TextView tipsTextviewtime;
	private ImageView arrowImageView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	// 整个头布局的高度
	private int headContentHeight;
	// 整个头布局的宽度
	private int headContentWidth;

	// 松开刷新的距离
	private int refreshTargetTop;
	private String downTextString;
	private TextView downTextView;
	/**
	 * Time of the last finishRefresh in milliseconds, 0 until the first one.
	 */
	private long oldTime;
	private long oldTime1;
	private long preTime = 0;
	// 刷新时间
	private Long refreshTime = null;
	// 是否正在拖动
	private boolean isDragging = false;
	// 是否允许刷新
	private boolean isRefreshEnabled = true;
	// 是否正在刷新
	private boolean isRefreshing = false;

	private String releaseTextString;

	/**
	 * Raw screen Y of the previous touch event, shared by onInterceptTouchEvent and onTouchEvent
	 * so deltas continue across the handover.
	 */
	private int lastX;
	private int lastY;

	public RefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		// Animates only the header's top margin, read back in computeScroll.
		scroller = new Scroller(mContext);

		headView = LayoutInflater.from(mContext).inflate(
				R.layout.pulllistview_head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		downTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tipsTextviewtime = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextviewtime.setVisibility(VISIBLE);

		// The header is not laid out yet, so it is measured by hand to get the height that sets
		// how far it is hidden and how far it must be pulled.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// 松开刷新长度
		refreshTargetTop = headContentHeight;

		// 松开刷新动画
		animation = new RotateAnimation(0, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180f, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// A top margin equal to minus the header height keeps the header fully above the visible area.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, refreshTargetTop);
		lp.topMargin = -refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(headView, lp);
		downTextString = "下拉刷新";
	}

	/**
	 * 此处是“估计”headView的width以及height
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so the width is not constrained by any parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; otherwise the height is unconstrained,
		// giving the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void setRefreshText(String time) {
		tipsTextviewtime.setVisibility(VISIBLE);
		if (oldTime != 0) {			
			long nowTime = System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			// Integer division picks the unit. Example: 125000 ms is 125 s, which is not under 60,
			// and 125000/60000 = 2, so the label shows 2 minutes. Anything of 24 hours or more
			// shows days.
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > (time1 / 60000) && (time1 / 60000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 60000 + "分钟");
			} else if (24 > (time1 / 3600000) && (time1 / 3600000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 3600000 + "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 86400000 + "天");
			}
		} else {
			tipsTextviewtime.setText("距离上次刷新:0秒");
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw coordinates are used because the view itself moves while the header margin changes.
		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "ACTION_MOVE");
				int m = y - lastY;
				// isDragging stays false, so every move reaches doMovement.
				if ((m < 6 && m > -1) || m < -6 || !isDragging)
					doMovement(y - lastY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;

		}

		return true;
	}

	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// A positive margin means the header was pulled past fully visible. setRefreshEnabled
		// gates only this path, not direct refresh() calls.
		if (lp.topMargin > 0 && isRefreshEnabled) {
			refresh();
		} else {
			returnInitState();
		}
	}

	private void returnInitState() {
		LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls by a full header height. computeScroll clamps the margin at minus that height,
		// so with margin -40 and height 120 the target is -160, held at -120.
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		progressBar.setVisibility(View.GONE);
		arrowImageView.clearAnimation();
		arrowImageView.setImageResource(R.drawable.goicon);
		downTextView.setText("下拉刷新");
		invalidate();
	}

	public void refresh() {
		LayoutParams lp = (LinearLayout.LayoutParams) headView
				.getLayoutParams();
		int i = lp.topMargin;

		progressBar.setVisibility(View.VISIBLE);
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(View.GONE);
		downTextView.setText("正在刷新...");
		// Animates the margin to exactly 0 so the whole header stays visible while refreshing.
		scroller.startScroll(0, i, 0, -i);
		invalidate();

		// isRefreshing is set only when a listener exists, just before onRefresh is called, and
		// while it is set onRefresh is not called again.
		if (refreshListener != null && !isRefreshing) {
			isRefreshing = true;
			refreshListener.onRefresh(this);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) headView
					.getLayoutParams();
			// The clamp stops the header from being hidden further than its own height.
			lp.topMargin = Math.max(i, -refreshTargetTop);
			headView.setLayoutParams(lp);
			headView.invalidate();
			invalidate();
		}
	}

	private void doMovement(int moveY) {
		LayoutParams lp = (LayoutParams) headView
				.getLayoutParams();
		float f1 = lp.topMargin;
		// Damps the drag. Example: a 100 px pull moves the margin 30 px. The int cast truncates
		// toward zero, so from -120 a 3 px pull gives -119.1, which becomes -119.
		float f2 = moveY * 0.3f;
		int i = (int) (f1 + f2);
		lp.topMargin = i;
		headView.setLayoutParams(lp);
		headView.invalidate();
		invalidate();
		/**
		 * 这里改变顶部的LinearLayout的状态 顶部LinearLayout要完全显示的话，它的topMargin应该在0--
		 * -headContentHeight之间，因此在这个if中做相应的ui操作
		 */
		if (lp.topMargin > -headContentHeight && lp.topMargin < 0) {
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			downTextView.setText("下拉刷新");
			long nowTime=System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > (time1 / 60000) && (time1 / 60000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 60000 + "分钟");
			} else if (24 > (time1 / 3600000) && (time1 / 3600000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 3600000 + "小时");
			} else {
				// Before the first finishRefresh, oldTime is 0, so the elapsed time is huge and
				// this branch is taken. setRefreshText then shows 0 seconds.
				setRefreshText("1234");
			}
		} else if (lp.topMargin == 0 && moveY > 0) {
								arrowImageView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								arrowImageView.clearAnimation();
								arrowImageView.startAnimation(animation);
								downTextView.setText("松开刷新");
		} else if (lp.topMargin == 0 && moveY < 0) {
			progressBar.setVisibility(View.GONE);
			downTextView.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			downTextView.setText("下拉刷新");
			long nowTime=System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > (time1 / 60000) && (time1 / 60000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 60000 + "分钟");
			} else if (24 > (time1 / 3600000) && (time1 / 3600000) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 3600000 + "小时");
			} else {
				setRefreshText("1234");
			}
		}
	}

	public void setRefreshEnabled(boolean b) {
		isRefreshEnabled = b;
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	private void setRefreshTime(Long time) {
		tipsTextviewtime.setText("最近更新:"
				+ new Date().toLocaleString());
	}

	public void finishRefresh() {

		Log.i(TAG, "执行了=====finishRefresh");

		LayoutParams lp = (LayoutParams) headView
				.getLayoutParams();
		int i1 = lp.topMargin;

		arrowImageView.setVisibility(View.VISIBLE);

		// Starts the scroll from 0 or ±1 instead of the current margin, so the header ends at
		// about minus its height whatever the margin was.
		int i = i1 % 2;
		Log.i(TAG, "执行了=====finishRefresh i " + i + "/ " + refreshTargetTop);
		scroller.startScroll(0, i, 0, -refreshTargetTop);

		invalidate();

		setRefreshText("1234");

		// Cleared so the next refresh calls the listener again.
		isRefreshing = false;
		long nowTime=System.currentTimeMillis();
		long time1 =nowTime - oldTime;
		if (time1 / 1000 < 60) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
		} else if (60 > (time1 / 60000) && (time1 / 60000) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / 60000 + "分钟");
		} else if (24 > (time1 / 3600000) && (time1 / 3600000) >= 1) {
			tipsTextviewtime.setText("距离上次刷新:" + time1 / 3600000 + "小时");
		} else {
			setRefreshText("1234");
		}
		// Set after the label is computed, so this label still measures from the previous refresh
		// and the next one measures from now.
		oldTime=System.currentTimeMillis();
	}

	public interface RefreshListener {
		public void onRefresh(RefreshableView view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int y = (int) e.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int c = y - lastY;
			lastY = y;
			// Steals only a downward move of more than 6 px while the content is at its top. From
			// then on onTouchEvent receives the gesture.
			if (c > 6 && canScroll())
				return true;
			break;
		}
		return false;
	}

	private boolean canScroll() {
		// The header is added in init, before any inflated children, so index 1 is the content
		// view.
		if (this.getChildCount() > 1) {
			View childView = this.getChildAt(1);
			if (childView instanceof ListView) {
				// An empty list counts as at the top because its padding is compared with itself.
				int top = ((ListView) childView).getChildCount() == 0 ? ((ListView) childView).getListPaddingTop() : ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// Within 3 px of the top padding with item 0 first counts as fully scrolled up.
				if ((Math.abs(top - pad) < 3 && ((ListView) childView)
						.getFirstVisiblePosition() == 0)) {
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
	
	public void setDownTextColor(){
		headView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
		downTextView.setTextColor(mContext.getResources().getColor(R.color.white));
		tipsTextviewtime.setTextColor(mContext.getResources().getColor(R.color.white));
		// returnInitState and doMovement set goicon again, so this arrow image lasts only until
		// the next drag or reset.
		arrowImageView.setImageResource(R.drawable.goicon1);
	}
	
}
