package com.talmeria.main.zmit2.chat.entity;

import com.talmeria.model.StaticString;

import java.io.Serializable;

/**
 * A chat contact, or the signed-in user itself. It travels as the "friend" intent extra and is kept
 * Java-serialized in the default preferences, so it must stay Serializable. The conversation fields
 * (lastmsg, lastMsgType, lastMsgTime, unreadCount, lastOutTime) are filled by ChatUserListDao from
 * the chat_user table; lastMsgTime is null when no conversation row exists.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	// 用户名，即聊天及MQTT主题使用的id
	private String user_id;
	private String isfriend;
	private String isApprove;
	private String isShow;
	private String is_each;
	private String appReason;
	private String addDate;
	private String headImgUrl;
	private String numUserId;
	private String userStatus;
	private String expr;
	private String headImgFlag;
	private String type;
	private String msg_id;
	private String nickname;
	private String shenf;
	private String jingyjb;
	private String weib;
	private String keyongwb;
	private String isfuns;
	private String isblack;
	private String sortLetters;
	private int jingyz;
	private int numlogins;
	private int numposts;
	private String gender;

	// 聊天记录列表
	private String lastmsg;
	private String lastMsgType;
	private String lastMsgTime;
	private String unreadCount = "0";
	private long lastOutTime;

	public User() {
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(String isApprove) {
		this.isApprove = isApprove;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getIs_each() {
		return is_each;
	}

	public void setIs_each(String is_each) {
		this.is_each = is_each;
	}

	public String getAppReason() {
		return appReason;
	}

	public void setAppReason(String appReason) {
		this.appReason = appReason;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getNumUserId() {
		return numUserId;
	}

	public void setNumUserId(String numUserId) {
		this.numUserId = numUserId;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(String headImgFlag) {
		this.headImgFlag = headImgFlag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getShenf() {
		return shenf;
	}

	public void setShenf(String shenf) {
		this.shenf = shenf;
	}

	public String getJingyjb() {
		return jingyjb;
	}

	public void setJingyjb(String jingyjb) {
		this.jingyjb = jingyjb;
	}

	public String getWeib() {
		return weib;
	}

	public void setWeib(String weib) {
		this.weib = weib;
	}

	public String getKeyongwb() {
		return keyongwb;
	}

	public void setKeyongwb(String keyongwb) {
		this.keyongwb = keyongwb;
	}

	public String getIsfuns() {
		return isfuns;
	}

	public void setIsfuns(String isfuns) {
		this.isfuns = isfuns;
	}

	public String getIsblack() {
		return isblack;
	}

	public void setIsblack(String isblack) {
		this.isblack = isblack;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getJingyz() {
		return jingyz;
	}

	public void setJingyz(int jingyz) {
		this.jingyz = jingyz;
	}

	public int getNumlogins() {
		return numlogins;
	}

	public void setNumlogins(int numlogins) {
		this.numlogins = numlogins;
	}

	public int getNumposts() {
		return numposts;
	}

	public void setNumposts(int numposts) {
		this.numposts = numposts;
	}

	/** "M" for male; anything else is shown with the female placeholder. */
	public String getGender() {
		return gender;
	}

	public String getLastmsg() {
		return lastmsg;
	}

	public void setLastMsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}

	/** The msg type of the last message as a string, e.g. "0" or "30". */
	public String getLastMsgType() {
		return lastMsgType;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	/** Milliseconds since the epoch as a string, or null when there is no conversation yet. */
	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	/** Post time of the last message that opened a new time period in the chat. */
	public long getLastOutTime() {
		return lastOutTime;
	}

	public void setLastOutTime(long lastOutTime) {
		this.lastOutTime = lastOutTime;
	}

	/**
	 * Whether message notifications are switched off in the settings (preference
	 * "isSendMessage").
	 */
	public boolean isSwitchClose() {
		return !StaticString.isSendMessage;
	}

	@Override
	public String toString() {
		return "User [user_id=" + user_id + ", is_each=" + is_each + ", lastMsgType=" + lastMsgType
				+ ", lastMsgTime=" + lastMsgTime + ", unreadCount=" + unreadCount + "]";
	}
}
