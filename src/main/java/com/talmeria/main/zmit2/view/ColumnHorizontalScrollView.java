package com.talmeria.main.zmit2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The scrolling strip of column titles. The shade at an edge shows while more titles lie beyond
 * that edge; when all titles fit, both shades stay hidden.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView leftShade;
	private ImageView rightShade;
	private int screenWidth = 0;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Ties the strip to its titles and shades; moreColumns and column are the parts beside it
	 * (the "more" button and the strip's row).
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content,
			ImageView leftShade, ImageView rightShade, LinearLayout moreColumns,
			RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showShades(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showShades(getScrollX());
	}

	private void showShades(int scrollX) {
		if (content == null || leftShade == null || rightShade == null) {
			return;
		}
		int visible = getWidth() > 0 ? getWidth() : screenWidth;
		leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightShade.setVisibility(content.getWidth() > scrollX + visible ? View.VISIBLE : View.GONE);
	}
}
