package com.talmeria.main.zmit2.sortListview;

import java.util.Comparator;

import com.talmeria.main.zmit2.bean.CityBean;

/**
 * Orders cities by their sort letter, A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparatorCity implements Comparator<CityBean> {

	public int compare(CityBean o1, CityBean o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	static int compareLetters(String a, String b) {
		if (a.equals(b)) {
			return 0;
		}
		if (a.equals("#")) {
			return 1;
		}
		if (b.equals("#")) {
			return -1;
		}
		return a.compareTo(b);
	}
}
