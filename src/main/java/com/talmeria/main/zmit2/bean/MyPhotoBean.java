/*
 * Holds one uploaded photo's id, name, URL, type and shop id, with plain getters and setters and
 * no checks.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

/**
 * A photo uploaded to a shop.
 */
public class MyPhotoBean implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * img_id and shop_id read 0 until set.
	 */
	private int img_id;
	private String img_name;
	private String url;
	private String type;
	private int shop_id;

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
}
