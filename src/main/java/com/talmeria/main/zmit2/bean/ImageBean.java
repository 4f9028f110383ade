/*
 * Groups a picked picture's bitmap, file path and display name, with no checks on any of them.
 */
package com.talmeria.main.zmit2.bean;

import android.graphics.Bitmap;

/**
 * A picked picture: its bitmap, file path and display name.
 */
public class ImageBean {

	/**
	 * Holds the Bitmap itself, so its pixel memory stays reachable for as long as the bean is.
	 */
	private Bitmap imgBitmap;
	private String picPath;
	private String disName;

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}
}
