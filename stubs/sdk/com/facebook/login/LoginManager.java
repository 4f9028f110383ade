// Stand-in for the Facebook SDK: Facebook sign-in. Nobody is signed in: each sign-in reports a
// cancel, on the main looper, to the callback registered by then.
package com.facebook.login;

import java.util.Collection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {

	private static LoginManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				FacebookCallback<LoginResult> c = callback;
				if (c != null) {
					c.onCancel();
				}
			}
		});
	}
}
