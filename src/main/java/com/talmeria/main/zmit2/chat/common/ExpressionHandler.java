/*
 * Builds the emoji panel for the chat screen: three swipeable grid pages inside the supplied
 * MyScrollLayout, and a row of dot indicators under them. Every grid shares the item click
 * listener passed to the constructor. Callers call addGridView to fill the pages and setCurPage
 * whenever the visible page changes.
 */
package com.talmeria.main.zmit2.chat.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeria.main.zmit2.chat.adapter.ExpressionAdapter;
import com.talmeria.main.zmit2.chat.view.MyScrollLayout;
import com.talmeria.mainChina.R;

public class ExpressionHandler {
	private GridView gridView = null;
	private MyScrollLayout slExpression = null;
	private Context context = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private LinearLayout llExpressionBottom = null;
	private ImageView ivIndex = null;

	public ExpressionHandler(Context context, MyScrollLayout slExpression,
			LinearLayout llExpressionBottom,
			AdapterView.OnItemClickListener itemClickListener) {
		this.context = context;
		this.slExpression = slExpression;
		this.itemClickListener = itemClickListener;
		this.llExpressionBottom = llExpressionBottom;
	}

	/**
	 * 将每页表情添加到表情滑动的内部布局
	 */
	public void addGridView() {
		// A non-null gridView means pages were added earlier; clearing them first keeps a repeated
		// call from doubling the pages.
		if (gridView != null) {
			slExpression.removeAllViews();
		}

		// The page index i tells ExpressionAdapter which set of expressions to show. Each page is
		// a six-column grid wrapped in a top-centred LinearLayout.
		for (int i = 0; i < 3; i++) {
			gridView = new GridView(context);
			gridView.setAdapter(new ExpressionAdapter(context, i));
			gridView.setNumColumns(6);
			gridView.setHorizontalSpacing(3);
			gridView.setVerticalSpacing(2);
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setPadding(0, 0, 0, 0);
			gridView.setScrollBarStyle(7);
			gridView.setScrollbarFadingEnabled(true);
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			layout.addView(gridView);
			layout.setPadding(0, 0, 0, 0);
			slExpression.addView(layout, LinearLayout.LayoutParams.FILL_PARENT);
		}
	}

	/**
	 * 设置当前页
	 * 
	 * @param pageIndex
	 */
	public void setCurPage(int pageIndex) {
		// The dots are rebuilt on each call, so the bar always holds exactly three.
		this.llExpressionBottom.removeAllViews();
		for (int i = 0; i < 3; i++) {
			ivIndex = new ImageView(context);
			ivIndex.setPadding(6, 0, 6, 0);
			ivIndex.setImageResource(R.drawable.dot_light);
			// Ids 0 to 2 match page indices, so only the dot for pageIndex turns dark. An index
			// outside 0 to 2 leaves all three light.
			ivIndex.setId(i);
			if (ivIndex.getId() == pageIndex) {
				ivIndex.setImageResource(R.drawable.dot_dark);
			}
			this.llExpressionBottom.addView(ivIndex);
		}
	}
}
