/*
 * Holds one review's fields as set by the code that loads it, with plain getters and setters and
 * no checks or conversions.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

/**
 * A review of a shop as its list shows it: reviewer, cost per person, score, time (epoch
 * seconds), text, avatar and the review's pictures as JSON array text.
 */
public class CommentBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes;
	 * being Serializable lets the bean go into an Intent or Bundle extra.
	 */
	private static final long serialVersionUID = 1L;

	private int comment_id;
	private int shop_id;
	private String name;
	private String headImg;
	/**
	 * price and score are doubles that read 0.0 until set, so an unset value shows as zero.
	 */
	private double price;
	private double score;
	/**
	 * Kept as a string, so callers parse it before formatting a date.
	 */
	private String time;
	private String destration;
	private String imgs;

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDestration() {
		return destration;
	}

	public void setDestration(String destration) {
		this.destration = destration;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
