/*
 * Article data object for one post in a list view: the fields are filled one at a time through
 * setters and read back through getters, with no logic linking them. It holds the board, group and
 * article ids as Strings, the post's display text and counts, picture data, and several flag
 * fields, also as Strings. Counts such as replies and reads are kept both separately and in the
 * combined replyAndReading text, so code that sets one must also set the others. It implements
 * Serializable, so every field type it holds must stay serializable for the object to be written
 * out.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable {

	/**
	 * Favourite state is kept as a String, not a boolean, so checks must compare text; it starts
	 * null until set.
	 */
	private String isfav; 
	private String favIdjoke;
	/**
	 * picNums is a separate field from picNum. Neither is derived from picList's size, so all
	 * three can disagree unless the caller keeps them in step.
	 */
	private int picNums;
	private String notes;
	private int orderId;
	private String contentText;
	private String contentImg;
	private String newType;
	private String lawIconUrl;
	private String boardIconUrl;//版面图标
	private String picName;//看图模式下图片名称
	private String bigpicName;
	private String title;//标题
	private String writer;//作者
	/**
	 * This combined text is stored as given and is never built from replyNum and readingNum.
	 * Changing either count leaves it stale.
	 */
	private String replyAndReading;//回复数/阅读数
	private String boardName;//版面名称
	private String replyNum;//回复数
	private String readingNum;//阅读数
	private String postTime;   //发布时间
	/**
	 * These ids are Strings here, while PostBean holds boardId, groupId and articleId as ints, so
	 * moving values between the two needs parsing or formatting.
	 */
	private String groupId;
	private String boardId;
	private String articleId;
	private String boardNameEn;
	private int picNum = 0;// 包括图片URL的数量
	private List<String> picList;// 图片url列表
	/**
	 * writerImg, attflag, flagtype and source start as empty strings, so they are non-null even
	 * before a setter runs. Most of the other String fields start null.
	 */
	private String writerImg = "";// 作者头像
	private boolean isSticked = false;//是否置顶
	private boolean isHasImage = false; //true说明图片多余5张，显示更多 针对图文看帖，不分板
	private String favId;
	private String attflag = "";//特殊标记 0表示无 1表示有
	private String flagtype = "";//特殊版块标记
	private String source = "";//文章来源 wap android iphone 等
	private boolean isHuifu;//是否已回复
	private String articleType;//post 表示是帖子 vote 表示投票
	private String comeFrom;
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getFavIdjoke() {
		return favIdjoke;
	}
	public void setFavIdjoke(String favIdjoke) {
		this.favIdjoke = favIdjoke;
	}
	public int getPicNums() {
		return picNums;
	}
	public void setPicNums(int picNums) {
		this.picNums = picNums;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public String getContentImg() {
		return contentImg;
	}
	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}
	public String getNewType() {
		return newType;
	}
	public void setNewType(String newType) {
		this.newType = newType;
	}
	public String getLawIconUrl() {
		return lawIconUrl;
	}
	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}
	public String getBoardIconUrl() {
		return boardIconUrl;
	}
	public void setBoardIconUrl(String boardIconUrl) {
		this.boardIconUrl = boardIconUrl;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
	public String getBigpicName() {
		return bigpicName;
	}
	public void setBigpicName(String bigpicName) {
		this.bigpicName = bigpicName;
	}
	public String getReplyNum() {
		return replyNum;
	}
	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}
	public String getReadingNum() {
		return readingNum;
	}
	public void setReadingNum(String readingNum) {
		this.readingNum = readingNum;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getBoardId() {
		return boardId;
	}
	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getBoardNameEn() {
		return boardNameEn;
	}
	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}
	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	/**
	 * Returns the list reference held by the bean, not a copy, so a caller that changes it changes
	 * this article's picture list too.
	 */
	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getReplyAndReading() {
		return replyAndReading;
	}

	public void setReplyAndReading(String replyAndReading) {
		this.replyAndReading = replyAndReading;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getWriterImg() {
		return writerImg;
	}

	public void setWriterImg(String writerImg) {
		this.writerImg = writerImg;
	}

	/**
	 * The boolean getters and setters drop the "is" prefix from the field name (isSticked() and
	 * setSticked()), which gives the bean property the name "sticked".
	 */
	public boolean isSticked() {
		return isSticked;
	}

	public void setSticked(boolean isSticked) {
		this.isSticked = isSticked;
	}

	public boolean isHasImage() {
		return isHasImage;
	}

	public void setHasImage(boolean isHasImage) {
		this.isHasImage = isHasImage;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isHuifu() {
		return isHuifu;
	}

	public void setHuifu(boolean isHuifu) {
		this.isHuifu = isHuifu;
	}

	public String getFlagtype() {
		return flagtype;
	}

	public void setFlagtype(String flagtype) {
		this.flagtype =flagtype;
	}

	public String getAttflag() {
		return attflag;
	}

	public void setAttflag(String attflag) {
		this.attflag = attflag;
	}
	
	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType =articleType;
	}
	
	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom =comeFrom;
	}

	@Override
	public String toString() {
		// Lists most fields but leaves out isfav, favIdjoke, picNums, notes, orderId, contentText,
		// contentImg and the other fields with no getter in this list. Those values never appear
		// in log output from this method.
		return "ArticleBean [picNum=" + picNum + ", picList=" + picList
				+ ", boardIconUrl=" + boardIconUrl + ", lawIconUrl="
				+ lawIconUrl + ", title=" + title + ", writer=" + writer
				+ ", replyAndReading=" + replyAndReading + ", boardName="
				+ boardName + ", groupId=" + groupId + ", replyNum="
				+ replyNum + ", picName=" + picName + ", bigpicName="
				+ bigpicName + ", postTime=" + postTime + ", readingNum="
				+ readingNum + ", boardId=" + boardId + ", articleId="
				+ articleId + ", boardNameEn=" + boardNameEn + ", source="
				+ source + ", flagtype=" + flagtype + ", attflag=" + attflag
				+ ", writerImg=" + writerImg + ", isSticked=" + isSticked
				+ ", isHasImage=" + isHasImage + ", favId=" + favId
				+ ", isHuifu=" + isHuifu +  ", articleType=" + articleType +", comeFrom=" + comeFrom +", newType="
				+ newType + "]";
	}
}
