/*
 * Holds one shop's fields as loaded, with getters and setters. Only icon and tagList are guarded:
 * their setters replace null with an empty value, so readers can use them without null checks,
 * while every other String field may be null.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A merchant (shop) row; icon and tag list are never null.
 */
public class MerchantBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int shop_id;
	private String cnName;
	private String icon = "";
	private int iconCount;
	private String location;
	private String description;
	/**
	 * Pay and the four scores are strings, not numbers, so callers parse them and must handle null
	 * or non-numeric text.
	 */
	private String avg_pay;
	private String avg_score;
	private String env_score;
	private String sev_score;
	private String taste_score;
	private String time;
	private String type;
	private String distance;
	private String contact;
	private int comment_id;
	private int comment_num;
	private int fav;
	/**
	 * lat and lng read 0.0 until set, which cannot be told apart from a real zero coordinate.
	 */
	private double lat;
	private double lng;
	/**
	 * Declared as List, so whatever list is set must itself be Serializable, as ArrayList is, or
	 * serializing the bean throws NotSerializableException.
	 */
	private List<String> tagList = new ArrayList<String>();

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		// Mapping null to an empty string keeps calls such as getIcon().length() from throwing.
		this.icon = icon != null ? icon : "";
	}

	public int getIconCount() {
		return iconCount;
	}

	public void setIconCount(int iconCount) {
		this.iconCount = iconCount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvg_pay() {
		return avg_pay;
	}

	public void setAvg_pay(String avg_pay) {
		this.avg_pay = avg_pay;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

	public String getEnv_score() {
		return env_score;
	}

	public void setEnv_score(String env_score) {
		this.env_score = env_score;
	}

	public String getSev_score() {
		return sev_score;
	}

	public void setSev_score(String sev_score) {
		this.sev_score = sev_score;
	}

	public String getTaste_score() {
		return taste_score;
	}

	public void setTaste_score(String taste_score) {
		this.taste_score = taste_score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		// The given list is stored as is, not copied, so later changes by the caller show through
		// getTagList.
		this.tagList = tagList != null ? tagList : new ArrayList<String>();
	}
}
