/*
 * Holds one news article or comment as plain string properties, each read and written through its
 * own getter and setter, with no logic linking one field to another. Three fields, img,
 * re_readResult and hotReplyLength, have non-null starting values, and their setters put those
 * values back when given null. Every other field starts as null and stores whatever is passed,
 * null included.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A news article or one of its comments. img, re_readResult and hotReplyLength start non-null
 * because the comment rows read them unchecked.
 */
public class NewsBean {

	private String articleId;
	private String groupId;
	private String boardId;
	private String boardName;
	private String boardsNameEn;
	private String title;
	private String author;
	private String source;
	private String content;
	private String time;
	private String postTime;
	/**
	 * The counts are held as text exactly as set. Nothing here parses or checks them, so a value
	 * that is not a number passes through unchanged.
	 */
	private String readNum;
	private String replyNum;
	private String ding_num;
	private String favId;
	private String isfav;
	private String re_owner;
	private String re_content;
	private String re_article_id;
	/**
	 * Starts as "" and setImg keeps it non-null, so getImg can be read without a null check.
	 */
	private String img = "";
	private String re_readResult = "";
	/**
	 * Starts as "0", not "", so a reader always gets a count-shaped string;
	 * setHotReplyLength(null) restores this same value.
	 */
	private String hotReplyLength = "0";

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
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

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getBoardsNameEn() {
		return boardsNameEn;
	}

	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getReadNum() {
		return readNum;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getDing_num() {
		return ding_num;
	}

	public void setDing_num(String ding_num) {
		this.ding_num = ding_num;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getIsfav() {
		return isfav;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public String getRe_owner() {
		return re_owner;
	}

	public void setRe_owner(String re_owner) {
		this.re_owner = re_owner;
	}

	public String getRe_content() {
		return re_content;
	}

	public void setRe_content(String re_content) {
		this.re_content = re_content;
	}

	public String getRe_article_id() {
		return re_article_id;
	}

	public void setRe_article_id(String re_article_id) {
		this.re_article_id = re_article_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		// A null argument stores "" instead. Any other value, including "", is kept as given.
		this.img = img != null ? img : "";
	}

	public String getRe_readResult() {
		return re_readResult;
	}

	public void setRe_readResult(String re_readResult) {
		// Same rule as setImg: null becomes "", so getRe_readResult never returns null.
		this.re_readResult = re_readResult != null ? re_readResult : "";
	}

	public String getHotReplyLength() {
		return hotReplyLength;
	}

	public void setHotReplyLength(String hotReplyLength) {
		// Null falls back to "0", the value the field starts with. For example,
		// setHotReplyLength(null) followed by getHotReplyLength() gives "0".
		this.hotReplyLength = hotReplyLength != null ? hotReplyLength : "0";
	}

	@Override
	public String toString() {
		// Prints only some of the fields; board name, source, content, favorite data and img are
		// left out. Fields that are null print as the text "null".
		return "NewsBean [articleId=" + articleId + ", groupId=" + groupId + ", boardId=" + boardId
				+ ", title=" + title + ", author=" + author + ", time=" + time + ", replyNum=" + replyNum
				+ ", ding_num=" + ding_num + ", re_readResult=" + re_readResult + ", hotReplyLength="
				+ hotReplyLength + "]";
	}
}
