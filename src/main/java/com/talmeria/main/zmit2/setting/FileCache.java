package com.talmeria.main.zmit2.setting;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clean-up of the image cache directory shown on the settings screen.
 */
public class FileCache {

	/**
	 * Size in bytes of a file, or of everything below a directory. A missing file counts as 0.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				size += getFileSize(children[i]);
			}
		}
		return size;
	}

	/**
	 * Size as the settings screen shows it: "0K" when empty, otherwise B, K, M or G with two
	 * decimals, e.g. "512B", "12.50K", "3.20M".
	 */
	public static String FormatFileSize(long size) {
		if (size <= 0) {
			return "0K";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format((double) size / (1024L * 1024)) + "M";
		} else {
			return df.format((double) size / (1024L * 1024 * 1024)) + "G";
		}
	}

	/**
	 * Deletes everything below a directory (the directory itself stays, as the image cache keeps
	 * writing into it), or deletes a single file.
	 */
	public static void recursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			File child = children[i];
			if (child.isDirectory()) {
				recursionDeleteFile(child);
			}
			child.delete();
		}
	}
}
