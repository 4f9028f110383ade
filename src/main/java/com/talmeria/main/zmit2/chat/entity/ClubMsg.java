/*
 * Plain holder for one club notice: a no-argument constructor and one getter and setter pair per
 * field, with no validation and no derived values. Any field may be null except club_msg_id, which
 * defaults to 0.
 */
package com.talmeria.main.zmit2.chat.entity;

/**
 * One row of the "club" table: a club notice (type 33) such as an invitation or a join
 * application. type holds the notice kind (m_ex, e.g. "club_invite_apply"); status is "R" while
 * undecided, then "Y" or "N".
 */
public class ClubMsg {

	/**
	 * The only primitive field, so an object whose id was never set reports 0 rather than null.
	 */
	private int club_msg_id;
	/**
	 * The two club name fields are independent: setting one leaves the other as it was.
	 */
	private String club_name_ch;
	private String club_name_en;
	private String messageId;
	private String type;
	private String club_img_url;
	private String user_id;
	private String my_id;
	private String user_img_url;
	private String date;
	private String content;
	/**
	 * Stored as plain text. The R, Y and N values are not checked here, so any string is accepted.
	 */
	private String status;
	/**
	 * Set apart from status; nothing in this class clears it when status changes.
	 */
	private String reason;

	public ClubMsg() {
	}

	public int getClub_msg_id() {
		return club_msg_id;
	}

	public void setClub_msg_id(int club_msg_id) {
		this.club_msg_id = club_msg_id;
	}

	public String getClub_name_ch() {
		return club_name_ch;
	}

	public void setClub_name_ch(String club_name_ch) {
		this.club_name_ch = club_name_ch;
	}

	public String getClub_name_en() {
		return club_name_en;
	}

	public void setClub_name_en(String club_name_en) {
		this.club_name_en = club_name_en;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClub_img_url() {
		return club_img_url;
	}

	public void setClub_img_url(String club_img_url) {
		this.club_img_url = club_img_url;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMy_id() {
		return my_id;
	}

	public void setMy_id(String my_id) {
		this.my_id = my_id;
	}

	public String getUser_img_url() {
		return user_img_url;
	}

	public void setUser_img_url(String user_img_url) {
		this.user_img_url = user_img_url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
