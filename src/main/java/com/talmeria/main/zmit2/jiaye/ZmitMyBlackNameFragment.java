package com.talmeria.main.zmit2.jiaye;

/**
 * Blacklist tab of NewMyFriendActivity (what home.ZmitMyFriend does with item 5): the users I
 * blocked (0804), filtered by the search box; a long press takes one out of the list (08042).
 */
public class ZmitMyBlackNameFragment extends ZmitMyFriendFragment {

	@Override
	protected boolean isBlackList() {
		return true;
	}
}
