package com.talmeria.main.zmit2.chat.common;

import com.talmeria.main.zmit2.chat.entity.User;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, A to Z with "#" (names that don't start with a letter)
 * last; contacts under one letter by name.
 */
public class PinyinComparatorUser implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			}
			if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		String n1 = o1.getUser_id() == null ? "" : o1.getUser_id();
		String n2 = o2.getUser_id() == null ? "" : o2.getUser_id();
		return n1.compareToIgnoreCase(n2);
	}
}
