// Stand-in for Google Analytics v3: the app-wide tracker. Analytics is not rebuilt: it keeps
// nothing and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

public class EasyTracker implements Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	@Override
	public void set(String key, String value) {
	}

	@Override
	public void send(Map<String, String> hit) {
	}
}
