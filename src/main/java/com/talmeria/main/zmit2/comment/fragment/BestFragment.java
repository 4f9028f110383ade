package com.talmeria.main.zmit2.comment.fragment;

/**
 * Shows the shops returned by the best_shop request, the city's shops by overall score; loading
 * and refreshing are TasteFragment's.
 */
public class BestFragment extends TasteFragment {

	public BestFragment() {
		reqType = "best_shop";
	}
}
