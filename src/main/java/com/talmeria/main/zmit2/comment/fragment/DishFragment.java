package com.talmeria.main.zmit2.comment.fragment;

/**
 * The dish photos of the shop on the photo screen (IconActivity).
 */
public class DishFragment extends AllFragment {

	@Override
	protected String type() {
		return "dish";
	}
}
