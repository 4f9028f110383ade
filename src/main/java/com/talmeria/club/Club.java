/*
 * Serializable data holder for one club: names, description, manager and vice-manager ids,
 * counters, logo, category, join, visit and post limits, creation data, the viewer's user type and
 * permission, group and approval fields. It does no validation or parsing; each value is stored
 * and returned as given. Several fields are reachable through two differently named setters and
 * getters that write and read the same field, so a caller may use either spelling.
 */
package com.talmeria.club;

import java.io.Serializable;
import java.util.List;

public class Club implements Serializable {
	/**
	 * Fixed identifier, also exposed by the static getSerialversionuid so callers can read it
	 * without reflection.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String cnName = "";
	private String egName = "";
	private String desc = "";
	private String managerUserId = "";
	private String viceManagerUser = "";
	private String createId = "";
	/**
	 * Counters are strings; memberCount and undeterminedUserNum start at "0", while articleCount
	 * and themeCount start empty, so parsing code must handle "" for those two.
	 */
	private String memberCount = "0";
	private String logo = "";
	private String category = "";
	private String jointype = "";
	private String visitlimit = "";
	private String postLimit = "";
	private String articleCount = "";
	private String themeCount = "";
	private String createTime = "";
	private String userType = "";
	/**
	 * Starts null rather than empty, unlike the string fields, so readers must null-check the
	 * list.
	 */
	private List<String> viceManagerUserList = null;
	private String undeterminedUserNum = "0";
	/**
	 * clubPermission starts at 0 and clubtype at the int default 0; clubgroup, clubgroupId,
	 * themeNum, clubDENY_CNT and clubApprovalState start null because they have no initializer.
	 */
	private int clubPermission = 0;
	private int clubtype;
	private String clubgroup;
	private String clubgroupId;
	private String themeNum;

	public String getClubDENY_CNT() {
		return clubDENY_CNT;
	}

	public void setClubDENY_CNT(String clubDENY_CNT) {
		this.clubDENY_CNT = clubDENY_CNT;
	}

	private String clubDENY_CNT;

	public String getClubApprovalState() {
		return clubApprovalState;
	}

	public void setClubApprovalState(String clubApprovalState) {
		this.clubApprovalState = clubApprovalState;
	}

	private String clubApprovalState;

	public String getClubgroupId() {
		return clubgroupId;
	}

	public String getThemeNum() {
		return themeNum;
	}

	public void setThemeNum(String themeNum) {
		this.themeNum = themeNum;
	}

	public void setClubgroupId(String clubgroupId) {
		this.clubgroupId = clubgroupId;
	}

	public int getClubtype() {
		return clubtype;
	}

	public void setClubtype(int clubtype) {
		this.clubtype = clubtype;
	}

	public String getClubgroup() {
		return clubgroup;
	}

	public void setClubgroup(String clubgroup) {
		this.clubgroup = clubgroup;
	}

	public String getUndeterminedUserNum() {
		return undeterminedUserNum;
	}

	public String getEgName() {
		return egName;
	}

	/**
	 * setEgName and setEName both write egName; getEgName and getEName both read it.
	 */
	public void setEgName(String egName) {
		this.egName = egName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getViceManagerUser() {
		return viceManagerUser;
	}

	/**
	 * setViceManagerUser and setViceManagerUserId both write viceManagerUser, which holds a single
	 * string, separate from viceManagerUserList.
	 */
	public void setViceManagerUser(String viceManagerUser) {
		this.viceManagerUser = viceManagerUser;
	}

	public String getJointype() {
		return jointype;
	}

	/**
	 * setJointype and setJoinType store into the same field, as do setVisitlimit and setVisitLimit
	 * further down.
	 */
	public void setJointype(String jointype) {
		this.jointype = jointype;
	}

	public String getVisitlimit() {
		return visitlimit;
	}

	public void setVisitlimit(String visitlimit) {
		this.visitlimit = visitlimit;
	}

	public int getClubPermission() {
		return clubPermission;
	}

	public void setClubPermission(int clubPermission) {
		this.clubPermission = clubPermission;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setUndeterminedUserNum(String undeterminedUserNum) {
		this.undeterminedUserNum = undeterminedUserNum;
	}

	public void setId(String clubId) {
		this.id = clubId;
	}

	public void setCnName(String cName) {
		this.cnName = cName;
	}

	public void setEName(String name) {
		this.egName = name;
	}

	/**
	 * setDescrpiton and setDesc are two setters for the same desc field.
	 */
	public void setDescrpiton(String des) {
		this.desc = des;
	}

	public void setManagerUserId(String manager) {
		this.managerUserId = manager;
	}

	public void setViceManagerUserId(String manager) {
		this.viceManagerUser = manager;
	}

	public void setMemberCount(String count) {
		this.memberCount = count;
	}

	public void setArticleCount(String count) {
		this.articleCount = count;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setCreateTime(String time) {
		this.createTime = time;
	}

	public void setCreateId(String create) {
		this.createId = create;
	}

	public void setCategory(String categ) {
		this.category = categ;
	}

	public void setJoinType(String join) {
		this.jointype = join;
	}

	public void setVisitLimit(String limit) {
		this.visitlimit = limit;
	}

	public void setUserType(String type) {
		this.userType = type;
	}

	public void setPostLimit(String limit) {
		this.postLimit = limit;
	}

	public void setThemeCount(String count) {
		this.themeCount = count;
	}

	public String getId() {
		return this.id;
	}

	public String getCnName() {
		return this.cnName;
	}

	public String getEName() {
		return this.egName;
	}

	public String getDescrpiton() {
		return this.desc;
	}

	public String getManagerUserId() {
		return this.managerUserId;
	}

	public String getViceManagerUserId() {
		return this.viceManagerUser;
	}

	public String getMemberCount() {
		return this.memberCount;
	}

	public String getArticleCount() {
		return this.articleCount;
	}

	public String getLogo() {
		return this.logo;
	}

	public String getCreateId() {
		return this.createId;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public String getCategory() {
		return this.category;
	}

	public String getJoinType() {
		return this.jointype;
	}

	public String getVisitLimit() {
		return this.visitlimit;
	}

	public String getUserType() {
		return this.userType;
	}

	public String getPostLimit() {
		return this.postLimit;
	}

	public String getThemeCount() {
		return this.themeCount;
	}

	public List<String> getViceManagerUserList() {
		return viceManagerUserList;
	}

	public void setViceManagerUserList(List<String> viceManagerUserList) {
		this.viceManagerUserList = viceManagerUserList;
	}

	/**
	 * The text covers fields from id through clubPermission; clubtype, clubgroup, clubgroupId,
	 * themeNum, clubDENY_CNT and clubApprovalState do not appear in it.
	 */
	@Override
	public String toString() {
		return "Club [id=" + id + ", cnName=" + cnName + ", egName=" + egName
				+ ", desc=" + desc + ", managerUserId=" + managerUserId
				+ ", viceManagerUser=" + viceManagerUser + ", createId="
				+ createId + ", memberCount=" + memberCount + ", logo=" + logo
				+ ", category=" + category + ", jointype=" + jointype
				+ ", visitlimit=" + visitlimit + ", postLimit=" + postLimit
				+ ", articleCount=" + articleCount + ", themeCount="
				+ themeCount + ", createTime=" + createTime + ", userType="
				+ userType + ", viceManagerUserList=" + viceManagerUserList
				+ ", undeterminedUserNum=" + undeterminedUserNum
				+ ", clubPermission=" + clubPermission + "]";
	}

}
