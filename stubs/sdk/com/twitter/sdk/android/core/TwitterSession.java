// Stand-in for Twitter Kit: a signed-in Twitter user. Nobody is ever signed in, so none is made.
package com.twitter.sdk.android.core;

public class TwitterSession {

	private final long userId;

	private TwitterSession(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
