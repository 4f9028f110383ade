/*
 * User data object for one user entry, holding ids, charm value, application reason, avatar data,
 * type, online, approval, friend and status flags, and the date added. It is Serializable, and
 * every field is a String, including the flag fields, so flags are compared as text such as "1"
 * and "0".
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	private String userId;
	private String numUserId;
	private String expr;//id 魅力
	private String appReason;//申请原因
	private String headImgFlag;//头像标记 1表示新版头像 0 表示老版
	private String headImgUrl;//头像url
	/**
	 * The type codes are plain text. Codes outside those described are not mapped to 0 by this
	 * class; any such mapping has to happen where the value is read.
	 */
	private String type;//0正常 1兄弟 2兄弟 3姐妹，剩下 等于 0
	private String isShow;//是否在线  1表示在线 0 表示不在线
    private String isApprove;
    private String  addDate;//添加时间
    private String userStatus;
    private String  isFriend ;//是否好友 1表示好友 0 表示不是好友
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNumUserId() {
		return numUserId;
	}
	public void setNumUserId(String numUserId) {
		this.numUserId = numUserId;
	}
	public String getExpr() {
		return expr;
	}
	public void setExpr(String expr) {
		this.expr = expr;
	}
	public String getAppReason() {
		return appReason;
	}
	public void setAppReason(String appReason) {
		this.appReason = appReason;
	}
	public String getHeadImgFlag() {
		return headImgFlag;
	}
	public void setHeadImgFlag(String headImgFlag) {
		this.headImgFlag = headImgFlag;
	}
	public String getHeadImgUrl() {
		return headImgUrl;
	}
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIsShow() {
		return isShow;
	}
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
	public String getIsApprove() {
		return isApprove;
	}
	public void setIsApprove(String isApprove) {
		this.isApprove = isApprove;
	}
	public String getAddDate() {
		return addDate;
	}
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	public String getIsFriend() {
		return isFriend;
	}
	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}
	@Override
	public String toString() {
		// Includes all twelve fields, so a new field has to be added here by hand to appear in
		// logs.
		return "UserBean [userId=" + userId + ", numUserId=" + numUserId
				+ ", expr=" + expr + ", appReason=" + appReason
				+ ", headImgFlag=" + headImgFlag + ", headImgUrl="
				+ headImgUrl + ", type=" + type + ", isShow=" + isShow
				+ ", isApprove=" + isApprove + ", addDate=" + addDate
				+ ", userStatus=" + userStatus + ", isFriend=" + isFriend + "]";
	}
	
	
	
}
