/*
 * Turns every adapter row into a child whenever the data changes, measures each at its own width
 * and places them side by side, shifted left by offset. setAdapter and the observer only set
 * dataChanged and ask for layout. fillRows then runs in onMeasure, or in onLayout if the change
 * came after measuring. Drags change offset directly, while flings run through the Scroller and
 * are applied in computeScroll. A touch that never passed the touch slop becomes a click on the
 * row under the finger.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out from left to right that the finger scrolls and flings sideways (the hot-club
 * strip). Every row of the adapter is a child, so it suits short lists. A tap goes to the row's
 * own listeners; a tap on a row without one goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Starts true so the first measure builds the rows.
	 */
	private boolean dataChanged = true;
	/** How far the rows are scrolled to the left, from 0 to maxOffset. */
	private int offset;
	private int maxOffset;
	private final Scroller scroller;
	private VelocityTracker velocity;
	private final int touchSlop;
	private final int minFling;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the left edge with any fling stopped.
		offset = 0;
		scroller.forceFinished(true);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			// getLeft already includes the current shift, so adding offset gives the row's
			// distance from the start; setOffset clamps it, so a row near the end may not reach
			// the left edge.
			setOffset(child.getLeft() + offset);
		}
	}

	/** Binds every row again, reusing the row view at the same position. */
	private void fillRows() {
		int count = adapter == null ? 0 : adapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// Views are reused by position only, so with several row types the adapter may be
			// handed a view built for another type to convert.
			View row = adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = row.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(row, -1, params, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillRows();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Only a fixed pixel width is imposed; WRAP_CONTENT and MATCH_PARENT both let the row
			// take its natural width.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// An exact height is kept; otherwise the tallest row plus vertical padding, capped at the
		// limit under AT_MOST.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: tallest + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged) {
			fillRows();
			// Measured again at the current size so rows added by fillRows have sizes before they
			// are placed.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three rows 200px wide in a 400px view with no padding give contentWidth 600 and
		// maxOffset 200; a list narrower than the view gives 0.
		maxOffset = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - (r - l));
		// Keeps the shift in range when the list or the view shrank.
		offset = Math.min(offset, maxOffset);
		placeRows();
	}

	private void placeRows() {
		int left = getPaddingLeft() - offset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}

	private void setOffset(int value) {
		int clamped = Math.max(0, Math.min(maxOffset, value));
		if (clamped != offset) {
			offset = clamped;
			placeRows();
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame of a fling becomes the new offset, clamped; postInvalidate asks for the
			// next frame until the scroller finishes.
			setOffset(scroller.getCurrX());
			postInvalidate();
		}
	}

	/** A sideways move beyond the touch slop becomes a scroll; anything shorter stays a tap. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands during a fling counts as a drag at once, so stopping a fling
			// never clicks a row.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the children and sends it to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The finger moving 30px left adds 30 to offset, so the rows follow it.
				setOffset(offset + (int) (lastX - ev.getX()));
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				int vx = (int) velocity.getXVelocity();
				if (Math.abs(vx) > minFling) {
					// Velocity is in pixels per second; a leftward swipe has a negative vx, which
					// becomes a rising offset, bounded by 0 and maxOffset.
					scroller.fling(offset, 0, -vx, 0, 0, maxOffset, 0, 0);
					invalidate();
				}
			} else {
				// Reached only for a touch that never became a drag.
				clickRowAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocity != null) {
			// The tracker is returned after each gesture; the next event obtains a new one.
			velocity.recycle();
			velocity = null;
		}
	}

	private void clickRowAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default rows wrap their width and fill the height, matching the fallback in fillRows.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
