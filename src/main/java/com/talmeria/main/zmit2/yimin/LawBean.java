/*
 * Plain data with getter and setter pairs; only the office list carries a rule. Unset strings stay
 * null and the id stays 0, while officeInfolist starts empty and setOfficeInfolist replaces null
 * with a fresh empty list, so getOfficeInfolist can be iterated without a null check.
 */
package com.talmeria.main.zmit2.yimin;

import com.talmeria.main.zmit2.bean.OfficeBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A lawyer column of the immigration area, or a lawyer's own profile with its offices
 * (never null).
 */
public class LawBean {

	private String alt;
	private String boardID;
	private String boardNameCh;
	private String boardNameEn;
	private String picName;
	private String lawName;
	private String lawNameEn;
	private String lawIconUrl;
	private String office;
	private String website;
	private String description;
	private String business;
	/**
	 * Left at 0 when no id is set.
	 */
	private int laywerId;
	/**
	 * Starts empty so a bean built without offices can be iterated at once.
	 */
	private List<OfficeBean> officeInfolist = new ArrayList<OfficeBean>();

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getBoardID() {
		return boardID;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public String getBoardNameCh() {
		return boardNameCh;
	}

	public void setBoardNameCh(String boardNameCh) {
		this.boardNameCh = boardNameCh;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getLawName() {
		return lawName;
	}

	public void setLawName(String lawName) {
		this.lawName = lawName;
	}

	public String getLawNameEn() {
		return lawNameEn;
	}

	public void setLawNameEn(String lawNameEn) {
		this.lawNameEn = lawNameEn;
	}

	public String getLawIconUrl() {
		return lawIconUrl;
	}

	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public int getLaywerId() {
		return laywerId;
	}

	public void setLaywerId(int laywerId) {
		this.laywerId = laywerId;
	}

	public List<OfficeBean> getOfficeInfolist() {
		// Returns the list itself, so adding to it changes this bean.
		return officeInfolist;
	}

	public void setOfficeInfolist(List<OfficeBean> officeInfolist) {
		// A null argument becomes a new empty list; a non-null one is kept as given, not copied.
		this.officeInfolist = officeInfolist != null ? officeInfolist : new ArrayList<OfficeBean>();
	}
}
