// Stand-in for Twitter Kit: Twitter sign-in. Nobody is signed in: logIn reports a failure to the
// callback on the main looper (it may be called from any thread).
package com.twitter.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

	private static Twitter instance;

	private final TwitterAuthConfig authConfig;

	public Twitter(TwitterAuthConfig authConfig) {
		this.authConfig = authConfig;
		synchronized (Twitter.class) {
			instance = this;
		}
	}

	/** The kit made last (and handed to Fabric.with). */
	public static synchronized Twitter getInstance() {
		if (instance == null) {
			instance = new Twitter(null);
		}
		return instance;
	}

	public void logIn(Activity activity, final Callback<TwitterSession> callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.failure(new TwitterException("Twitter sign-in is not available"));
			}
		});
	}
}
