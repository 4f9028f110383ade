package com.talmeria.main.zmit2.manager;

/**
 * One row of the friend list, the blacklist or a user search: the user id (name), the
 * online status text, the avatar URL and the numeric user id that delete requests send.
 */
public class MyFriend {

	private String UserID = "";
	private String IsOnline = "";
	private String IconURL = "";
	private String Num_userID = "";

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(String isOnline) {
		IsOnline = isOnline;
	}

	public String getIconURL() {
		return IconURL;
	}

	public void setIconURL(String iconURL) {
		IconURL = iconURL;
	}

	public String getNum_userID() {
		return Num_userID;
	}

	public void setNum_userID(String num_userID) {
		Num_userID = num_userID;
	}
}
