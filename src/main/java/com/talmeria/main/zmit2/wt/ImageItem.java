package com.talmeria.main.zmit2.wt;

/**
 * One picture of an album on the device, and whether it is picked.
 */
public class ImageItem {
	public String imagePath;
	public boolean isSelected = false;
}
