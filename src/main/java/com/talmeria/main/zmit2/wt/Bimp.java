package com.talmeria.main.zmit2.wt;

import com.talmeria.main.zmit2.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked on the screen that is open (review, shop photo, check-in): drr holds the
 * paths in the order they were picked, bmp the ones already made into entries for its gallery, and
 * max how many of drr have been made so.
 */
public class Bimp {
	public static List<ImageBean> bmp = new ArrayList<ImageBean>();
	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;
}
