/*
 * Flow layout that fills lines in child order and wraps when the next child would overflow the
 * width inside the padding. Each line is placed flush against the right padding. onMeasure and
 * onLayout apply the same wrap rule, and onLayout uses the sizes from the preceding onMeasure.
 * GONE children take no space, and child margins are not taken into account.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: children are placed side by side and wrap onto a new line when the width is used
 * up. Every line is aligned to the right edge.
 */
public class LineBreakLayoutRight extends ViewGroup {

	public LineBreakLayoutRight(Context context) {
		super(context);
	}

	public LineBreakLayoutRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineBreakLayoutRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width never wraps, so all children go on one line.
		int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize
				- getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The lineWidth > 0 test puts a child wider than a line on a line of its own, instead
			// of leaving an empty line before it.
			if (lineWidth > 0 && lineWidth + w > maxLine) {
				// The measured width is the widest line, not the available width. For example,
				// lines of 180 and 240 px give 240 plus padding.
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize caps the size at an AT_MOST limit and uses an EXACTLY size as given.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		// Line width is recomputed from the laid-out bounds, so the wrapping follows the size
		// actually given to the view.
		int maxLine = right - getPaddingLeft();
		int count = getChildCount();
		int top = getPaddingTop();
		int lineStart = 0;
		while (lineStart < count) {
			// Collect one line, then lay it out from the right edge leftwards.
			int lineWidth = 0;
			int lineHeight = 0;
			int lineEnd = lineStart;
			while (lineEnd < count) {
				View child = getChildAt(lineEnd);
				if (child.getVisibility() != GONE) {
					int w = child.getMeasuredWidth();
					if (lineWidth > 0 && lineWidth + w > maxLine) {
						break;
					}
					lineWidth += w;
					lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
				}
				lineEnd++;
			}
			// The line starts so that it ends at the right padding. For example, with right at 300
			// and a line width of 220, the line starts at x 80.
			int x = right - lineWidth;
			for (int i = lineStart; i < lineEnd; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				child.layout(x, top, x + w, top + h);
				x += w;
			}
			// Each line advances by its tallest child; shorter children are aligned to the top of
			// the line.
			top += lineHeight;
			lineStart = lineEnd;
		}
	}
}
