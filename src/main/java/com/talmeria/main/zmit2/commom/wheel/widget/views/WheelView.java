/*
 * Draws an adapter's item views onto its own canvas instead of attaching them as children.
 * bindVisibleViews keeps views bound for the items near currentItem and feeds released views back
 * to the adapter for reuse. Drags, flings and taps all go through doScroll, which moves
 * scrollingOffset and steps currentItem. Flings and settling animations run on the Scroller and
 * are advanced in computeScroll according to mode. Nothing is shown until setViewAdapter has been
 * called.
 */
package com.talmeria.main.zmit2.commom.wheel.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.talmeria.main.zmit2.commom.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. The adapter supplies one view per item; the current item sits in the
 * middle band between two lines and the neighbours fade out towards the edges. The wheel is
 * dragged or flung by touch and always comes to rest on an item; tapping a neighbour scrolls to
 * it. Changing listeners hear every change of the current item (also while scrolling), scrolling
 * listeners hear when a touch scroll starts and when the wheel has settled.
 */
public class WheelView extends View {
	/**
	 * The wheel is this many item heights tall.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds taken by the settling animation and by a tap scroll.
	 */
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * MODE_NONE means no animation is running, MODE_FLING means the scroller is running a fling
	 * that ends in justify, and MODE_JUSTIFY means it is running the final settle.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_JUSTIFY = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	/**
	 * Cached row height; 0 forces getItemHeight to measure the bound views again.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved down from their rest position (negative: moved up). */
	private int scrollingOffset = 0;
	/**
	 * Fraction of a pixel carried between drag events, so three moves of 0.4px give 0, 0 and 1
	 * pixels instead of none.
	 */
	private float scrollRemainder;
	/**
	 * Makes sure started and finished reach the scrolling listeners in pairs, one of each per
	 * scroll.
	 */
	private boolean scrollingPerformed;

