package com.talmeria.main.zmit2.bean;

/**
 * A check-in at a shop: who, where, when (epoch seconds), what was said and its pictures as
 * JSON array text.
 */
public class QianDaoBean {

	private String userName;
	private String cnName;
	private String content;
	private String publishTime;
	private String imgList;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getImgList() {
		return imgList;
	}

	public void setImgList(String imgList) {
		this.imgList = imgList;
	}
}
