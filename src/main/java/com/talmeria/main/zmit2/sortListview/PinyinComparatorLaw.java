package com.talmeria.main.zmit2.sortListview;

import java.util.Comparator;

import com.talmeria.main.zmit2.bean.User;

/**
 * Orders lawyers by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparatorLaw implements Comparator<User> {

	public int compare(User o1, User o2) {
		return PinyinComparatorCity.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