	/** Parent handed to the adapter; item views are drawn by the wheel, never attached to it. */
	private final LinearLayout itemsParent;
	/**
	 * Keyed by item index.
	 */
	private final SparseArray<View> boundViews = new SparseArray<View>();
	/**
	 * Views released by bindVisibleViews, handed back to the adapter as cachedView.
	 */
	private final LinkedList<View> recycledViews = new LinkedList<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The scroller's previous Y; computeScroll works on the difference from it.
	 */
	private int lastScrollY;
	private int mode = MODE_NONE;

	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		linePaint.setColor(0xFFC8C8C8);
		// Kept at least one pixel thick on low-density screens.
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		int[] fade = new int[] { 0xF0FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, fade);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, fade);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Values below 1 are clamped to 1.
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		bindVisibleViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Both caches are cleared because views built by the old adapter may not suit the new one.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		boundViews.clear();
		recycledViews.clear();
		resetItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is clamped to the items, so with 10 items an index of 15 selects 9; any animation
	 * stops and the listeners hear only a real change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		scroller.forceFinished(true);
		mode = MODE_NONE;
		scrollingOffset = 0;
		scrollRemainder = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			bindVisibleViews();
			notifyChanged(old, currentItem);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * With no items, currentItem becomes 0. All bound views go to the recycle list, so the adapter
	 * refills them with the new data.
	 */
	private void resetItems() {
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		for (int i = 0; i < boundViews.size(); i++) {
			recycledViews.add(boundViews.valueAt(i));
		}
		boundViews.clear();
		scrollingOffset = 0;
		itemHeight = 0;
		bindVisibleViews();
		requestLayout();
		invalidate();
	}

	private void notifyChanged(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners during the callback.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, oldValue, newValue);
		}
		// Listeners may restyle the item views, which are not attached and cannot ask for a redraw.
		postInvalidate();
	}

	/**
	 * Keeps views bound for the items around the current one and gives the others back for reuse.
	 */
	private void bindVisibleViews() {
		int count = getItemsCount();
		// Binds half the visible rows plus two on each side, so rows sliding in during a scroll
		// are ready. With 5 visible rows and current item 10, items 6 to 14 are bound. With no
		// items, last is -1 and nothing is bound.
		int range = visibleItems / 2 + 2;
		int first = Math.max(0, currentItem - range);
		int last = Math.min(count - 1, currentItem + range);
		// Walks backwards because removeAt shifts the later entries.
		for (int i = boundViews.size() - 1; i >= 0; i--) {
			int index = boundViews.keyAt(i);
			if (index < first || index > last) {
				recycledViews.add(boundViews.valueAt(i));
				boundViews.removeAt(i);
			}
		}
		for (int index = first; index <= last; index++) {
			if (boundViews.get(index) == null) {
				// poll gives null when the list is empty, and the adapter then makes a new view.
				View view = viewAdapter.getItem(index, recycledViews.poll(), itemsParent);
				if (view != null) {
					boundViews.put(index, view);
				}
			}
		}
	}

	/**
	 * The row height is the tallest bound view. The 36dp fallback is not cached, so a later call
	 * measures again once views are bound.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < boundViews.size(); i++) {
			View v = boundViews.valueAt(i);
			v.measure(unspecified, unspecified);
			itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
		}
		if (itemHeight <= 0) {
			return dp(36);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the widest item, at least 60dp, and height is visibleItems rows; 40px rows with
		// 5 visible give 200px, plus padding.
		bindVisibleViews();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		for (int i = 0; i < boundViews.size(); i++) {
			View v = boundViews.valueAt(i);
			v.measure(unspecified, unspecified);
			maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
		}
		int h = getItemHeight();
		int width = Math.max(maxWidth, dp(60)) + getPaddingLeft() + getPaddingRight();
		int height = h * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int count = getItemsCount();
		if (count > 0 && contentWidth > 0) {
			bindVisibleViews();
			// With a 200px content height, 40px rows and no offset, the current row's top is at 80
			// and item current+1 is drawn at 120.
			int currentTop = center - h / 2 + scrollingOffset;
			int save = canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			for (int i = 0; i < boundViews.size(); i++) {
				int index = boundViews.keyAt(i);
				int top = currentTop + (index - currentItem) * h;
				// Rows wholly outside the view are skipped.
				if (top + h < 0 || top > getHeight()) {
					continue;
				}
				View v = boundViews.valueAt(i);
				// The views are never attached, so no layout pass reaches them; they are measured
				// and laid out here, and only when their size is stale.
				if (v.isLayoutRequested() || v.getWidth() != contentWidth || v.getHeight() != h) {
					v.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
					v.layout(0, 0, contentWidth, h);
				}
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				v.draw(canvas);
				canvas.restore();
			}
			canvas.restoreToCount(save);
		}
		// Fade towards the edges and mark the middle band.
		int shadowHeight = Math.max(0, center - h / 2);
		// Each shadow covers everything outside the middle band; with a centre of 100 and 40px
		// rows, that is 80px at each end.
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	/**
	 * Moves the items by delta pixels (positive: down, towards earlier items), stepping the current
	 * item whenever a whole item height has passed. The items cannot be pulled more than one item
	 * beyond either end.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int h = getItemHeight();
		if (count == 0 || h <= 0) {
			return;
		}
		// Worked example with h=40, current item 5 of 10, offset 0 and delta 90: steps is 2, so
		// pos becomes 3 and the offset 10. Integer division keeps the leftover below one row, with
		// the sign of the motion. From item 1 with delta 130, pos clamps to 0 and the offset of 90
		// is cut to 40, one row past the end.
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - steps * h;
		if (pos == 0 && offset > h) {
			offset = h;
		} else if (pos == count - 1 && offset < -h) {
			offset = -h;
		}
		scrollingOffset = offset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			bindVisibleViews();
			notifyChanged(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Fires once per scroll; finishScrolling re-arms it.
	 */
	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
			postInvalidate();
		}
	}

	/** Animates the items by the given pixels. */
	private void animateBy(int move, int animMode) {
		// The scroller runs from 0 to -move, and computeScroll turns each step into lastScrollY -
		// y. A positive move therefore feeds positive deltas, which move the items down.
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -move, JUSTIFY_DURATION);
		mode = animMode;
		invalidate();
	}

	/** Brings the wheel to rest on the nearest item. */
	private void justify() {
		// Settles on whichever row is nearer. With h=40 and an offset of 25, which is past half a
		// row, the move is 15; the offset then reaches 40 and doScroll steps back one item. An
		// offset of 15 just returns to 0. At either end the wheel always springs back.
		int h = getItemHeight();
		int offset = scrollingOffset;
		int count = getItemsCount();
		int move = -offset;
		if (h > 0 && Math.abs(offset) > h / 2) {
			if (offset > 0 && currentItem > 0) {
				move = h - offset;
			} else if (offset < 0 && currentItem < count - 1) {
				move = -h - offset;
			}
		}
		// A move of 0 means the wheel is already at rest, so the scroll ends here without
		// animating.
		if (move == 0) {
			mode = MODE_NONE;
			scrollingOffset = 0;
			finishScrolling();
		} else {
			animateBy(move, MODE_JUSTIFY);
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; it does nothing when no animation is running.
		if (mode == MODE_NONE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			int h = getItemHeight();
			// Stops a fling once it has pulled a full row past either end, so justify springs back
			// from there.
			if (mode == MODE_FLING && ((currentItem == 0 && scrollingOffset >= h)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset <= -h))) {
				scroller.forceFinished(true);
			}
			postInvalidate();
		}
		// A finished fling hands over to justify; a finished settle ends the scroll. Leftovers
		// under half a row come from animation rounding and are snapped to 0.
		if (scroller.isFinished()) {
			if (mode == MODE_FLING) {
				justify();
			} else {
				mode = MODE_NONE;
				if (scrollingOffset != 0 && Math.abs(scrollingOffset) < getItemHeight() / 2) {
					scrollingOffset = 0;
				}
				finishScrolling();
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		// Keeps parents such as a pager from taking the vertical drag.
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// A fling sets MODE_FLING inside the detector call, so justify only runs here for a
		// release without one.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mode == MODE_NONE) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any running animation, so the finger takes hold of the wheel where it
			// is.
			scroller.forceFinished(true);
			mode = MODE_NONE;
			scrollRemainder = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is positive when the finger moves up, so it is negated to make the items
			// follow the finger.
			float move = -distanceY + scrollRemainder;
			int whole = (int) move;
			scrollRemainder = move - whole;
			doScroll(whole);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling is unbounded; computeScroll enforces the ends.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			mode = MODE_FLING;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int h = getItemHeight();
			if (h <= 0) {
				return false;
			}
			int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
			// With h=40, centre 100 and no offset, a tap at y=185 gives rel 85, which rounds to 2
			// rows; the wheel then animates by -80 to bring current+2 into the band.
			float rel = e.getY() - center - scrollingOffset;
			int items = Math.round(rel / h);
			int target = currentItem + items;
			if (items != 0 && target >= 0 && target < getItemsCount()) {
				startScrolling();
				animateBy(-items * h - scrollingOffset, MODE_JUSTIFY);
				return true;
			}
			return false;
		}
	};
}
