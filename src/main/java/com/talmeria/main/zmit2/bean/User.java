/*
 * Holds a user or lawyer record as serializable string and int properties, plus a list of LawBean
 * entries. Each accessor reads or writes exactly one field. The exception is getStatus and
 * setStatus, which share userStatus with getUserStatus and setUserStatus, so the two pairs always
 * agree.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user found by search or a lawyer of the directory (the lawyer fields are filled only for
 * lawyers). Not the chat contact, which is chat.entity.User.
 */
public class User implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable while the class keeps the same shape.
	 * Changing it makes instances written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * userId and user_id are two separate fields. Setting one never changes the other, so each
	 * caller must fill the one it later reads.
	 */
	private String userId;
	private String user_id;
	private String numUserId;
	private String headImgUrl;
	private String headImgFlag;
	private String isApprove;
	private String addDate;
	private String userStatus;
	private String expr;
	private String type;
	private String sortLetters;
	private String lawName;
	private String lawIconUrl;
	private String business;
	private String description;
	private String identity_flag;
	private String office;
	private String country;
	private String state;
	private String city;
	private String street;
	private String telephone;
	private String visit_num;
	/**
	 * The three int fields default to 0 when never set. Note that isFav here is an int, while
	 * NewsBean keeps its favorite flag as a String.
	 */
	private int laywerId;
	private int isFav;
	private int favId;
	/**
	 * The whole User serializes only if this list's implementation and LawBean are serializable.
	 * setLawBeanList stores the reference as passed, so later changes to the caller's list show up
	 * here.
	 */
	private List<LawBean> lawBeanList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNumUserId() {
		return numUserId;
	}

	public void setNumUserId(String numUserId) {
		this.numUserId = numUserId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getHeadImgFlag() {
		return headImgFlag;
	}

	public void setHeadImgFlag(String headImgFlag) {
		this.headImgFlag = headImgFlag;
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

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getLawName() {
		return lawName;
	}

	public void setLawName(String lawName) {
		this.lawName = lawName;
	}

	public String getLawIconUrl() {
		return lawIconUrl;
	}

	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdentity_flag() {
		return identity_flag;
	}

	public void setIdentity_flag(String identity_flag) {
		this.identity_flag = identity_flag;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getVisit_num() {
		return visit_num;
	}

	public void setVisit_num(String visit_num) {
		this.visit_num = visit_num;
	}

	public int getLaywerId() {
		return laywerId;
	}

	public void setLaywerId(int laywerId) {
		this.laywerId = laywerId;
	}

	public int getIsFav() {
		return isFav;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public List<LawBean> getLawBeanList() {
		// Returns the stored list itself, or null if it was never set; callers must handle null.
		return lawBeanList;
	}

	public void setLawBeanList(List<LawBean> lawBeanList) {
		this.lawBeanList = lawBeanList;
	}

	/** Same value as the user status; the search results fill it under this name. */
	public String getStatus() {
		// Reads the same field as getUserStatus. For example, setStatus("1") followed by
		// getUserStatus() gives "1".
		return userStatus;
	}

	public void setStatus(String status) {
		// Writes userStatus, replacing whatever setUserStatus stored. Whichever of the two setters
		// runs last decides the value.
		this.userStatus = status;
	}
}
