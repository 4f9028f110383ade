// Stand-in for Twitter Kit: the app's Twitter key and secret (kept, never used).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
