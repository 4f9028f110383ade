package com.talmeria.main.zmit2.comment.fragment;

/**
 * The photos of the shop's surroundings (environment) on the photo screen (IconActivity).
 */
public class EvnFragment extends AllFragment {

	@Override
	protected String type() {
		return "env";
	}
}
