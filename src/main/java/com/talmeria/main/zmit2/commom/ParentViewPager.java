package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Outer pager whose pages may hold a horizontally swiped child pager (the picture strip of the
 * first forum tab). setItem names the page that holds such a child: while that page is shown, a
 * swipe that starts on the child pager is left to the child and does not turn the outer page.
 */
public class ParentViewPager extends ViewPager {
	private int childPagerPage = -1;
	private boolean childOwnsGesture;
	private final Rect hitRect = new Rect();

	public ParentViewPager(Context context) {
		super(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param item index of the page whose inner pager gets the horizontal swipes
	 */
	public void setItem(int item) {
		childPagerPage = item;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			childOwnsGesture = getCurrentItem() == childPagerPage
					&& findChildPager(this, (int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY()) != null;
		}
		if (childOwnsGesture) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Finds a visible ViewPager under the point (given in group's content coordinates).
	 */
	private ViewPager findChildPager(ViewGroup group, int x, int y) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			child.getHitRect(hitRect);
			if (!hitRect.contains(x, y)) {
				continue;
			}
			if (child instanceof ViewPager && child != this) {
				return (ViewPager) child;
			}
			if (child instanceof ViewGroup) {
				int cx = x - child.getLeft() + child.getScrollX();
				int cy = y - child.getTop() + child.getScrollY();
				ViewPager found = findChildPager((ViewGroup) child, cx, cy);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
