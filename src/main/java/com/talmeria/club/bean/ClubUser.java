package com.talmeria.club.bean;

/**
 * One row of a club's member list (1112) or ban list (1131). In the ban list JoinTime holds the
 * date of the ban and BanReason its reason. Every field starts as "", so the adapters can read
 * lengths and split without null checks.
 */
public class ClubUser {

	private String IconUrl = "";
	private String ActorName = "";
	private String UserId = "";
	private String JoinTime = "";
	private String Deny = "";
	private String BanReason = "";

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getActorName() {
		return ActorName;
	}

	public void setActorName(String actorName) {
		ActorName = actorName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getJoinTime() {
		return JoinTime;
	}

	public void setJoinTime(String joinTime) {
		JoinTime = joinTime;
	}

	public String getDeny() {
		return Deny;
	}

	public void setDeny(String deny) {
		Deny = deny;
	}

	public String getBanReason() {
		return BanReason;
	}

	public void setBanReason(String banReason) {
		BanReason = banReason;
	}
}
