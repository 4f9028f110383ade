package com.talmeria.main.zmit2.chat.common;

/**
 * Text checks for chat input.
 */
public class StringUtil {

	/**
	 * True for null, "" or text made only of whitespace.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Counts the occurrences of sub in text, starting at index from; overlapping occurrences are
	 * not counted twice. countStr("a\nb\nc", "\n", 0) is 2.
	 */
	public static int countStr(String text, String sub, int from) {
		if (text == null || sub == null || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		int index = text.indexOf(sub, Math.max(from, 0));
		while (index != -1) {
			count++;
			index = text.indexOf(sub, index + sub.length());
		}
		return count;
	}

	/**
	 * Length in words as a message counter shows it: each Chinese or other wide character counts
	 * one, and every two ASCII characters count one (rounded up). "你好ab" counts 3.
	 */
	public static int getCount(String text) {
		if (text == null) {
			return 0;
		}
		int wide = 0;
		int ascii = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLowSurrogate(c)) {
				// the high half already counted this character
				continue;
			}
			if (c < 128) {
				ascii++;
			} else {
				wide++;
			}
		}
		return wide + (ascii + 1) / 2;
	}
}
