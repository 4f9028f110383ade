package com.talmeria.main.zmit2.chat.view;

/**
 * Pinyin of a contact's name for sorting: the one parser of the sorted lists
 * (sortListview.CharacterParser) serves the contact list too.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
	}

	/** The pinyin of chs ("张三" gives "zhangsan"); other characters stay as they are. */
	public String getSelling(String chs) {
		return com.talmeria.main.zmit2.sortListview.CharacterParser.getInstance().getSelling(chs);
	}
}
