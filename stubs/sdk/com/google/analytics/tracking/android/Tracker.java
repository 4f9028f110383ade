// Stand-in for Google Analytics v3: a tracker. Analytics is not rebuilt; nothing is sent.
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {

	void set(String key, String value);

	void send(Map<String, String> hit);
}
