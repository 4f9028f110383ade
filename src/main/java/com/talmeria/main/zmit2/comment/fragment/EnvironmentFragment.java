package com.talmeria.main.zmit2.comment.fragment;

/**
 * Shows the shops returned by the env_best_shop request, the city's shops by environment score;
 * loading and refreshing are TasteFragment's.
 */
public class EnvironmentFragment extends TasteFragment {

	public EnvironmentFragment() {
		reqType = "env_best_shop";
	}
}
