/*
 * Holds one digest entry's fields as strings with plain getters and setters; nothing checks the
 * flag or converts the time.
 */
package com.talmeria.main.zmit2.bean;

/**
 * Entry of a board's digest area: flag "1" is a file, "2" a folder; time is in epoch seconds.
 */
public class JinghuaBean {

	private String flag;
	private String name;
	private String time;
	/**
	 * essencePath, boardFilePath and boardID are stored exactly as set; the bean neither joins nor
	 * validates them.
	 */
	private String essencePath;
	private String boardFilePath;
	private String boardID;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getEssencePath() {
		return essencePath;
	}

	public void setEssencePath(String essencePath) {
		this.essencePath = essencePath;
	}

	public String getBoardFilePath() {
		return boardFilePath;
	}

	public void setBoardFilePath(String boardFilePath) {
		this.boardFilePath = boardFilePath;
	}

	public String getBoardID() {
		return boardID;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}
}
