package com.talmeria.main.zmit2.bean;

/**
 * A photo of a shop: its address, caption and category (dish, env, other).
 */
public class PhotoBean {

	private int img_id;
	private String url;
	private String img_name;
	private String type;

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
