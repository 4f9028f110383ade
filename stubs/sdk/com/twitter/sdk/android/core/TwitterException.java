// Stand-in for Twitter Kit: a failed Twitter call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TwitterException(String message) {
		super(message);
	}
}
