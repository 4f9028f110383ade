// Stand-in for Google Analytics v3: names of hit fields.
package com.google.analytics.tracking.android;

public final class Fields {

	public static final String SCREEN_NAME = "&cd";
	public static final String EVENT_CATEGORY = "&ec";

	private Fields() {
	}
}
