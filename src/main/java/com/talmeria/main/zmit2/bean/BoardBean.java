/*
 * Board data object holding a board's names, image, moderator text and list, online and post
 * counts, and favourite and flag state. It is filled through setters and has no behaviour of its
 * own. Its fields are package-private, so classes in the same package can read and write them
 * directly without going through the accessors.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

public class BoardBean {

    /**
     * Unlike ArticleBean, this class does not implement Serializable, and its board id is an int
     * rather than a String.
     */
    String boardImgUrl = "";
    int boardID;
    String boardNameCh;
    String boardNameEn;
    /**
     * moderators and viceWebmaster default to a fixed non-empty text rather than null or "". Code
     * that tests for "no moderator" therefore has to compare against that text.
     */
    String moderators="无";//版主
    int onLineNum;//在线人数
    int themeNum;//当日主题贴
    String fav_id;
    int articleNum;//文章总数
    /**
     * The maximum online count is a String while onLineNum is an int, so comparing the two needs a
     * parse.
     */
    String onLineMaxNum;//最大在线人数
    String boardDesc;//版面简介
    /**
     * Stored and returned by reference with no copy, so changes made by the caller show up in this
     * bean.
     */
    List<String> boardBMs;
    int childBoardNum = 0;//子站版面号
    boolean isFav = false;//是否收藏
    int groupFlag = 0;
    String viceWebmaster = "无";//副版主
    int sectionId = 0;
    /**
     * Starts as "" rather than "0", so a newly created board is neither of the two documented
     * states until the flag is set.
     */
    String bcFlag =""; //黑名单标记 1表示 黑名单 0表示非

    public String getBcFlag() {
		return bcFlag;
	}
	public void setBcFlag(String bcFlag) {
		this.bcFlag = bcFlag;
	}
	public String getBoardImgUrl() {
		return boardImgUrl;
	}
	public void setBoardImgUrl(String boardImgUrl) {
		this.boardImgUrl = boardImgUrl;
	}
	public String getBoardNameCh() {
		return boardNameCh;
	}
	
	public void setBoardNameCh(String boardNameCh) {
		this.boardNameCh = boardNameCh;
	}
	public String getBoardNameEn() {
		return boardNameEn;
	}
	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}
	public String getModerators() {
		return moderators;
	}
	public void setModerators(String moderators) {
		this.moderators = moderators;
	}
	public int getOnLineNum() {
		return onLineNum;
	}
	public void setOnLineNum(int onLineNum) {
		this.onLineNum = onLineNum;
	}
	public int getThemeNum() {
		return themeNum;
	}
	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}
	public List<String> getBoardBMs() {
		return boardBMs;
	}
	public void setBoardBMs(List<String> boardBMs) {
		this.boardBMs = boardBMs;
	}
	public int getChildBoardNum() {
		return childBoardNum;
	}
	public void setChildBoardNum(int childBoardNum) {
		this.childBoardNum = childBoardNum;
	}
	public boolean isFav() {
		return isFav;
	}
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
	public int getGroupFlag() {
		return groupFlag;
	}
	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}
	public int getBoardID() {
		return boardID;
	}
	public void setBoardID(int boardID) {
		this.boardID = boardID;
	}
	public String getFav_id() {
		return fav_id;
	}
	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}
	public int getArticleNum() {
		return articleNum;
	}
	public void setArticleNum(int articleNum) {
		this.articleNum = articleNum;
	}
	public String getOnLineMaxNum() {
		return onLineMaxNum;
	}
	public void setOnLineMaxNum(String onLineMaxNum) {
		this.onLineMaxNum = onLineMaxNum;
	}
	public String getBoardDesc() {
		return boardDesc;
	}
	public void setBoardDesc(String boardDesc) {
		this.boardDesc = boardDesc;
	}
	public String getViceWebmaster() {
		return viceWebmaster;
	}
	public void setViceWebmaster(String viceWebmaster) {
		this.viceWebmaster = viceWebmaster;
	}
	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
    
}
