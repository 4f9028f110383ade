package com.talmeria.club;

/**
 * A pending membership application (1123): the applicant, the text sent with the application
 * and its date. Not the same as club.bean.ClubUser, which is a member row. Every field starts
 * as "", so the adapter can read lengths without null checks.
 */
public class ClubUser {

	private String IconUrl = "";
	private String UserName = "";
	private String ApplicationText = "";
	private String ApplicationTime = "";
	private String UserId = "";

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getApplicationText() {
		return ApplicationText;
	}

	public void setApplicationText(String applicationText) {
		ApplicationText = applicationText;
	}

	public String getApplicationTime() {
		return ApplicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		ApplicationTime = applicationTime;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
