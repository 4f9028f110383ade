package com.talmeria.main.zmit2.wt;

import java.util.ArrayList;
import java.util.List;

/**
 * An album on the device: its name, how many pictures it holds, the pictures, and whether it is
 * the album shown.
 */
public class ImageBucket {
	public boolean isSelect = false;
	public String bucketName;
	public int count = 0;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
