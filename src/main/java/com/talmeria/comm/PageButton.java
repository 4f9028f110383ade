package com.talmeria.comm;

import android.widget.TextView;

/**
 * Enables the paging controls for the current page: first/previous only after page 1,
 * next/last only before the last page. A page total below 1 (not loaded yet, or empty) leaves
 * next/last disabled.
 */
public class PageButton {

	public void Button_select(int currentPage, int pageTotal, TextView preView,
			TextView nextView, TextView firstView, TextView lastView) {
		boolean hasPrevious = currentPage > 1;
		boolean hasNext = pageTotal > 0 && currentPage < pageTotal;
		setState(preView, hasPrevious);
		setState(firstView, hasPrevious);
		setState(nextView, hasNext);
		setState(lastView, hasNext);
	}

	private void setState(TextView view, boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
			view.setClickable(enabled);
		}
	}
}
