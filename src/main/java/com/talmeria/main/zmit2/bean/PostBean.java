/*
 * Post data object for one article's detail: board, group and article ids as ints, author details,
 * time, title, counts, content, favourite state, source, browsing time, content type, merchant id,
 * score and read mode. It is Serializable and is filled through setters with no checks. Most
 * String fields start as "" instead of null, and poster and time start with fixed text, so a post
 * that has not been filled in still returns non-null values from these getters.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

public class PostBean implements Serializable {
	String readResult;//阅读模式
	int boardId;
	String boardsName = "";
	String boardsNameEn = "";
	int groupId;
	int articleId;
	String poster = "Lily";
	String nickName = "";
	String headImg = "";
	String time = "2014/05/03 13:17:48";//post time
	String title;
	String readNum;
	/**
	 * The field name starts with a capital letter, so setReplyNum assigns it without "this."; the
	 * bean property is still "replyNum".
	 */
	String ReplyNum;
	String replyAndReadNum = "";
	String content = "";
	String isfav = "";
	String favId = "";
	int orderId = 0;
	String source = "";//文章来源 wap android iphone 等
	/**
	 * Stored as a long with no unit conversion. Whatever unit the setter receives is what the
	 * getter returns.
	 */
	long browsingTime = 0;//帖子浏览时间
	/**
	 * Only 0 and 1 are described, but the setter accepts any int.
	 */
	int contentType = 0;//帖子还是投票 0表示帖子 ，1表示投票
	/**
	 * merchant_id and score default to 0 and have getters and setters, but toString leaves them
	 * out, along with readResult.
	 */
	int merchant_id = 0;
	int score = 0;
	
	public String getReadResult() {
		return readResult;
	}
	public void setReadResult(String readResult) {
		this.readResult = readResult;
	}
	public int getContentType() {
		return contentType;
	}
	public int getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(int merchant_id) {
		this.merchant_id = merchant_id;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public long getBrowsingTime() {
		return browsingTime;
	}
	public void setBrowsingTime(long browsingTime) {
		this.browsingTime = browsingTime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getReadNum() {
		return readNum;
	}
	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}
	public String getReplyNum() {
		return ReplyNum;
	}
	public void setReplyNum(String replyNum) {
		ReplyNum = replyNum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getFavId() {
		return favId;
	}
	public void setFavId(String favId) {
		this.favId = favId;
	}
	public String getBoardsName() {
		return boardsName;
	}
	public void setBoardsName(String boardsName) {
		this.boardsName = boardsName;
	}
	public int getBoardId() {
		return boardId;
	}
	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}
	public String getReplyAndReadNum() {
		return replyAndReadNum;
	}
	public void setReplyAndReadNum(String replyAndReadNum) {
		this.replyAndReadNum = replyAndReadNum;
	}
	public String getBoardsNameEn() {
		return boardsNameEn;
	}
	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}
	@Override
	public String toString() {
		// Prints the ids, names, author, time, counts, content, favourite data, orderId, source,
		// browsingTime and contentType, so logs show the raw content text in full.
		return "PostBean [boardId=" + boardId + ", boardsName=" + boardsName
				+ ", boardsNameEn=" + boardsNameEn + ", groupId=" + groupId
				+ ", articleId=" + articleId + ", poster=" + poster
				+ ", nickName=" + nickName + ", headImg=" + headImg
				+ ", time=" + time + ", title=" + title + ", readNum="
				+ readNum + ", ReplyNum=" + ReplyNum + ", replyAndReadNum="
				+ replyAndReadNum + ", content=" + content + ", isfav="
				+ isfav + ", favId=" + favId + ", orderId=" + orderId
				+ ", source=" + source + ", browsingTime=" + browsingTime
				+ ", contentType=" + contentType + "]";
	}
}
